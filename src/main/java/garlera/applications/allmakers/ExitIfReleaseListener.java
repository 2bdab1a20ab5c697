/*
 * Button handler for the IdleSessionMonitor prompt. On a release build it calls endit(0, 0).
 * Otherwise the click only gets the dialog's default dismissal.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ExitIfReleaseListener implements DialogInterface.OnClickListener {
    final IdleSessionMonitor owner;

    ExitIfReleaseListener(IdleSessionMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (MainGarleRaClass.isReleaseVersion()) {
            MainGarleRaClass.endit(0, 0);
        }
    }
}
