/*
 * Reports a dialog cancellation to the native side by calling libIO with the cancel-operation
 * command, a zero length and no data.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final CommandHandler parent;

	CancelListener(CommandHandler parent) {
		this.parent = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// report the cancellation through libIO
		MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_DATA_CANCELOPERATION, 0, null);
	}
}
