/*
 * On click, hands the view captured at construction to owner.scaleDialogAction and then dismisses
 * the dialog, so the action runs before the dialog's dismiss listener.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class ViewActionClickListener implements View.OnClickListener {
	final DialogHelper owner;
	final View view;
	final AlertDialog dialog;

	ViewActionClickListener(final DialogHelper owner, final View view, final AlertDialog dialog) {
		this.owner = owner;
		this.view = view;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		owner.scaleDialogAction(view);
		dialog.dismiss();
	}
}
