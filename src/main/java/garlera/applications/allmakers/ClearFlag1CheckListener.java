/*
 * Any change of the checked state, on or off, clears bit 0x1 of the static
 * DialogHelper.checkFlags; the owner is only stored.
 */
package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearFlag1CheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final DialogHelper owner;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DialogHelper.checkFlags &= ~0x1;
	}
	
	ClearFlag1CheckListener(DialogHelper owner) {
		this.owner = owner;
	}
}
