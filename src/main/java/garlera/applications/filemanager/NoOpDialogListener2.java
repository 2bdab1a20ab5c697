package garlera.applications.filemanager;

import android.content.DialogInterface;

final class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    final FileChooser fileChooser;

    NoOpDialogListener2(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    /**
     * Handler with no effect when clicked.
     */
    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
    }
}
