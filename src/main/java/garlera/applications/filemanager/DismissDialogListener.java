/*
 * Binds a dialog button to no action: a press runs nothing here, so an AlertDialog simply closes.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final FileChooser fileChooser;

    DismissDialogListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
    }
}
