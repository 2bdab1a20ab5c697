package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAnswer8Listener implements DialogInterface.OnClickListener {
	
	final boolean forceFlag;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports answer 8 with kind 33 and the stored forceFlag. The button index is ignored.
		MainGarleRaClass.RespondFromPopup(33, 8, forceFlag, true);
	}
	
	PopupAnswer8Listener(boolean forceFlag) {
		this.forceFlag = forceFlag;
	}
}
