package garlera.applications.allmakers;

import garlera.applications.presentations.R;

/**
 * Layout ids (aliases of R.layout). fileRow is the file chooser's row, fileItem the strip editor's row.
 */
public final class LayoutIds {

	public static final int main = R.layout.main;
	public static final int passwordDialog = R.layout.password_dialog;
	public static final int fileItem = R.layout.file_item;
	public static final int fileChooser = R.layout.file_chooser;
	public static final int fileChooserTwoPane = R.layout.file_chooser_two_pane;
	public static final int fileRow = R.layout.file_row;

}
