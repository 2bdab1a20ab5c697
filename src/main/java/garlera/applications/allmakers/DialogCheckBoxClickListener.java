/*
 * Closes the dialog with a reply that depends on the checkbox: the two-byte array {1, 0} when
 * checked, or null when unchecked, both handed to DialogHelper.closeDialog.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class DialogCheckBoxClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final CheckBox checkBox;
    final AlertDialog dialog;

    DialogCheckBoxClickListener(DialogHelper owner, final CheckBox checkBox, final AlertDialog dialog) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (checkBox.isChecked()) {
            byte[] reply = new byte[2];
            reply[0] = 1;
            reply[1] = 0;
            DialogHelper.closeDialog(dialog, reply);
        } else {
            DialogHelper.closeDialog(dialog, null);
        }
    }
}
