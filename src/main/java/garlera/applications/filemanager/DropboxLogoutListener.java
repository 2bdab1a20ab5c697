/*
 * On a click, logs the chooser's Dropbox root out and then shows the localized logged-out message,
 * whatever the prior login state was.
 */
package garlera.applications.filemanager;

import android.view.View;

import garlera.applications.allmakers.AppUtils;

final class DropboxLogoutListener implements View.OnClickListener {
    final FileChooser fileChooser;

    DropboxLogoutListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(View view) {
        this.fileChooser.dropboxRoot.logout();
        AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_LOGGED_OUT));
    }
}
