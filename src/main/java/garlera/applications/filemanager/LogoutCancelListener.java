/*
 * A dialog click listener whose click leaves everything as it was, including the FileChooser it is
 * given.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class LogoutCancelListener implements DialogInterface.OnClickListener {
    final FileChooser fileChooser;

    LogoutCancelListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    /**
     * Handler with no effect when clicked.
     */
    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
    }
}
