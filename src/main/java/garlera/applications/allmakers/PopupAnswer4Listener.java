package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAnswer4Listener implements DialogInterface.OnClickListener {
	
	final boolean localOnly;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports answer 4 with kind 33 and the stored localOnly flag. The button index is ignored.
		MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, 4, localOnly, true);
	}
	
	PopupAnswer4Listener(boolean localOnly) {
		this.localOnly = localOnly;
	}
}
