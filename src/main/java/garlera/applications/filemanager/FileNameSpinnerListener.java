package garlera.applications.filemanager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class FileNameSpinnerListener implements AdapterView.OnItemSelectedListener {
    final FileChooser fileChooser;

    FileNameSpinnerListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
        FileChooser fileChooser = this.fileChooser;
        // The listing is refreshed on every selection, in any mode.
        fileChooser.refresh();
        if (fileChooser.dialogMode == FileMode.FILE_SAVE) {
            String charSequence = ((TextView) view).getText().toString();
            String str = "" + ((Object) fileChooser.fileNameInput.getText());
            // In save mode a non-empty name gets its extension replaced to match the chosen entry;
            // an empty name stays empty.
            if (str.length() != 0) {
                String replaceWildcardExtension = FileChooser.replaceWildcardExtension(str, charSequence);
                fileChooser.fileNameInput.setText(replaceWildcardExtension);
            }
            // Focus returns to the name field so the user can keep typing.
            fileChooser.fileNameInput.requestFocus();
        }
    }

    @Override 
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
