/*
 * Creates the folder named in the dialog's field under the chooser's current path, after trimming
 * spaces from both ends.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;
import android.widget.EditText;

import garlera.applications.allmakers.AppUtils;

final class NewFolderConfirmListener implements DialogInterface.OnClickListener {
    final EditText nameInput;
    final NewFolderClickListener folderClickListener;

    NewFolderConfirmListener(NewFolderClickListener newFolderClickListener, EditText editText) {
        this.folderClickListener = newFolderClickListener;
        this.nameInput = editText;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
        String input = this.nameInput.getText().toString();
        String folderName = input.trim();
        // A name of only spaces trims to empty, so only a prompt is shown and no folder is made.
        if (folderName.length() == 0) {
            AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_PLEASE_ENTER_FOLDERNAME));
        } else if (this.folderClickListener.parent.createFolder(this.folderClickListener.parent.currentPath, folderName)) {
            this.folderClickListener.parent.setPendingSelection(folderName);
            this.folderClickListener.parent.refresh();
        }
    }
}
