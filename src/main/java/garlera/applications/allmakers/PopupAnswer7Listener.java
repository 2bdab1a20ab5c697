package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAnswer7Listener implements DialogInterface.OnClickListener {
	
	final boolean forceFlag;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports answer 7 with kind 33 and the stored forceFlag. The button index is ignored.
		MainGarleRaClass.RespondFromPopup(33, 7, forceFlag, true);
	}
	
	PopupAnswer7Listener(boolean forceFlag) {
		this.forceFlag = forceFlag;
	}
}
