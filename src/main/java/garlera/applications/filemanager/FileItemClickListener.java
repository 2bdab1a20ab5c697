/*
 * Handles a tap on a root-list row: marks that row selected, redraws the list, then either
 * refreshes a cloud root that is not signed in or opens the tapped name as a path.
 */
package garlera.applications.filemanager;

import android.view.View;
import android.widget.AdapterView;

import garlera.applications.allmakers.MainGarleRaClass;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileChooser fileChooser;

    FileItemClickListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        FileChooser fileChooser = this.fileChooser;
        fileChooser.hidePasswordForm();
        fileChooser.selectedIndex = index;
        ((FileListAdapter) fileChooser.rootList.getAdapter()).selectedPosition = fileChooser.selectedIndex;
        fileChooser.rootList.invalidateViews();
        String rootName = ((FileItemView) view).getNameText().toString();
        // Roots match by display name, checked Dropbox, Evernote, Google Drive, then OneDrive;
        // Dropbox counts as signed out when mDropboxUkey is empty, the others ask isLoggedIn. Only
        // Dropbox and Evernote reset to the root list before refreshing.
        if (fileChooser.dropboxRoot != null && rootName.equals(fileChooser.dropboxRoot.getDisplayRoot()) && MainGarleRaClass.mDropboxUkey.length() <= 0) {
            fileChooser.resetToRoot();
            fileChooser.dropboxRoot.refresh();
        } else if (fileChooser.evernoteRoot != null && rootName.equals(fileChooser.evernoteRoot.getDisplayRoot()) && !fileChooser.evernoteRoot.isLoggedIn()) {
            fileChooser.resetToRoot();
            fileChooser.evernoteRoot.refresh();
        } else if (fileChooser.googleDriveRoot != null && rootName.equals(fileChooser.googleDriveRoot.getDisplayRoot()) && !fileChooser.googleDriveRoot.isLoggedIn()) {
            fileChooser.googleDriveRoot.refresh();
        } else if (fileChooser.oneDriveRoot != null && rootName.equals(fileChooser.oneDriveRoot.getDisplayRoot()) && !fileChooser.oneDriveRoot.isLoggedIn()) {
            fileChooser.oneDriveRoot.refresh();
        } else {
            // Any other row, including a cloud root already signed in, is opened by its name.
            fileChooser.openPath(rootName);
        }
    }
}
