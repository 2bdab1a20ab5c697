package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupResponseListener implements DialogInterface.OnClickListener {
	final boolean confirm;

	PopupResponseListener(final boolean confirm) {
		this.confirm = confirm;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The button index is ignored; the answer depends only on the flag given at construction.
		MainGarleRaClass.RespondFromPopup(33, 4, confirm, true);
	}
}
