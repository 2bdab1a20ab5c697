/*
 * Checks the login form for the chooser's password root and, if it passes, restores the normal
 * views and refreshes that root. Dropbox needs an email of five or more characters with "@" and
 * "."; Evernote needs any non-empty name; both need a password of six or more characters, and
 * other roots skip the checks.
 */
package garlera.applications.filemanager;

import android.view.View;
import android.widget.EditText;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.ViewIds;

final class LoginClickListener implements View.OnClickListener {
    final FileChooser fileChooser;

    LoginClickListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final void onClick(View view) {
        FileChooser fileChooser = this.fileChooser;
        // Prefixing "" turns each Editable into a String.
        String email = "" + ((EditText) fileChooser.container.findViewById(ViewIds.loginEmail)).getText();
        String password = "" + ((EditText) fileChooser.container.findViewById(ViewIds.loginPassword)).getText();
        // The root is told apart by a substring of its display name, Dropbox tested first.
        if (fileChooser.passwordRoot.getDisplayRoot().contains("Dropbox")) {
            if (email.length() < 5 || email.indexOf("@") < 0 || email.indexOf(".") < 0) {
                AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_INVALID_EMAIL));
                return;
            } else if (password.length() < 6) {
                AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_PASSWORD_SHORT));
                return;
            }
        } else if (fileChooser.passwordRoot.getDisplayRoot().contains("Evernote")) {
            if (email.length() == 0) {
                AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_INVALID_EMAIL));
                return;
            } else if (password.length() < 6) {
                AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_PASSWORD_SHORT));
                return;
            }
        }
        // Reached only after the checks pass; a failed check returns with the form still shown.
        fileChooser.initViews();
        fileChooser.passwordRoot.refresh();
    }
}
