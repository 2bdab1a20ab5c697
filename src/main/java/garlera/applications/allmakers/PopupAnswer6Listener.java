package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAnswer6Listener implements DialogInterface.OnClickListener {
	
	final boolean localOnly;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports answer 6 with kind 33 and the stored localOnly flag. The button index is ignored.
		MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, 6, localOnly, true);
	}
	
	PopupAnswer6Listener(boolean localOnly) {
		this.localOnly = localOnly;
	}
}
