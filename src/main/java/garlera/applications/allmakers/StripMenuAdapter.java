/*
 * Lists strings in a plain one-line row layout and highlights the row at selectedPosition, with -1
 * meaning no row is highlighted.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class StripMenuAdapter extends ArrayAdapter<String> {

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
		
		if(position == selectedPosition) {
			// Devices before Ice Cream Sandwich get a separate highlight drawable.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				view.setBackgroundResource(DrawableIds.selectedRowLegacy);
			} else {
				view.setBackgroundResource(DrawableIds.selectedRow);
			}
		} else {
			// Recycled rows may still carry the highlight, so every other row is reset to
			// transparent.
			view.setBackgroundResource(android.R.color.transparent);
		}
		
		return view;
	}
	
	final StripMenuClass owner;
	public int selectedPosition;
	
	public StripMenuAdapter(StripMenuClass owner, Context context, String[] strings) {
		super(context, android.R.layout.simple_list_item_1, strings);
		this.owner = owner;
		selectedPosition = -1;
	}
}
