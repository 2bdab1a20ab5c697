/*
 * Serves as the new-folder dialog's negative button; cancel, unlike dismiss, also fires any
 * OnCancelListener registered on that dialog.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
    final NewFolderClickListener folderClickListener;

    CancelButtonListener(NewFolderClickListener newFolderClickListener) {
        this.folderClickListener = newFolderClickListener;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
        dialogInterface.cancel();
    }
}
