/*
 * On dismissal, replies once with an empty libIO message if none has gone out yet, then clears
 * DialogHelper state and decrements its open-dialog count.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class DismissCleanupListener implements DialogInterface.OnDismissListener {
	final DialogHelper owner;

	DismissCleanupListener(final DialogHelper owner) {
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
