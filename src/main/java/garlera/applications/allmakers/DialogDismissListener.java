/*
 * A click closes the stored dialog through DialogHelper.closeDialog with null data; outer is only
 * kept as a reference.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
	
	final AlertDialog dialog;
	final DialogHelper outer;

	@Override
	public void onClick(View v) {
		DialogHelper.closeDialog(dialog, null);
	}
	
	DialogDismissListener(DialogHelper outer, AlertDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}
}
