package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupCancelListener implements DialogInterface.OnCancelListener {
	final int code;
	final boolean forceFlag;

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling reports the code given at construction, with kind 33 and the stored
		// forceFlag.
		MainGarleRaClass.RespondFromPopup(33, code, forceFlag, true);
	}
	
	PopupCancelListener(int code, boolean forceFlag) {
		this.code = code;
		this.forceFlag = forceFlag;
	}
}
