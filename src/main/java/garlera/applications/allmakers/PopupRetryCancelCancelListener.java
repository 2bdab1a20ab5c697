package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupRetryCancelCancelListener implements DialogInterface.OnClickListener {
	
	final boolean localOnly;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Sends the same response as PopupAnswer2Listener: answer 2, kind 33, stored localOnly flag.
		MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, 2, localOnly, true);
	}
	
	PopupRetryCancelCancelListener(boolean localOnly) {
		this.localOnly = localOnly;
	}
}
