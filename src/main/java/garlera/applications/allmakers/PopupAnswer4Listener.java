package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAnswer4Listener implements DialogInterface.OnClickListener {
	
	final boolean forceFlag;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports answer 4 with kind 33 and the stored forceFlag. The button index is ignored.
		MainGarleRaClass.RespondFromPopup(33, 4, forceFlag, true);
	}
	
	PopupAnswer4Listener(boolean forceFlag) {
		this.forceFlag = forceFlag;
	}
}
