/*
 * No-op handler for the confirm dialog's negative button; the AlertDialog closes itself after the
 * click, so nothing more is needed.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogShowListener owner;

    CancelDialogClickListener(final ConfirmDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
