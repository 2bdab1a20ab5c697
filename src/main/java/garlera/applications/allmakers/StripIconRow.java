/*
 * Holds the icon buttons of the selected strip of a StripBarClass. setSelectedStrip rebuilds the
 * row only when the index changes. It clears the row and the sub-strip, then adds one
 * StripIconButton per item id, taken from DialogHelper.tableCopy in multi-select mode or from
 * sourceTable otherwise. owner.selectedIndex records which strip is shown, with -1 meaning none.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.LinearLayout;

public final class StripIconRow extends LinearLayout {

	private void addIcon(int row) {
		
		int i, n, itemId = 0;
		Bitmap image = null;

		// Finds the first position whose id matches row. That position becomes the button's view
		// id and picks its icon; if no id matches, no button is added.
		for (i = 0, n = DialogHelper.itemIds.length; i < n; i += 1)
			if (DialogHelper.itemIds[i] == row) {
				itemId = i;
				image = DialogHelper.itemIcons[i].getBitmap();
				i = n;
			}
		if (image != null) {
			StripIconButton view = new StripIconButton(owner, owner.context);
			view.setFocusable(false);
			// Each button is the icon plus inset on both sides, and it starts invisible.
			view.setLayoutParams(new LayoutParams(image.getWidth() + (view.inset << 1), image.getHeight() + (view.inset << 1)));
			view.icon = image;
			view.setVisibility(INVISIBLE);
			view.setId(itemId);
			addView(view);
			pressed = false;
		}
	}

	public void clearStrip() {
		owner.itemView = null;
		removeAllViews();
		owner.selectedIndex = -1; // The next setSelectedStrip rebuilds the row
	}

	public boolean pressed;
	final StripBarClass owner;
	
	public void setSelectedStrip(int index) {
		
		int i, n;
		
		// Calling again with the same index does nothing; an index of -1 leaves the row empty.
		if (owner.selectedIndex != index) {
			clearStrip();
			if (owner.subStripBar != null)
				owner.subStripBar.container.setSelectedStrip(-1);
			if (index != -1) {
				if (owner.multiSelect) {
					for (i = 0, n = DialogHelper.tableCopy[index].length; i < n; i += 1)
						addIcon(DialogHelper.tableCopy[index][i]);
				} else
					for (i = 0, n = DialogHelper.sourceTable[index].length; i < n; i += 1)
						addIcon(DialogHelper.sourceTable[index][i]);
			}
			owner.selectedIndex = index;
		}
	}
	
	public StripIconRow(StripBarClass owner, Context context) {
		super(context);
		this.owner = owner;
		pressed = false;
		setGravity(Gravity.CENTER);
	}
}
