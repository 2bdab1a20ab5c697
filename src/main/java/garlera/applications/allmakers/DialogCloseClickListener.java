/*
 * Dismisses the AlertDialog captured at construction whenever the view it is attached to is
 * clicked.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class DialogCloseClickListener implements View.OnClickListener {
	final DialogHelper owner;
	final AlertDialog dialog;

	DialogCloseClickListener(final DialogHelper owner, final AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
