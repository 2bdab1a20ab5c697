/*
 * Opens a dialog to create a folder in the chooser's current path, only when that path's root
 * allows access. It proposes a name not already present, selects it, and wires the create button
 * to NewFolderConfirmListener and cancel to CancelButtonListener.
 */
package garlera.applications.filemanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.MainGarleRaClass;

final class NewFolderClickListener implements View.OnClickListener {
    final FileChooser parent;

    NewFolderClickListener(FileChooser fileChooser) {
        this.parent = fileChooser;
    }

    @Override 
    public final void onClick(View view) {
        FileChooser fileChooser = this.parent;
        // The looked-up root replaces the shared passwordRoot on every click, even when no dialog
        // follows.
        fileChooser.passwordRoot = fileChooser.getRootFor(fileChooser.currentPath);
        if (fileChooser.passwordRoot != null && fileChooser.passwordRoot.canAccessRoot()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
            EditText editText = new EditText(MainGarleRaClass.thisClass);
            String message = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NEWFOLDER);
            int i = 0;
            // Numbering starts at 2: if the base name exists, i becomes 1 and the candidate is
            // "base(2)", then "base(3)", until isDuplicateName returns false.
            while (fileChooser.isDuplicateName(message)) {
                String baseName = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NEWFOLDER);
                i++;
                message = baseName + "(" + Integer.toString(i + 1) + ")";
            }
            editText.setText(message);
            // Selecting the whole proposed name lets typing replace it at once.
            editText.setSelection(0, editText.getText().length());
            LinearLayout linearLayout = new LinearLayout(MainGarleRaClass.thisClass);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(5, 0, 5, 0);
            linearLayout.addView(editText);
            builder.setTitle(FileChooser.messages.get(MessageId.IDS_ANDDLG_FILEDLG_MKDIRTITLE));
            builder.setView(linearLayout);
            builder.setPositiveButton(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_MKDIR), new NewFolderConfirmListener(this, editText));
            builder.setNegativeButton(DialogHelper.negativeLabel, new CancelButtonListener(this));
            builder.show();
        }
    }
}
