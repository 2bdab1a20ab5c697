/*
 * Builds the long-press menu for a list row. It picks the menu labels from where the list is and
 * which source owns the row, and shows them in a dialog titled with the row's name. It hands the
 * same labels to ItemMenuClickListener, which matches the chosen text to run the action.
 */
package garlera.applications.filemanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MessageCodes;

final class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final FileChooser browser;

	FileItemLongClickListener(FileChooser browser) { this.browser = browser; }
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Relies on every row being a FileItemView, as FileListAdapter creates them.
		String selected = ((FileItemView) view).getNameText().toString();
		FileItemView fiv = (FileItemView) view;
		final String labels[];
		FileSource root;
		
		// An empty current path means the list shows the source roots, so the row name alone picks
		// the source; remote roots offer sign-in, or open and sign-out, depending on their state.
		if(browser.currentPath.length() == 0) {
			root = browser.getRootFor(selected);
			if(root.isRemote())
				labels = root.isLoggedIn() ? new String[] { 
					AppUtils.getResString(MessageCodes.open), 
					AppUtils.getResString(MessageCodes.logOut) 
				} : new String[] { 
					AppUtils.getResString(MessageCodes.logIn) 
				};
			else if (root == browser.historyManager)
				labels = new String[] { AppUtils.getResString(MessageCodes.open), AppUtils.getResString(MessageCodes.delete) };
			else
				labels = new String[] { AppUtils.getResString(MessageCodes.open) };
		} else {
			root = browser.getRootFor(browser.currentPath + "/" + selected);
			if(selected.equals("..")) {
				labels = new String[] { AppUtils.getResString(MessageCodes.up) };
			} else if(position <= browser.upperItemCount) {
				if (root == browser.evernoteRoot && browser.currentPath.equalsIgnoreCase(browser.evernoteRoot.getDisplayRoot()))
					labels = new String[] { AppUtils.getResString(MessageCodes.open) };
				else
					labels = new String[] { AppUtils.getResString(MessageCodes.open), AppUtils.getResString(MessageCodes.delete) };
			} else if (root.isLocalSource() || root.isRemote() || root == browser.historyManager)
				labels = new String[] { AppUtils.getResString(MessageCodes.openFile), AppUtils.getResString(MessageCodes.delete) };
			else
				labels = new String[] { AppUtils.getResString(MessageCodes.openFile) };
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getAppContext());
		
		builder.setTitle(selected)
		.setIcon(fiv.getItem().getIcon())
		.setItems(labels, 
				new ItemMenuClickListener(
						this, labels, view, parent, position, id, root, selected));
		builder.show();
		
		// Returning true consumes the long press.
		return true;
	}
}
