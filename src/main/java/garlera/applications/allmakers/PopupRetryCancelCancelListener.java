package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupRetryCancelCancelListener implements DialogInterface.OnClickListener {
	
	final boolean forceFlag;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Sends the same response as PopupAnswer2Listener: answer 2, kind 33, stored forceFlag.
		MainGarleRaClass.RespondFromPopup(33, 2, forceFlag, true);
	}
	
	PopupRetryCancelCancelListener(boolean forceFlag) {
		this.forceFlag = forceFlag;
	}
}
