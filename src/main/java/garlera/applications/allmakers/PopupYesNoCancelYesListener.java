package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupYesNoCancelYesListener implements DialogInterface.OnClickListener {
	final boolean confirm;

	PopupYesNoCancelYesListener(final boolean confirm) {
		this.confirm = confirm;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The button index is ignored; only the constructor flag is passed on.
		MainGarleRaClass.RespondFromPopup(33, 6, confirm, true);
	}
}
