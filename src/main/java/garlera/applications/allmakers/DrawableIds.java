/*
 * Gives the app's drawable resources named int constants, each copied from the matching R.drawable
 * field, so code in this package can choose icon, list selector and selection-row images by these
 * names.
 */
package garlera.applications.allmakers;

import garlera.applications.presentations.R;

/**
 * Drawable ids (aliases of R.drawable). historyIcon is the recent-files root's icon,
 * selectedBadge and selectedRowBackground mark the selected row of the file chooser.
 */
public final class DrawableIds {

	/**
	 * Each value is only an int resource id, so the compiler does not catch one passed where
	 * another kind of resource is expected; a wrong id shows up only when the resource is looked
	 * up at runtime.
	 */
	public static final int folderIcon = R.drawable.folder_icon;
	public static final int fileIcon = R.drawable.file_icon;
	public static final int upIcon = R.drawable.up_icon;
	public static final int tmdIcon = R.drawable.tmd_icon;
	public static final int tmlibIcon = R.drawable.tmlib_icon;
	public static final int pmdIcon = R.drawable.pmd_icon;
	public static final int pmlibIcon = R.drawable.pmlib_icon;
	public static final int prdIcon = R.drawable.prd_icon;
	public static final int prlibIcon = R.drawable.prlib_icon;
	public static final int listSelector = R.drawable.list_selector;
	public static final int sourceIcon = R.drawable.source_icon;
	public static final int oneDriveIcon = R.drawable.onedrive_icon;
	public static final int historyIcon = R.drawable.history_icon;
	public static final int selectedBadge = R.drawable.selected_badge;
	public static final int selectedRowBackground = R.drawable.selected_row_background;
	public static final int selectedRow = R.drawable.selected_row;
	public static final int selectedRowLegacy = R.drawable.selected_row_legacy;

}
