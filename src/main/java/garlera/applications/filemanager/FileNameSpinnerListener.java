/*
 * Reacts to a file-type spinner choice by refreshing the chooser; in save mode it also rewrites
 * the typed name's extension to the chosen filter and returns focus to the name field.
 */
package garlera.applications.filemanager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import garlera.applications.allmakers.DialogHelper;

final class FileNameSpinnerListener implements AdapterView.OnItemSelectedListener {
    final FileChooser fileChooser;

    FileNameSpinnerListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
        FileChooser fileChooser = this.fileChooser;
        fileChooser.refresh();
        if (fileChooser.dialogMode == FileMode.FILE_SAVE) {
            // The label is read from the selected row view, so that view must be a TextView.
            String filterLabel = ((TextView) view).getText().toString();
            String fileName = "" + fileChooser.fileNameInput.getText();
            // In save mode a non-empty name gets the chosen entry's first extension; an empty name,
            // or any with an all-files entry, stays as typed.
            if (fileName.length() != 0 && DialogHelper.parseParenItems(filterLabel) > 0) {
                // parseParenItems fills DialogHelper.parsedItems; the first item is rewrapped as
                // "(*item)" for replaceWildcardExtension.
                fileChooser.fileNameInput.setText(FileChooser.replaceWildcardExtension(fileName, "(*" + DialogHelper.parsedItems[0] + ")"));
            }
            fileChooser.fileNameInput.requestFocus();
        }
    }

    @Override 
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
