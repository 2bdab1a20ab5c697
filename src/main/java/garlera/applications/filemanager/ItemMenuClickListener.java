/*
 * Runs the action chosen in a row's long-press menu by comparing the picked label with the
 * localized menu strings, so it works only while the labels come from the same resource strings.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MessageCodes;

final class ItemMenuClickListener implements DialogInterface.OnClickListener {
	final FileItemLongClickListener parent;
	final String labels[];
	final View clickedView;
	final AdapterView adapterView;
	final int position;
	final long itemId;
	final FileSource source;
	/**
	 * Holds the selected row's name, as passed by FileItemLongClickListener.
	 */
	final String path;
	
	ItemMenuClickListener(FileItemLongClickListener parent,
			final String labels[], View clickedView, AdapterView adapterView, int position, long itemId, FileSource source, String path)
	{
		this.parent = parent;
		this.labels = labels;
		this.clickedView = clickedView;
		this.adapterView = adapterView;
		this.position = position;
		this.itemId = itemId;
		this.source = source;
		this.path = path;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String label = labels[which];
		if (label.equals(AppUtils.getResString(MessageCodes.delete))) {
			parent.browser.deleteItem("", clickedView);
		} else if (label.equals(AppUtils.getResString(MessageCodes.rename))) {
			parent.browser.renameItem("", clickedView);
		} else if (label.equals(AppUtils.getResString(MessageCodes.open))) {
			parent.browser.onItemClick(adapterView, clickedView, position, itemId);
		} else if (label.equals(AppUtils.getResString(MessageCodes.up))) {
			parent.browser.onItemClick(adapterView, clickedView, position, itemId);
		} else if (label.equals(AppUtils.getResString(MessageCodes.openFile))) {
			parent.browser.onItemClick(adapterView, clickedView, position, itemId);
		} else if (label.equals(AppUtils.getResString(MessageCodes.logIn))) {
			source.refresh();		
		} else if (label.equals(AppUtils.getResString(MessageCodes.logOut))) {
			// Sign-out is confirmed by the browser with the row's name and the source's icon.
			int resId = source.getIconResId();
			parent.browser.confirmLogout(path, resId);
		}
	}

}
