/*
 * Dialog button handler that re-posts the owner's IdleTimeoutTask on its handler after another
 * 600000 ms, restarting the wait.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class RestartIdleTimerListener implements DialogInterface.OnClickListener {
    final IdleSessionMonitor owner;

    RestartIdleTimerListener(IdleSessionMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both fields are set only in stage 1 of IdleSessionMonitor.b, so this throws
        // NullPointerException if it runs before that stage.
        owner.timeoutHandler.postDelayed(owner.timeoutTask, 600000L);
    }
}
