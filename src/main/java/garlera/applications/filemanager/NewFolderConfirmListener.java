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
        String obj = this.nameInput.getText().toString();
        // Whitespace-only input counts as empty and only shows a message.
        String trim = obj.trim();
        if (trim.length() == 0) {
            AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_PLEASE_ENTER_FOLDERNAME));
        } else if (this.folderClickListener.parent.createFolder(this.folderClickListener.parent.currentPath, trim)) {
            this.folderClickListener.parent.setPendingSelection(trim);
            this.folderClickListener.parent.refresh();
        }
    }
}
