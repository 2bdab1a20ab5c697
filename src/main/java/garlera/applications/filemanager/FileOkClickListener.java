/*
 * Confirms the chooser on OK: with no chosen path it shows a message and stops. A path on a cloud
 * root gets a local cache path and goes to confirmOverwriteOrClose; any other path closes the
 * dialog directly.
 */
package garlera.applications.filemanager;

import android.view.View;

import java.io.File;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.MessageCodes;

final class FileOkClickListener implements View.OnClickListener {
    final FileChooser fileChooser;

    FileOkClickListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(View view) {
        FileChooser fileChooser = this.fileChooser;
        String resultPath = fileChooser.getResultPath();
        if (resultPath == null) {
            AppUtils.showMessageById(MessageCodes.noFileChosen);
            return;
        }
        int selectedItemPosition = fileChooser.filterSpinner.getSelectedItemPosition();
        FileSource root = fileChooser.getRootFor(resultPath);
        if (root != null && (root == fileChooser.dropboxRoot || root == fileChooser.evernoteRoot || root == fileChooser.googleDriveRoot || root == fileChooser.oneDriveRoot)) {
            // The folder is a random number below 10000 under the app cache dir; mkdir returns
            // false if it already exists, taking the error branch.
            String cacheDir = MainGarleRaClass.thisClass.getCacheDir().getAbsolutePath() + "/" + Integer.toString((int) (Math.random() * 10000.0d));
            if (new File(cacheDir).mkdir()) {
                // Keeps the chosen name from its last slash: "/docs/a.txt" with folder
                // "/cache/4711" gives "/cache/4711/a.txt".
                String cachePath = cacheDir + resultPath.substring(resultPath.lastIndexOf("/"));
                fileChooser.confirmOverwriteOrClose(cachePath, selectedItemPosition, resultPath);
            } else {
                AppUtils.showFileEntry(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE);
                fileChooser.activity.closeFileDialog(null, 0, null, null, null, null);
            }
        } else {
            // A local path is passed as both source and target, with the current item path and two
            // empty extras.
            fileChooser.activity.closeFileDialog(resultPath, selectedItemPosition, resultPath, fileChooser.getCurrentItemPath(), "", "");
        }
    }
}
