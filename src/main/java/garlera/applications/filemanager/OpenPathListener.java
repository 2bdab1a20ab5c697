package garlera.applications.filemanager;

import android.content.DialogInterface;

final class OpenPathListener implements DialogInterface.OnClickListener {
    final String path;
    final FileChooser fileChooser;

    OpenPathListener(FileChooser fileChooser, String str) {
        this.fileChooser = fileChooser;
        this.path = str;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
        // Uses the path fixed at construction; the button index is ignored.
        this.fileChooser.refreshRootPath(this.path);
    }
}
