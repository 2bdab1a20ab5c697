/*
 * Closes the file dialog on the activity with null paths and extras and index 0, so the caller
 * receives no chosen file.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final FileChooser fileChooser;

    CloseDialogListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
        this.fileChooser.activity.closeFileDialog(null, 0, null, null, null, null);
    }
}
