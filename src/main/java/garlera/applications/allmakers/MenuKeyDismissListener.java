/*
 * Lets the Menu key close the dialog with an empty reply after resetting menuPressUptime; any
 * other key returns false and keeps its normal handling.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MenuKeyDismissListener implements DialogInterface.OnKeyListener {
	MenuKeyDismissListener() {
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
							   KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// reset menu press
			MainGarleRaClass.menuPressUptime = -2;

			// reply to caller
			MainGarleRaClass.libIO(12, 0,
					null);

			// dismiss dialog
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
