/*
 * Turns a list choice into a five-byte reply, or reopens the dialog when the chosen item may not
 * be returned, as decided by the sign of DialogHelper.colorIndex.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class ListChoiceClickListener implements DialogInterface.OnClickListener {
	final CharSequence[] items;

	ListChoiceClickListener(final CharSequence[] items) {
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Zero accepts any item, positive rejects the last one, negative rejects the first one and
		// shifts the result down by one, so which 3 is sent as 2.
		if ((DialogHelper.colorIndex == 0) || ((DialogHelper.colorIndex > 0) && (which < items.length - 1)) || ((DialogHelper.colorIndex < 0) && (which > 0))) {
			final byte[] response = new byte[5];
			response[0] = 0; // x00-result
			if (DialogHelper.colorIndex < 0)
				MainGarleRaClass.putDword(response, 1, which - 1); // result code
			else
				MainGarleRaClass.putDword(response, 1, which); // result code
			MainGarleRaClass.libIO(12, 5, response);
		} else {
			// Show the dialog again
			DialogHelper.ioInProgress = false;
			MainGarleRaClass.thisClass.removeDialog(6);
			MainGarleRaClass.thisClass.showDialog(6);
		}
		dialog.dismiss();
	}
}
