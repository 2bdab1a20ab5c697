/*
 * Supplies FileItemView rows for a list from an append-only list of FileItems, and highlights the
 * row whose index equals selectedPosition.
 */
package garlera.applications.filemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import garlera.applications.allmakers.DrawableIds;

public final class FileListAdapter extends BaseAdapter {

	private Context context;
	private List<FileItem> items = new ArrayList<FileItem>();
	/**
	 * -1 means no row is highlighted.
	 */
	public int selectedPosition = -1;

	public FileListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the first index whose name matches ignoring case, or -1; a null name argument
	 * throws.
	 */
	public int indexOfName(String name) {
		for (int i=0; i<items.size(); i++) if (name.equalsIgnoreCase(items.get(i).getName())) return i;
		return -1;
	}
	
	public void addItem(FileItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItemView fileItemView;

		// Recycles convertView when given, assuming it is a FileItemView from this adapter.
		if (convertView == null)
			fileItemView = new FileItemView(context, items.get(position));
		else {
			fileItemView = (FileItemView) convertView;
			fileItemView.setItem(items.get(position));
		}

		// Clearing the background is needed because a recycled view may still carry an earlier
		// highlight.
		if (position == selectedPosition) // set selection color for list item
			fileItemView.setBackgroundResource(DrawableIds.selectedRowBackground); 
		else
			fileItemView.setBackgroundDrawable(null);

		return fileItemView;
	}

}
