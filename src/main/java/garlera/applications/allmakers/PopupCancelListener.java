package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupCancelListener implements DialogInterface.OnCancelListener {
	final int code;
	final boolean localOnly;

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling reports the code given at construction, with kind 33 and the stored
		// localOnly flag.
		MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, code, localOnly, true);
	}
	
	PopupCancelListener(int code, boolean localOnly) {
		this.code = code;
		this.localOnly = localOnly;
	}
}
