/*
 * On a click, warns that no SD card or USB storage is present when the chooser has no roots, then
 * resets to the root view either way.
 */
package garlera.applications.filemanager;

import android.view.View;

import garlera.applications.allmakers.AppUtils;

final class NoSdCardClickListener implements View.OnClickListener {
    final FileChooser fileChooser;

    NoSdCardClickListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(View view) {
        FileChooser fileChooser = this.fileChooser;
        if (fileChooser.roots.isEmpty()) {
            AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB));
        }
        fileChooser.resetToRoot();
    }
}
