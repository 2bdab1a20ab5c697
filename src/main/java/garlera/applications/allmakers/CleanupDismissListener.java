/*
 * On dismissal, sends one empty libIO reply unless a reply has already gone out, then resets
 * DialogHelper state and lowers its open-dialog count. The flag is raised before the call so later
 * paths skip a second reply.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class CleanupDismissListener implements DialogInterface.OnDismissListener {
	final DialogHelper owner;

	CleanupDismissListener(final DialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dm) {
		// We're currently processing a libIO call?
		if (!DialogHelper.ioInProgress) {
			// No, we're not.
			DialogHelper.ioInProgress = true;
			MainGarleRaClass.libIO(12, 0, null);
		}

		DialogHelper.clearState();
		DialogHelper.openDialogs--;
	}
}
