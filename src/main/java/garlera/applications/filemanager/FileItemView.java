/*
 * Renders one FileItem as a horizontal row inflated from the fileRow layout, with icon, name,
 * description and selection badge. The list adapter reuses a view for other items through setItem,
 * which redraws the name, icon and description from the new item.
 */
package garlera.applications.filemanager;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garlera.applications.allmakers.DrawableIds;
import garlera.applications.allmakers.LayoutIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.ViewIds;

public final class FileItemView extends LinearLayout {

	private ImageView iconView, badgeView;
	private TextView nameView, descView;
	private FileItem item;

	public FileItemView(Context context, FileItem item) {
		super(context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(LayoutIds.fileRow, this);
		iconView = (ImageView) findViewById(ViewIds.fileRowIcon);
		nameView = (TextView) findViewById(ViewIds.fileRowName);
		descView = (TextView) findViewById(ViewIds.fileRowDescription);
		badgeView = (ImageView) findViewById(ViewIds.fileRowBadge);

		this.item = item;	

		// The badge is set only here, from the item's selected state at construction.
		badgeView.setImageDrawable(item.isSelected() ? MainGarleRaClass.thisClass.getResources().getDrawable(DrawableIds.selectedBadge) : null);
		refreshViews();
	}

	private void refreshViews() {
		nameView.setText(item.getName());

		// Header rows hide the icon and description and show the name at 40 dip.
		if (item.isHeader()) {
			iconView.setVisibility(View.GONE);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0f);
			descView.setVisibility(View.GONE);
		} else {
			String desc = item.getDescription();
			// A description starting with the unknown-type marker shows the generic icon and the
			// rest of the text, so "unknowntype12 KB" displays "12 KB".
			if (desc.startsWith(FileItem.unknownType)) {
				iconView.setImageDrawable(FileChooser.getIconForExtension(FileItem.unknownType));
				descView.setText(desc.substring(FileItem.unknownType.length()));
			} else {
				iconView.setImageDrawable(item.getIcon());
				descView.setText(item.getDescription());
			}
		}
	}

	/**
	 * Returns the displayed text, which is the item's name.
	 */
	public CharSequence getNameText() {
		return nameView.getText();
	}
	
	/**
	 * Reassigns the item for a recycled view and redraws it.
	 */
	public void setItem(FileItem item) {
		this.item = item;
		refreshViews();
	}

	public FileItem getItem() {
		return item;
	}

}
