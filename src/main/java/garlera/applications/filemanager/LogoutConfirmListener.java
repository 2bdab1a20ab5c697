/*
 * When logout is confirmed, asks the chooser to log out the root identified by the stored path,
 * whatever button index arrives.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final String path;
    final FileChooser fileChooser;

    LogoutConfirmListener(FileChooser fileChooser, String path) {
        this.fileChooser = fileChooser;
        this.path = path;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
        this.fileChooser.logoutRoot(this.path);
    }
}
