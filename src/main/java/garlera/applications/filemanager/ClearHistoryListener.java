/*
 * On a dialog button press, empties the chooser's history through its history manager; any button
 * bound to it clears, whatever its index.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class ClearHistoryListener implements DialogInterface.OnClickListener {
    final FileChooser fileChooser;

    ClearHistoryListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int index) {
        this.fileChooser.historyManager.clearHistory();
    }
}
