/*
 * On dismissal, a positive pendingSelection is handed to closeFindDialog and the view refreshed,
 * zero sends an empty reply if none was sent, and a negative value does neither; all three paths
 * then clear state and lower the open-dialog count.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class FinishDismissListener implements DialogInterface.OnDismissListener {
	final DialogHelper owner;

	FinishDismissListener(final DialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dm) {
		if (DialogHelper.pendingSelection != 0) {
			if (DialogHelper.pendingSelection > 0) {
				//user selected alternate index ?
				owner.closeFindDialog(DialogHelper.pendingSelection, null);
				MainGarleRaClass.apc.refresh();
			}
		} else {
			//call terminate caller
			if (!DialogHelper.ioInProgress) {
				DialogHelper.ioInProgress = true;
				MainGarleRaClass.libIO(12, 0, null);
			}
		}
		DialogHelper.clearState();
		DialogHelper.openDialogs--;
	}
}
