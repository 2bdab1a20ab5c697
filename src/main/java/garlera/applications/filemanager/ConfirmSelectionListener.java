/*
 * Finishes a pending file choice once the user confirms a dialog. It finds the root holding the
 * pending target and passes the pending source, index and target to closeFileDialog with three
 * extra fields.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;

final class ConfirmSelectionListener implements DialogInterface.OnClickListener {
    final String targetName;
    final String fileId;
    final FileChooser fileChooser;

    ConfirmSelectionListener(FileChooser fileChooser, String targetName, String fileId) {
        this.fileChooser = fileChooser;
        this.targetName = targetName;
        this.fileId = fileId;
    }

    @Override 
    public final void onClick(DialogInterface dialog, int unused) {
        FileChooser fileChooser = this.fileChooser;
        String targetName = this.targetName;
        String fileId = this.fileId;
        FileSource root = fileChooser.getRootFor(fileChooser.pendingTarget);
        // Three empty strings stand in when no root matches, so the three reads below still have
        // values.
        String[] extras =  new String[]{"", "", ""};
        if (root != null) {
            // Google Drive builds its fields from the stored name and id; any other root supplies
            // its own.
            extras = root.equals(fileChooser.googleDriveRoot) ? fileChooser.googleDriveRoot.buildExtraFields(targetName, fileId) : root.getExtraFields();
        }
        fileChooser.activity.closeFileDialog(fileChooser.pendingSource, fileChooser.pendingIndex, fileChooser.pendingTarget, extras[0], extras[1], extras[2]);
    }
}
