/*
 * Any change of the checked state, on or off, clears bit 0x20 of the static
 * DialogHelper.checkFlags; the owner is only stored.
 */
package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearFlag32CheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final DialogHelper owner;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DialogHelper.checkFlags &= ~0x20;
	}
	
	ClearFlag32CheckListener(DialogHelper owner) {
		this.owner = owner;
	}
}
