/*
 * A click on a row sends that position, with the id of the item the menu is anchored to, through
 * StripBarClass.sendStripSize, then hides the menu. Without an anchor the click only hides the
 * menu.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.widget.AdapterView;

final class StripMenuItemClickListener implements AdapterView.OnItemClickListener {
	
	final StripMenuClass owner;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (owner.anchorItem != null) {
			owner.anchorItem.getParent().getParent();
			StripBarClass.sendStripSize(DialogHelper.itemIds[owner.anchorItem.getId()], position);
		}
		owner.setMenuVisible(false);
	}
	
	StripMenuItemClickListener(StripMenuClass owner) {
		this.owner = owner;
	}
}
