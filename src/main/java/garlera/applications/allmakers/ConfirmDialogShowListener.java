/*
 * Asks for confirmation before loading the strip defaults: a click builds a yes/no AlertDialog
 * whose title and message come from group.names[3] and [4]. The yes button runs
 * LoadDataConfirmListener, which reads the defaults into the selected strip; the no button runs
 * CancelDialogClickListener, which does nothing.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmDialogShowListener implements View.OnClickListener {
    final DialogHelper owner;
    final DataBlock group;
    final StripBarClass stripBar;

    ConfirmDialogShowListener(DialogHelper owner, final DataBlock dataBlock, final StripBarClass stripBar) {
        this.owner = owner;
        this.group = dataBlock;
        this.stripBar = stripBar;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);

        builder.setMessage(group.names[4]);
        builder.setCancelable(true);
        builder.setPositiveButton(DialogHelper.yesLabel, new LoadDataConfirmListener(this));
        builder.setNegativeButton(DialogHelper.noLabel, new CancelDialogClickListener(this));
        AlertDialog alert = builder.create();
        alert.setTitle(group.names[3]);
        alert.setIcon(android.R.drawable.ic_menu_help);
        alert.show();
    }
}
