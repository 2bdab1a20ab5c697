/*
 * A click reports choice code 4 through RespondFromPopup, forwarding the localOnly flag set at
 * construction and ignoring which button fired.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupRetryListener implements DialogInterface.OnClickListener {
	final boolean localOnly;

	PopupRetryListener(final boolean localOnly) {
		this.localOnly = localOnly;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, 4, localOnly, true);
	}
}
