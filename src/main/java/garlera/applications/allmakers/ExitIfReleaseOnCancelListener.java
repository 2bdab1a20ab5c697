/*
 * Cancel counterpart of ExitIfReleaseListener. When the IdleSessionMonitor prompt is cancelled on
 * a release build, it calls endit(0, 0), and in other builds cancelling only closes the dialog.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ExitIfReleaseOnCancelListener implements DialogInterface.OnCancelListener {
    final IdleSessionMonitor owner;

    ExitIfReleaseOnCancelListener(IdleSessionMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (MainGarleRaClass.isReleaseVersion()) {
            MainGarleRaClass.endit(0, 0);
        }
    }
}
