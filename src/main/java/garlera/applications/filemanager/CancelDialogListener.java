/*
 * Runs no code on a dialog button press, so an AlertDialog button bound to it only closes the
 * dialog.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final FileChooser fileChooser;

    CancelDialogListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
    }
}
