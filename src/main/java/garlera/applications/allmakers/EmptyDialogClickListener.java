/*
 * No-op handler for the yesLabel button of SendDataClickListener's confirm dialog; clicking it
 * only closes that dialog.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final SendDataClickListener owner;

    EmptyDialogClickListener(final SendDataClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
