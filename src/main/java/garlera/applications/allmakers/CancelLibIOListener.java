/*
 * Answers a cancelled dialog with an empty libIO reply under code 12, then dismisses it.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class CancelLibIOListener implements DialogInterface.OnCancelListener {
	CancelLibIOListener() {
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// reply to caller
		MainGarleRaClass.libIO(12, 0,
				null);
		dialog.dismiss();
	}
}
