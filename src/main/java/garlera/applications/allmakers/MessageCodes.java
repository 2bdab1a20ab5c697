package garlera.applications.allmakers;

import garlera.applications.presentations.R;

/**
 * String ids of the file chooser's texts (aliases of R.string). The item menu labels (open, up,
 * openFile, delete, rename, logIn and logOut) are matched by text.
 */
public final class MessageCodes {

	public static final int actionFailed = R.string.fm_action_failed;
	public static final int cancel = R.string.fm_cancel;
	public static final int itemAction = R.string.fm_item_action;
	public static final int itemActionQuestion = R.string.fm_item_action_question;
	public static final int rootAction = R.string.fm_root_action;
	public static final int rootActionQuestion = R.string.fm_root_action_question;
	public static final int pathAction = R.string.fm_path_action;
	public static final int noConnection = R.string.fm_no_connection;
	public static final int noConnectionOneDrive = R.string.fm_no_connection_onedrive;
	public static final int noFileChosen = R.string.fm_no_file_chosen;
	public static final int open = R.string.fm_open;
	public static final int up = R.string.fm_up;
	public static final int openFile = R.string.fm_open_file;
	public static final int delete = R.string.fm_delete;
	public static final int rename = R.string.fm_rename;
	public static final int logIn = R.string.fm_log_in;
	public static final int logOut = R.string.fm_log_out;

}
