package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAnswer2Listener implements DialogInterface.OnClickListener {
	
	final boolean forceFlag;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports answer 2 with kind 33 and the stored forceFlag. The button index is ignored.
		MainGarleRaClass.RespondFromPopup(33, 2, forceFlag, true);
	}
	
	PopupAnswer2Listener(boolean forceFlag) {
		this.forceFlag = forceFlag;
	}
}
