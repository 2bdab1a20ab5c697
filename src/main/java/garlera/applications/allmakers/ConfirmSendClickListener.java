/*
 * Sends the form data that SendDataClickListener parked in DialogHelper.rawData through libIO code
 * 12, then closes that listener's form dialog.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ConfirmSendClickListener implements DialogInterface.OnClickListener {
    final SendDataClickListener owner;

    ConfirmSendClickListener(final SendDataClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Set before the send so SendDataClickListener ignores further clicks.
        DialogHelper.ioInProgress = true;
        MainGarleRaClass.libIO(12, DialogHelper.rawData.length, DialogHelper.rawData);
        owner.dialog.dismiss();
    }
}
