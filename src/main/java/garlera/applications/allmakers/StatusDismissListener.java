/*
 * Runs when the status dialog closes and acts on DialogHelper's static state. A nonzero
 * pendingSelection marks a finishing choice: only value 1 acts, passing altColorIndex to
 * closeFindDialog or sending an empty reply when it is zero. Zero means the color button is
 * updated instead, from altColorIndex when itemCount is set, otherwise from colorIndex. Every path
 * lowers the open-dialog count.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;
import android.graphics.Color;

final class StatusDismissListener implements DialogInterface.OnDismissListener {
	final DialogHelper owner;

	StatusDismissListener(final DialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dm) {
		if (DialogHelper.pendingSelection != 0) {
			// Other nonzero values skip straight to the count decrement.
			if (DialogHelper.pendingSelection == 1) {
				if (DialogHelper.altColorIndex != 0) {
					//user selected alternate index ?
					owner.closeFindDialog(DialogHelper.altColorIndex, null);
					MainGarleRaClass.apc.refresh();
				} else {
					//call terminate caller
					if (!DialogHelper.ioInProgress) {
						DialogHelper.ioInProgress = true;
						MainGarleRaClass.libIO(12, 0, null);
					}
				}
			}
		} else {
			// While itemCount is set, altColorIndex is one-based: 2 shows colorNames[1] and
			// paletteRgb[3..5]. Zero or negative shows labelText.
			if (DialogHelper.itemCount != 0) {
				//eventually update color button
				if (DialogHelper.altColorIndex == 0x8000) {
					DialogHelper.colorButton.setText(DialogHelper.colorPrefix + "\n[---]");
					DialogHelper.colorButton.setButtonColor(Color.argb(0x00, 0x00, 0x00, 0x00));
				} else if (DialogHelper.altColorIndex > 0) {
					DialogHelper.colorButton.setText(DialogHelper.colorPrefix + "\n[" + DialogHelper.colorNames[DialogHelper.altColorIndex - 1] + "]");
					DialogHelper.colorButton.setButtonColor(Color.argb(0xFF, DialogHelper.paletteRgb[DialogHelper.altColorIndex * 3 - 3], DialogHelper.paletteRgb[DialogHelper.altColorIndex * 3 - 2], DialogHelper.paletteRgb[DialogHelper.altColorIndex * 3 - 1]));
				} else {
					DialogHelper.colorButton.setText(DialogHelper.colorPrefix + "\n[" + DialogHelper.labelText + "]");
					DialogHelper.colorButton.setButtonColor(Color.argb((0), (0), (0), (0)));
				}
			} else {
				//eventually update color button
				if (DialogHelper.colorIndex == 0x8000) {
					DialogHelper.colorButton.setText(DialogHelper.colorPrefix + "\n[---]");
					DialogHelper.colorButton.setButtonColor(Color.argb(0x00, 0x00, 0x00, 0x00));
				} else {
					DialogHelper.colorButton.setText(DialogHelper.colorPrefix + "\n[" + DialogHelper.colorNames[DialogHelper.colorIndex] + "]");
					DialogHelper.colorButton.setButtonColor(Color.argb(0xFF, DialogHelper.paletteRgb[DialogHelper.colorIndex * 3], DialogHelper.paletteRgb[DialogHelper.colorIndex * 3 + 1], DialogHelper.paletteRgb[DialogHelper.colorIndex * 3 + 2]));
				}
			}
		}
		DialogHelper.openDialogs--;
	}
}
