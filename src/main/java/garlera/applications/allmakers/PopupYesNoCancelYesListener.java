/*
 * Each click sends choice code 6 through RespondFromPopup with the constructor's localOnly flag,
 * regardless of the dialog or button index passed in.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupYesNoCancelYesListener implements DialogInterface.OnClickListener {
	final boolean localOnly;

	PopupYesNoCancelYesListener(final boolean localOnly) {
		this.localOnly = localOnly;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, 6, localOnly, true);
	}
}
