/*
 * A press runs nothing here, so a button bound to it has no effect beyond any closing the dialog
 * does itself.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final FileChooser fileChooser;

    NoOpDialogListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
    }
}
