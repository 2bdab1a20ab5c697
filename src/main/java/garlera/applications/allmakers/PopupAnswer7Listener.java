package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAnswer7Listener implements DialogInterface.OnClickListener {
	
	final boolean localOnly;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports answer 7 with kind 33 and the stored localOnly flag. The button index is ignored.
		MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, 7, localOnly, true);
	}
	
	PopupAnswer7Listener(boolean localOnly) {
		this.localOnly = localOnly;
	}
}
