/*
 * Gathers layout view ids into named constants, each a copy of an R.id value, so other code finds
 * views without naming R.id directly. Renaming a constant here changes no layout, but renaming a
 * resource id in a layout means changing the matching line here. Two pairs share one id (frameView
 * and focusId, stripBarMain and stripBar), so findViewById with either name of a pair returns the
 * same view.
 */
package garlera.applications.allmakers;

import garlera.applications.presentations.R;

/**
 * View ids of the app's layouts (aliases of R.id). stripBar is the main strip, the view the
 * OpenGL layer is laid out above; focusId, the frame view's next-focus target, is the frame view
 * itself.
 */
public final class ViewIds {

	public static final int anchorViewId = R.id.anchorViewId;
	/**
	 * These four row constants point at resource names that differ from the constant names, so
	 * search the layouts by the R.id name when editing them.
	 */
	public static final int fileRowIcon = R.id.bd;
	public static final int fileRowDescription = R.id.br;
	public static final int fileRowName = R.id.bx;
	public static final int fileRowBadge = R.id.by;
	public static final int deleteButton = R.id.deleteButton;
	public static final int dialogFrame = R.id.dialogFrame;
	public static final int fileItemIcon = R.id.fileItemIcon;
	public static final int fileItemTitle = R.id.fileItemTitle;
	public static final int fileList = R.id.fileList;
	public static final int fileNameInput = R.id.fileNameInput;
	public static final int fileNameRow = R.id.fileNameRow;
	public static final int filterSpinner = R.id.filterSpinner;
	/**
	 * PasswordOkClickListener reads firstInput and secondInput from the password form's root view
	 * and calls getText on both, so both ids must exist in that layout.
	 */
	public static final int firstInput = R.id.firstInput;
	public static final int frameView = R.id.frameView;
	public static final int focusId = R.id.frameView;
	public static final int fullScreenFixView = R.id.fullScreenFixView;
	public static final int loginButton = R.id.loginButton;
	public static final int loginEmail = R.id.loginEmail;
	public static final int loginPassword = R.id.loginPassword;
	public static final int logoutButton = R.id.logoutButton;
	public static final int mainCaption = R.id.mainCaption;
	public static final int mainFrame = R.id.mainFrame;
	public static final int mainTitleBar = R.id.mainTitleBar;
	public static final int newFolderButton = R.id.newFolderButton;
	public static final int okButton = R.id.okButton;
	public static final int openGlLayer = R.id.openGlLayer;
	public static final int passwordForm = R.id.passwordForm;
	public static final int passwordOk = R.id.passwordOk;
	public static final int pathLabel = R.id.pathLabel;
	public static final int rootList = R.id.rootList;
	public static final int secondInput = R.id.secondInput;
	public static final int stripBarMain = R.id.stripBarMain;
	public static final int stripBar = R.id.stripBarMain;
	public static final int stripMenu = R.id.stripMenu;
	public static final int titleText = R.id.titleText;

}
