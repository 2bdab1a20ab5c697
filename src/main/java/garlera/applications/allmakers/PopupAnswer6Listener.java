package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAnswer6Listener implements DialogInterface.OnClickListener {
	
	final boolean forceFlag;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports answer 6 with kind 33 and the stored forceFlag. The button index is ignored.
		MainGarleRaClass.RespondFromPopup(33, 6, forceFlag, true);
	}
	
	PopupAnswer6Listener(boolean forceFlag) {
		this.forceFlag = forceFlag;
	}
}
