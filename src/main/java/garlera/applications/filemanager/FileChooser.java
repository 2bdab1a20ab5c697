/*
 * Presents one browsable tree for an Android activity that combines local storage volumes,
 * Dropbox, Evernote, Google Drive, OneDrive and, in open mode, a history list. Paths in the tree
 * are virtual: the first segment is a root's display name. The constructor loads the shared
 * message table, filters and icons, builds the root list with initRoots and can inflate the views.
 * Navigation sets currentPath and calls refresh, which either shows the roots or asks the matching
 * FileSource to list the folder; onDirectoryLoaded then filters, sorts and displays the entries. A
 * picked file goes through passToRoot to its source, and finishSelection or
 * confirmOverwriteOrClose hand the result to the activity's closeFileDialog; the progress dialog,
 * icons, messages and filters are static and shared by all instances.
 */
package garlera.applications.filemanager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.DrawableIds;
import garlera.applications.allmakers.LayoutIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.MessageCodes;
import garlera.applications.allmakers.ViewIds;
import garlera.applications.filemanager.google.GoogleDriveFileSystem;
import garlera.applications.filemanager.google.Operation;
import garlera.applications.filemanager.google.RequestTask;
import garlera.applications.filemanager.onedrive.OneDriveStorage;

/**
 * Serves as the click listener of the file list; on the two-pane layout, clicks in the root list
 * go to a separate FileItemClickListener.
 */
public final class FileChooser implements AdapterView.OnItemClickListener {
	/**
	 * At most one progress dialog is kept: showProgressDialog creates one only when this is null,
	 * and dismissProgressDialog clears it again.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Icons keyed by "dir", "file", "up", an extension such as ".tmd", a library name, or a root's
	 * display name; addRoot and onMediaChanged add the per-root entries.
	 */
	private static HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
	/**
	 * Localized texts keyed by MessageId; because the map is static, the titles of the most
	 * recently constructed chooser apply to every instance.
	 */
	static HashMap<MessageId, String> messages = new HashMap<MessageId, String>();
	Spinner filterSpinner;
	/**
	 * Static and created at class load from MainGarleRaClass.thisClass, so that must be set
	 * before FileChooser is first used. Every chooser shares these filters.
	 */
	private static ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
	public static int ITEM_UP = -1;
	public static int ITEM_DIR = -2;
	public static int ITEM_FILE = -3;
	DropboxSource dropboxRoot;
	EvernoteSource evernoteRoot;
	GoogleDriveFileSystem googleDriveRoot;
	OneDriveStorage oneDriveRoot;
	/**
	 * Arguments of the last confirmOverwriteOrClose call that reached the overwrite question, kept
	 * while that dialog is open.
	 */
	String pendingSource;
	int pendingIndex;
	String pendingTarget;
	/**
	 * Entries of the last directory listing, each as {name, size/date label, identifier}; the
	 * third element becomes the FileItem's fourth argument and the overwrite dialog's id.
	 */
	private Vector<String[]> files;
	private Vector<String[]> folders;
	/**
	 * Index of the last row that navigates rather than selects a file. For example, a listing with
	 * a ".." row and three folders ends at 3, so rows 0 to 3 open paths; at root level it equals
	 * the number of roots, so every row navigates.
	 */
	int upperItemCount;
	/**
	 * Source that last asked for the login form; createFolder also delegates to it.
	 */
	FileSource passwordRoot;
	private ListView fileList;
	ListView rootList;
	EditText fileNameInput;
	private TextView pathLabel;
	private ImageButton newFolderButton;
	private ImageButton deleteButton;
	private Button okButton;
	/**
	 * Local sources come first, then the cloud roots, then history; onMediaChanged depends on this
	 * order when it inserts a newly mounted volume before the first non-local root.
	 */
	Vector<FileSource> roots = new Vector<FileSource>();

	/**
	 * MAIN_MANAGERFRAME while the list is shown and PASSWORDFORM while the login form is visible.
	 */
	FrameState frameState = null;
	/**
	 * Virtual path "<root display name>/dir/sub"; the empty string means the root list is shown.
	 */
	String currentPath = "";
	private String selectedResult = "";
	FileMode dialogMode = null;
	ViewGroup container = null;
	/**
	 * Position of the highlighted row in the two-pane root list.
	 */
	int selectedIndex = -1;
	private ViewGroup passwordForm;
	private String initialPath = "";
	private String lastFilter = "";
	/**
	 * Name to scroll to after the next listing arrives; onDirectoryLoaded clears it once it has
	 * been applied.
	 */
	private String pendingSelection = null;
	/**
	 * Tags of the previously and most recently clicked rows, updated together on every click.
	 */
	private String previousItemPath = null;
	private String currentItemPath = null;
	/**
	 * Credentials set by setUploadCredentials and passed to the Evernote upload task.
	 */
	private String uploadKey = null;
	private String uploadSecret = null;
	private boolean isTablet = false;

	private String title;
	private String notAccessibleLabel;
	private String internalStorageLabel;
	private String externalStorageLabel;
	private String usbLabel;
	private String historyLabel;
	MainGarleRaClass activity;
	private String startDir;
	private String startFile;
	private String defaultFileName;
	private int defaultFilterIndex;
	Comparator<String[]> nameComparator;
	HistoryDataSource historyManager;

	/**
	 * Expects titles to hold 37 texts, with index 0 unread and indices 1 to 36 stored in the
	 * message table. The steps run in a fixed order: messages first, because the storage labels
	 * are read from them; then the filters and history; then the icons; and finally initRoots,
	 * which needs the history source and the labels. Only after that does it optionally build the
	 * views, which need the roots.
	 */
	public FileChooser(MainGarleRaClass activity, ViewGroup container, FileMode mode, String[] categories, String title,
			String startDir, String defaultFileName, String startFile, String[] history, int index, String[] titles, boolean inflateFrame) {
		isTablet = AppUtils.isLargeScreen();
		if (titles.length != 37) {
			AppUtils.showMessage("Internal Error init Messages");
			activity.closeFileDialog(null, 0, null, null, null, null);
		}
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_NOFILES, titles[1]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_FILENAME, titles[2]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE, titles[3]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_USB, titles[4]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_HISTORY, titles[5]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_MKDIR, titles[6]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_MKDIRTITLE, titles[7]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_NEWFOLDER, titles[8]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_PLEASE_ENTER_FOLDERNAME, titles[9]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING, titles[10]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_PLEASE_WAIT, titles[11]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB, titles[12]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR, titles[13]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_UNSUCCESSFUL_LOGIN, titles[14]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_ERROR_DOWNLOAD, titles[15]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_DATETIME_FORMAT, titles[16]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_LOGIN, titles[17]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_ACCOUNTINFO_ERROR, titles[18]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_INVALID_EMAIL, titles[19]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_PASSWORD_SHORT, titles[20]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_FOLDER_EXISTED, titles[21]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE, titles[22]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_LOGGED_OUT, titles[23]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE, titles[24]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU, titles[25]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN, titles[26]);
		messages.put(MessageId.IDS_GENDLG_OVERWRITE, titles[27]);
		messages.put(MessageId.IDS_MN_WARN, titles[28]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_EXTERN, titles[29]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_INTERNAL, titles[30]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_USER_CANCELED, titles[31]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_UPLOAD_TOO_BIG, titles[32]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED, titles[33]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_ERROR, titles[34]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_UNKNOWN_ERROR, titles[35]);
		messages.put(MessageId.IDS_ANDDLG_FILEDLG_FAILED_TO_CREATEFOLDER, titles[36]);
		// Fallback text that getMessage and showProgress use for any id missing from the map.
		messages.put(MessageId.MSG_DEFAULT, "Undef. String");
		this.title = title;
		// This label is also compared with root display names in buildPathAdapter and refresh to
		// recognise the placeholder root.
		notAccessibleLabel = titles[3];
		internalStorageLabel = getMessage(MessageId.IDS_ANDDLG_FILEDLG_INTERNAL);
		externalStorageLabel = getMessage(MessageId.IDS_ANDDLG_FILEDLG_EXTERN);
		usbLabel = titles[4];
		historyLabel = titles[5];
		this.activity = activity;
		this.container = container;
		this.dialogMode = mode;
		FileChooser.spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.startDir = startDir;
		this.startFile = startFile;
		this.defaultFileName = defaultFileName;
		this.defaultFilterIndex = index;
		this.nameComparator = new NameComparator(this);
		// The adapter is static, so it is cleared first or the previous chooser's filters would
		// stay in the list.
		spinnerAdapter.clear();
		if (categories != null) {
			for (String category : categories) {
				spinnerAdapter.add(category);
			}
			// In save mode for the "prlib" library, a final filter whose text contains "jpg" is
			// removed from the spinner.
			if (dialogMode == FileMode.FILE_SAVE && MainGarleRaClass.APPLIB == "prlib") {
				int n = spinnerAdapter.getCount();
				String lastCategory = spinnerAdapter.getItem(n - 1);
				if (lastCategory.contains("jpg")) {
					spinnerAdapter.remove(spinnerAdapter.getItem(n - 1));
				}
			}
		}
		Vector<String> historyItems = new Vector<String>();
		if (history != null) {
			for (String item : history) {
				historyItems.add(item);
			}
		}
		// Created before initRoots, because initRoots adds it as a root in open mode.
		historyManager = new HistoryDataSource(historyLabel, historyItems, this);
		FileChooser.iconCache.put("dir",
				this.activity.getResources().getDrawable(DrawableIds.folderIcon));
		FileChooser.iconCache.put("file",
				this.activity.getResources().getDrawable(DrawableIds.fileIcon));
		FileChooser.iconCache.put("up",
				this.activity.getResources().getDrawable(DrawableIds.upIcon));
		// Each library registers its document extension icon plus an icon under its library name;
		// getIconForExtension looks the latter up by APPLIB for extensions found among the
		// filters.
		if (MainGarleRaClass.APPLIB.contains("tm")) {
			FileChooser.iconCache
					.put(".tmd",
							this.activity.getResources().getDrawable(
									DrawableIds.tmdIcon));
			FileChooser.iconCache.put("tmlib",
					this.activity.getResources().getDrawable(DrawableIds.tmlibIcon));
		} else if (MainGarleRaClass.APPLIB.contains("pm")) {
			FileChooser.iconCache
					.put(".pmd",
							this.activity.getResources()
									.getDrawable(DrawableIds.pmdIcon));
			FileChooser.iconCache.put("pmlib",
					this.activity.getResources().getDrawable(DrawableIds.pmlibIcon));
		} else if (MainGarleRaClass.APPLIB.contains("pr")) {
			FileChooser.iconCache
					.put(".prd",
							this.activity.getResources()
									.getDrawable(DrawableIds.prdIcon));
			FileChooser.iconCache.put("prlib",
					this.activity.getResources().getDrawable(DrawableIds.prlibIcon));
		} else if (MainGarleRaClass.APPLIB.contains("pv")) {
			FileChooser.iconCache.put(".pdf",
					this.activity.getResources().getDrawable(DrawableIds.tmlibIcon));
		}
		// Sets currentPath from startDir, or from the folder of startFile when that file lies in a
		// cloud root.
		this.initRoots(this.startDir, "", this.startFile);
		if (inflateFrame) {
			this.initViews();
			// On the two-pane layout, the root holding the start path is highlighted.
			if (isTablet) {
				rootList.setSelector(this.activity.getResources().getDrawable(
						DrawableIds.listSelector));
				selectPath(currentPath);
			}
		}
	}

	/**
	 * Uses binary units with integer division, so values are truncated rather than rounded: 1536
	 * gives "1 KB" and 5,000,000 gives 5000000 / 1048576 = "4 MB".
	 */
	private static String formatSize(long size) {
		String text = "";
		if (size < 1024L)
			text = size + " Bytes";
		else if (size < 1048576L) {
			long kbytes = 1024L;
			long toKb = size / kbytes;
			text = toKb + " KB";
		} else if (size < 1073741824L) {
			long megaBytes = 1048576L;
			long toMb = size / megaBytes;
			text = toMb + " MB";
		} else {
			long gigaBytes = 1073741824L;
			long toGb = size / gigaBytes;
			text = toGb + " GB";
		}
		return text;
	}

	public static String formatSizeWithDate(long size, long timestamp) {
		return formatSize(size) + " | "
				+ AppUtils.formatTimestamp(timestamp);
	}

	/**
	 * A null size makes the label start with FileItem.unknownType, which confirmOverwriteOrClose
	 * reads as "not accessible". A null date adds nothing, so two nulls yield just that marker.
	 */
	public static String formatSizeLabel(Long size, Long lastModified) {
		String displaySize = FileItem.unknownType;
		String displayLastModified = "";
		if (size != null) {
			displaySize = FileChooser.formatSize(size.longValue()) + " | ";
		}
		if (lastModified != null) {
			displayLastModified = "" + AppUtils.formatTimestamp(lastModified.longValue());
		}
		String result = displaySize + displayLastModified;
		return result;
	}

	/**
	 * Replaces the text after the last dot, or appends when there is no dot, with the filter's
	 * wildcard extension. For example, "notes.txt" with "Text (*.md)" becomes "notes.md" and
	 * "notes" becomes "notes.md"; a leading dot at offset 0 counts as no dot, so ".rc" becomes
	 * ".rc.md".
	 */
	public static String replaceWildcardExtension(String rawPath, String filter) {
		int dotOffset = rawPath.lastIndexOf(".");
		String resultPath = "";
		if (dotOffset > 0) {
			resultPath = rawPath.substring(0, dotOffset) + "."
					+ FileChooser.extractWildcardExtension(filter);
		} else {
			resultPath = rawPath + "."
					+ FileChooser.extractWildcardExtension(filter);
		}
		return resultPath;
	}

	public static String getMessage(MessageId msg) {
		String localizedText;
		if (FileChooser.messages.containsKey(msg)) {
			localizedText = FileChooser.messages.get(msg);
		} else {
			localizedText = FileChooser.messages.get(MessageId.MSG_DEFAULT);
		}
		return localizedText;
	}

	/**
	 * Rejects a source whose root path equals that of a root already in the list; only local roots
	 * are checked. On rejection nothing is added and null is returned, so callers that cast the
	 * result store null. On success, the icon is registered under the display root so that
	 * buildPathAdapter can find it.
	 */
	private FileSource addRoot(FileSource targetSource, int resId) {
		boolean alreadyListed = false;
		String targetGuid = targetSource.getRootPath();
		for (int c = 0; c < roots.size(); c++) {
			if (roots.elementAt(c).isLocalSource() != true)
				continue;
			if (roots.elementAt(c).getRootPath().equals(targetGuid)) {
				alreadyListed = true;
				break;
			}
		}
		if (alreadyListed == false) {
			roots.add(targetSource);
			iconCache.put(targetSource.getDisplayRoot(), activity.getResources().getDrawable(resId));
		} else {
			targetSource = null;
		}
		return targetSource;
	}

	/**
	 * The history root keeps the order its source supplies; every other root is sorted with
	 * nameComparator.
	 */
	private void sortFiles(Vector<String[]> files) {
		String currentRoot = getRootFor(currentPath).getDisplayRoot();
		if (currentRoot != null && currentRoot.equals(historyManager.getDisplayRoot()) != true) {
			Collections.sort(files, nameComparator);
		}
	}

	/**
	 * The positive button hands the row view to ViewActionListener and the negative button to
	 * NoOpDialogListener; the title combines the caller's title with the action word.
	 */
	static void confirmItemAction(FileChooser chooser, String title, View view) {
		String fileName = ((FileItemView) view).getNameText().toString();
		FileItemView itemView = (FileItemView) view;
		String message = AppUtils.getFormattedString(MessageCodes.itemActionQuestion, fileName);
		AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getAppContext());
		builder.setTitle(title + " " + AppUtils.getAppContext().getString(MessageCodes.itemAction)).
		setIcon(itemView.getItem().getIcon()).
		setMessage(message).
		setPositiveButton(MessageCodes.itemAction, new ViewActionListener(chooser, view)).
		setNegativeButton(MessageCodes.cancel, new NoOpDialogListener(chooser));
		builder.show();
	}

	/**
	 * Long-press "delete": asks for confirmation, then ViewActionListener deletes the row's item
	 * through onActionSelected. On the root list (only the history root offers it there) it asks
	 * to clear the history.
	 */
	final void deleteItem(String title, View view) {
		if (currentPath.length() == 0)
			confirmRootAction(this, title, view);
		else
			confirmItemAction(this, title, view);
	}

	final void renameItem(String title, final View view) { }

	/**
	 * Ids without a text show the default string; when a dialog is already showing, nothing
	 * changes.
	 */
	public static void showProgress(MessageId msg) {
		MessageId id;
		if (FileChooser.messages.containsKey(msg)) {
			id = msg;
		} else {
			id = MessageId.MSG_DEFAULT;
		}
		showProgressDialog(messages.get(id));
	}

	/**
	 * Only paths with a non-empty root segment followed by "/" are forwarded, so a bare root name
	 * does nothing here; the source's open receives the row position minus one.
	 */
	private void passToRoot(String path, int position, String fileName) {
		int splitIndex = path.indexOf("/");
		if (splitIndex > 0) {
			String rootName = path.substring(0, splitIndex);
			FileSource targetRoot = getRootFor(rootName);
			targetRoot.open(path, position - 1, fileName);
		}
	}

	/**
	 * Rebuilds roots from scratch in a fixed order: primary storage, secondary volumes, USB, the
	 * four cloud roots, and history in open mode. It then derives currentPath. prevPath is only
	 * compared with the USB-unmount action, so that the /udisk root is left out while it is being
	 * unmounted.
	 */
	private void initRoots(String starterDir, String prevPath, String prevFile) {
		MainGarleRaClass.updateExternalStorageState();
		roots.clear();
		// The primary shared storage is listed under the internal label; when it is unreadable, a
		// disabled root at "/" is still added, and buildPathAdapter shows it because of that
		// label.
		String internalStorageRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File internalStorageFile = new File(internalStorageRoot);
		if (internalStorageFile.canRead()) {
			LocalFileSource internalSd = new LocalFileSource(
					internalStorageLabel, Environment
							.getExternalStorageDirectory().getAbsolutePath(),
					this);
			addRoot(internalSd, DrawableIds.folderIcon);
		} else {
			LocalFileSource internalSd = new LocalFileSource(
					internalStorageLabel, "/", this);
			internalSd.disable();
			addRoot(internalSd, DrawableIds.folderIcon);
		}
		// Each extra volume other than the primary one gets the next free "<external label> n"
		// name; addRoot drops paths that are already listed.
		Vector<String> extraSdCards = findStorageVolumes();
		if (extraSdCards != null) {
			for (String ssd : extraSdCards) {
				if (ssd.equals(internalStorageFile.getPath()) == false) {
					String extSdCardName = nextRootName();
					LocalFileSource extraSdCard = new LocalFileSource(extSdCardName,
							ssd, this);
					addRoot(extraSdCard, DrawableIds.folderIcon);
				}
			}
		}
		if (MainGarleRaClass.nExtPaths > 0) {
			for (int c = 0; c < MainGarleRaClass.nExtPaths; c++) {
				// strip the trailing '/', e.g. "/mnt/ext_card/"
				int endIx = MainGarleRaClass.extPaths[c].length() - 1;
				String extPathWithEndSlash = MainGarleRaClass.extPaths[c];
				String extPathWithoutEndSlash = extPathWithEndSlash.substring(0,
						endIx);
				if (extPathWithoutEndSlash.equals(internalStorageFile.getPath()) != true) {
					String extSdCardName = nextRootName();
					int ix = extPathWithoutEndSlash.lastIndexOf('/');
					extPathWithoutEndSlash.substring(ix + 1);
					LocalFileSource extraSdCard = new LocalFileSource(extSdCardName,
							extPathWithoutEndSlash, this);
					addRoot(extraSdCard, DrawableIds.folderIcon);
				}
			}
		}
		if (prevPath.equals("android.intent.action.UDISK_UNMOUNTED") != true && new File("/udisk").canRead()) {
				LocalFileSource usbMedia = new LocalFileSource(usbLabel, "/udisk", this);
				addRoot(usbMedia, DrawableIds.folderIcon);
				if (currentPath.equals(starterDir) != true) {
					currentPath = usbMedia.toVirtualPath(starterDir);
				}
		}
		// Unlike the next three roots, the Dropbox field is set even if addRoot rejects it,
		// because the return value is not used.
		this.dropboxRoot = new DropboxSource(this);
		addRoot(dropboxRoot, DrawableIds.folderIcon);
		this.evernoteRoot = (EvernoteSource) addRoot(new EvernoteSource(this),
				DrawableIds.folderIcon);
		this.googleDriveRoot = (GoogleDriveFileSystem) addRoot(
				new GoogleDriveFileSystem(this), DrawableIds.folderIcon);
		this.oneDriveRoot = (OneDriveStorage) addRoot(new OneDriveStorage(this),
				DrawableIds.folderIcon);
		
		if (dialogMode == FileMode.FILE_OPEN) {
			addRoot(historyManager, DrawableIds.folderIcon);
		}
		// resolveParentPath reads the cloud root fields, so it has to run after they are assigned.
		currentPath = resolveParentPath(starterDir, prevFile);
	}

	/**
	 * The positive button triggers ClearHistoryListener; the message is the resource question with
	 * "?" appended.
	 */
	static void confirmRootAction(FileChooser chooser, String title, View view) {
		String question = AppUtils.getResString(MessageCodes.rootActionQuestion);
		FileItemView itemView = (FileItemView) view;
		String message = question + "?";
		AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getAppContext());
		builder.setTitle(title + " " + AppUtils.getAppContext().getString(MessageCodes.rootAction)).
		setIcon(itemView.getItem().getIcon()).
		setMessage(message).
		setPositiveButton(MessageCodes.rootAction, new ClearHistoryListener(chooser)).
		setNegativeButton(MessageCodes.cancel, new NoOpDialogListener(chooser));
		builder.show();
	}

	/**
	 * An exact cache hit wins first, for example ".tmd". Otherwise the leading dot is stripped and
	 * the filters' wildcard extensions are searched with contains, so "txt" or even "xt" matches
	 * "Text (*.txt)". A match gives the icon stored under APPLIB; no match, or a null ext, gives
	 * the generic file icon.
	 */
	public static Drawable getIconForExtension(String ext) {
		boolean knownType = false;
		Drawable icon = FileChooser.iconCache.get(ext);
		if (icon == null) {
			if (ext != null) {
				if (ext.startsWith(".")) {
					ext = ext.substring(1);
				}
				for (int c = 0; c < spinnerAdapter.getCount(); c++) {
					if (extractWildcardExtension(spinnerAdapter.getItem(c)).contains(ext)) {
						knownType = true;
						break;
					}
				}
			}
			if (knownType) {
				icon = FileChooser.iconCache.get(MainGarleRaClass.APPLIB);
			} else {
				icon = FileChooser.iconCache.get("file");
			}
		}
		return icon;
	}

	// maps a local start directory or a cloud file path to the chooser's root-based path
	private String resolveParentPath(String path, String filePath) {
		String resultPath;
		if ((dropboxRoot == null || !filePath.startsWith(dropboxRoot.getDisplayRoot()))
				&& (evernoteRoot == null || !filePath.startsWith(evernoteRoot.getDisplayRoot()))
				&& (oneDriveRoot == null || !filePath.startsWith(oneDriveRoot.getDisplayRoot()))
				&& (googleDriveRoot == null || !filePath.startsWith(googleDriveRoot.getDisplayRoot()))) {
			for (FileSource source : roots) {
				if (source.isLocalSource() && path.startsWith(source.getRootPath())) {
					resultPath = source.getDisplayRoot() + path.substring(source.getRootPath().length());
					if (getRootFor(resultPath) != null) {
						while (resultPath.substring(resultPath.length() - 1).equals("/")) {
							resultPath = resultPath.substring(0, resultPath.length() - 1);
						}
						return resultPath;
					}
				}
			}
			return "";
		}
		resultPath = filePath.substring(0, filePath.lastIndexOf("/"));
		return resultPath;
	}

	/**
	 * Creates a cancelable, non-indeterminate dialog on MainGarleRaClass.thisClass; a second call
	 * while one is shown neither updates the text nor opens another dialog.
	 */
	public static void showProgressDialog(String text) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(MainGarleRaClass.thisClass, "", text, false, true);
		}
	}

	/**
	 * Puts the last path segment into a cache subdirectory numbered 0 to 9999 at random; for
	 * example, "a/b/report.pdf" can become "<cache>/4821/report.pdf". An existing writable
	 * directory is reused. Null is returned when the directory cannot be made, the file already
	 * exists, or an IOException occurs.
	 */
	public static File createCacheFile(String path) {
		String[] parts = path.split("/");
		String fileName = parts[parts.length - 1];
		try {
			int dirNumber = (int) (Math.random() * 10000.0);
			File cacheDir = new File(MainGarleRaClass.thisClass.getCacheDir().getAbsolutePath() + "/" + dirNumber);
			if (!cacheDir.canWrite() && !cacheDir.mkdir()) {
				return null;
			}
			String filePath = cacheDir.getAbsolutePath() + "/" + fileName;
			File cacheFile = new File(filePath);
			if (cacheFile.createNewFile()) {
				return cacheFile;
			}
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Any key not in the cache falls back to the folder icon, which is what root rows and folder
	 * rows get.
	 */
	private static Drawable getIcon(String ext) {
		Drawable icon = FileChooser.iconCache.get(ext);
		if (icon == null) {
			icon = FileChooser.iconCache.get("dir");
		}
		return icon;
	}

	// returns the extension between "*." and ")" of a filter such as "Text (*.txt)"
	private static String extractWildcardExtension(String filter) {
		int start = filter.indexOf("*.") + 2;
		int end = filter.lastIndexOf(")");
		return start > 1 && end > start ? filter.substring(start, end) : "";
	}

	/**
	 * Matches only the first path segment against the root list's names; the adapter's highlight
	 * and selectedIndex are updated only when a row is found.
	 */
	private void selectPath(String path) {
		if (path.length() == 0)
			return;
		String[] subPaths = path.split("\\/");
		String itemName = subPaths[0];
		int selectedIx = ((FileListAdapter) rootList.getAdapter()).indexOfName(itemName);
		rootList.setSelection(selectedIx);
		if (selectedIx >= 0) {
			selectedIndex = selectedIx;
			((FileListAdapter) rootList.getAdapter()).selectedPosition = selectedIndex;
			rootList.invalidateViews();
		}
	}

	/**
	 * On a second call the views already exist, so the password form is only hidden. The first
	 * call inflates the one- or two-pane layout, wires every control and then calls refresh, which
	 * needs fileList, fileNameInput, okButton, deleteButton and pathLabel to be set. Any exception
	 * is reported only as a generic message, and in that case frameState remains unset.
	 */
	final void initViews() {
		try {
			if (passwordForm != null) {
				passwordForm.setVisibility(View.GONE);
			} else {
				LayoutInflater inflater = LayoutInflater.from(activity);
				if (isTablet) {
					inflater.inflate(LayoutIds.fileChooserTwoPane, container); // two pane view
				} else {
					inflater.inflate(LayoutIds.fileChooser, container);
				}
				fileList = (ListView) container.findViewById(ViewIds.fileList);
				fileList.setOnItemClickListener(this);
				fileList.setSelector(activity.getResources().getDrawable(
						DrawableIds.listSelector));

				fileList.setOnItemLongClickListener(new FileItemLongClickListener(this));
				rootList = (ListView) container.findViewById(ViewIds.rootList);
				// Only set up when the inflated layout contains a root list.
				if (rootList != null) {
					FileListAdapter favAdapters = buildPathAdapter();
					rootList.setAdapter(favAdapters);
					rootList.setOnItemLongClickListener(new FileLongClickListener(this));
					rootList.setOnItemClickListener(new FileItemClickListener(this));
				}
				fileNameInput = (EditText) container.findViewById(ViewIds.fileNameInput);
				pathLabel = (TextView) container.findViewById(ViewIds.pathLabel);
				if (dialogMode == FileMode.FILE_SAVE) {
					if (defaultFileName.length() != 0) {
						fileNameInput.setText(defaultFileName);
					}
				}
				passwordForm = (ViewGroup) container.findViewById(ViewIds.passwordForm);
				passwordForm.setVisibility(View.GONE);

				newFolderButton = (ImageButton) container.findViewById(ViewIds.newFolderButton);
				newFolderButton.setOnClickListener(new NewFolderClickListener(this));
				deleteButton = (ImageButton) container.findViewById(ViewIds.deleteButton);
				deleteButton.setOnClickListener(new NoSdCardClickListener(this));

				Button loginButton = (Button) container.findViewById(ViewIds.loginButton);
				loginButton.setOnClickListener(new LoginClickListener(this));
				Button logoutBtn = (Button) container.findViewById(ViewIds.logoutButton);
				// The logout button starts hidden.
				logoutBtn.setVisibility(View.GONE);
				logoutBtn.setOnClickListener(new DropboxLogoutListener(this));

				setTitleText(title);
				if (dialogMode == FileMode.FILE_OPEN) {
					container.findViewById(ViewIds.fileNameRow).setVisibility(View.GONE);
				}
				filterSpinner = (Spinner) container.findViewById(ViewIds.filterSpinner);
				filterSpinner.setAdapter(spinnerAdapter);
				// Open mode preselects the second filter when at least two exist; save mode uses
				// the index passed to the constructor.
				if (dialogMode == FileMode.FILE_OPEN) {
					if (FileChooser.spinnerAdapter.getCount() > 1) {
						filterSpinner.setSelection(1);
					}
				} else if (dialogMode == FileMode.FILE_SAVE) {
					filterSpinner.setSelection(defaultFilterIndex);
				}
				filterSpinner.setOnItemSelectedListener(new FileNameSpinnerListener(this));
				okButton = (Button) container.findViewById(ViewIds.okButton);
				okButton.setOnClickListener(new FileOkClickListener(this));
				refresh();
				frameState = FrameState.MAIN_MANAGERFRAME;
			}
		} catch (Exception e) {
			AppUtils.showMessage("Error init GUI ");
		}

	}

	/**
	 * Lists roots that are accessible, plus the placeholder and internal-storage roots even when
	 * they are not. Each row shows the root's login label as its secondary text. Listing failures
	 * are shown as a message, and whatever rows were added are still returned.
	 */
	private FileListAdapter buildPathAdapter() {
		FileListAdapter favAdapters = new FileListAdapter(
				MainGarleRaClass.thisClass);
		try {
			for (FileSource source : roots) {
				if (source.canAccessRoot() == true
						|| source.getDisplayRoot().equals(notAccessibleLabel)
						|| source.getDisplayRoot().equals(internalStorageLabel)) {
					String label = source.getDisplayRoot();
					String iconExt = source.getLoginLabel();
					FileItem item = new FileItem(label, FileChooser
							.getIcon(label), iconExt, null);
					favAdapters.addItem(item);
				}
			}
		} catch (Exception e) {
			AppUtils.showMessage("Error showing Root");
		}
		return favAdapters;
	}

	/**
	 * Picks the smallest n from 1 upward such that "<external label> n" is not a display root yet;
	 * if 1 and 2 are taken, the result is 3.
	 */
	private String nextRootName() {
		String nextName = null;
		boolean rootNameFound = false;
		int rootCounter = 1;
		while (rootNameFound == false) {
			nextName = externalStorageLabel + " " + rootCounter;
			boolean matchFound = false;
			for (FileSource source : roots) {
				if (source.getDisplayRoot().equals(nextName)) {
					matchFound = true;
					break;
				}
			}
			if (matchFound == false) {
				rootNameFound = true;
			} else {
				rootCounter++;
			}
		}
		return nextName;
	}

	/**
	 * Collects candidate volume paths from three places: the third space-separated field of
	 * "dev_mount" lines in vold.fstab, the second field of "/dev/block/vold" lines in
	 * /proc/mounts, and names under /storage that match the listed patterns, excluding "sdcard0".
	 * Everything after the first ":" in a field is dropped. Entries from the two files must be
	 * readable directories and are not repeated, whereas /storage entries are added without these
	 * checks, so initRoots relies on addRoot to skip repeated paths. A failure while reading a
	 * file only shows a debug toast.
	 */
	private static Vector<String> findStorageVolumes() {
		Vector<String> volumes = new Vector<String>();
		try {
			File fstabfile = new File("/system/etc/vold.fstab");
			if (fstabfile.canRead()) {
				Scanner scanner = new Scanner(fstabfile);
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					if (line.startsWith("dev_mount")) {
						String[] lineElements = line.split(" ");
						String volume = lineElements[2];
						if (volume.contains(":")) {
							volume = volume.substring(0, volume.indexOf(":"));
						}
						File volumeFile = new File(volume);
						if (volumeFile.isDirectory()
								&& volumeFile.canRead()
								&& volumes.contains(volume) != true) {
							volumes.add(volume);
						}
					}
				}
				scanner.close();
			}
		} catch (Exception e) {
			AppUtils
					.showDebugToast("Error in searching for plug & play storage media");
		}
		try {
			File mountFile = new File("/proc/mounts");
			if (mountFile.canRead()) {
				Scanner scanner = new Scanner(mountFile);
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					if (line.startsWith("/dev/block/vold")) {
						String[] lineElements = line.split(" ");
						String volume = lineElements[1];
						if (volume.contains(":")) {
							volume = volume.substring(0, volume.indexOf(":"));
						}
						File volumeFile = new File(volume);
						if (volumeFile.isDirectory()
								&& volumeFile.canRead()
								&& volumes.contains(volume) != true) {
							volumes.add(volume);
						}
					}
				}
				scanner.close();
			}
		} catch (Exception e) {
			AppUtils
					.showDebugToast("Error in searching for plug & play storage media");
		}
		// check the mount points under /storage
		File storageDir = new File("/storage");
		if (storageDir.exists() && storageDir.isDirectory() && storageDir.list() != null) {
			for (String name : storageDir.list()) {
				if ((name.contains("sdcard") || name.contains("Sdcard")
						|| name.contains("ext") || name.contains("SdCard")
						|| name.contains("SDCARD")
						|| name.equalsIgnoreCase("microsd")
						|| name.equalsIgnoreCase("emmc")
						|| name.equalsIgnoreCase("UserData")
						|| name.equalsIgnoreCase("flash")
						|| name.equalsIgnoreCase("LocalDisk")
						|| name.equalsIgnoreCase("sd")
						|| name.equalsIgnoreCase("tflash")
						|| name.equalsIgnoreCase("nand")
						|| name.equalsIgnoreCase("FAT"))
						&& name.equalsIgnoreCase("sdcard0") != true) {
					volumes.add("/storage/" + name);
				}
			}
		}
		return volumes;
	}

	/**
	 * Returns "" instead of null before any row has been clicked.
	 */
	public final String getCurrentItemPath() {
		String currPath = "";
		if (currentItemPath != null) {
			currPath = currentItemPath;
		}
		return currPath;
	}

	/**
	 * Removal-type actions drop the first local root whose path equals the intent's data path.
	 * Mount actions insert a new local root before the first cloud root unless the path is already
	 * listed. Either way, the root list is rebuilt when it exists, while currentPath is left
	 * untouched.
	 */
	public final void onMediaChanged(Intent intent) {
		String lastRoot = intent.getData().getPath();
		String action = intent.getAction();
		if (action.equals("android.intent.action.MEDIA_BAD_REMOVAL")
				|| action.equals("android.intent.action.MEDIA_EJECT")
				|| action.equals("android.intent.action.MEDIA_REMOVED")
				|| action.equals("android.intent.action.MEDIA_SHARED")
				|| action.equals("android.intent.action.MEDIA_UNMOUNTABLE")
				|| action.equals("android.intent.action.MEDIA_UNMOUNTED")
				|| action.equals("android.intent.action.UDISK_REMOVED")
				|| action.equals("android.intent.action.UDISK_UNMOUNTED")) {
			for (FileSource source : roots) {
				if (source.isLocalSource() == true && source.getRootPath().equals(lastRoot)) {
					roots.remove(source);
					break;
				}
			}
		} else if (action.equals("android.intent.action.MEDIA_MOUNTED")
				|| action.equals("android.intent.action.UDISK_MOUNTED")) {
			int ix;
			// ix ends at the first non-local root, or at roots.size() when every root is local; -1
			// marks a path that is already present.
			for (ix = 0; ix < roots.size(); ix++) {
				if (roots.elementAt(ix).isLocalSource() != true)
					break;
				if (roots.elementAt(ix).getRootPath().equals(lastRoot)) {
					ix = -1;
					break;
				}
			}
			if (ix >= 0) {
				LocalFileSource newRoot = new LocalFileSource(
						nextRootName(), lastRoot, this);
				roots.insertElementAt(newRoot, ix);
				iconCache.put(newRoot.getDisplayRoot(), activity.getResources().getDrawable(DrawableIds.folderIcon));
			}
		}
		if (rootList != null) {
			FileListAdapter favAdapters = buildPathAdapter();
			rootList.setAdapter(favAdapters);
		}
	}

	/**
	 * Checks the roots in a fixed order (Evernote, Dropbox, Google Drive, OneDrive) and refreshes
	 * only the first whose name appears in the menu title. Google Drive is matched on the first
	 * five characters of its name. The current view is reloaded in every case.
	 */
	public final void onMenuItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		if (this.evernoteRoot != null && title.contains(this.evernoteRoot.getDisplayRoot())) {
			this.evernoteRoot.refresh();
		} else if (this.dropboxRoot != null && title.contains(this.dropboxRoot.getDisplayRoot())) {
			this.dropboxRoot.refresh();
		} else if (this.googleDriveRoot != null && title.contains(this.googleDriveRoot.getDisplayRoot().substring(0, 5))) {
			this.googleDriveRoot.refresh();
		} else if (this.oneDriveRoot != null && title.contains(this.oneDriveRoot.getDisplayRoot())) {
			this.oneDriveRoot.refresh();
		}
		refresh();
	}

	/**
	 * Builds the row's full virtual path, such as "<root>/docs" plus "/a.txt", or just the name at
	 * root level, and asks the owning source to delete it.
	 */
	public final void onActionSelected(View view) {
		FileSource source = getRootFor(currentPath);
		if (source != null) {
			String fileName = ((FileItemView) view).getNameText().toString();
			String completePath = (currentPath.length() != 0) ? (currentPath + "/" + fileName) : fileName;
			source.delete(view, completePath);
		}
	}

	public final void uploadToGoogleDrive(File f, String remoteDir, String remoteFile) {
		if (googleDriveRoot != null) {
			googleDriveRoot.uploadFile(f, remoteDir, remoteFile);
		}
	}

	public final void setPendingSelection(String namePending) {
		pendingSelection = namePending;
	}

	/**
	 * Positive answers go to LogoutConfirmListener with the given path; the negative answer goes
	 * to LogoutCancelListener.
	 */
	final void confirmLogout(String path, int iconResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getAppContext());
		builder.setTitle(path + " " + AppUtils.getAppContext().getString(MessageCodes.pathAction)).
		setIcon(iconResId).
		setPositiveButton(MessageCodes.pathAction, new LogoutConfirmListener(this, path)).
		setNegativeButton(MessageCodes.cancel, new LogoutCancelListener(this));
		builder.show();
	}

	/**
	 * Compares the target's last segment case-insensitively with the current listing, so
	 * "<root>/docs/Report.TXT" matches "report.txt". A match whose label starts with the unknown
	 * marker is reported as inaccessible and stops there. Any other match stores the pending
	 * arguments and asks whether to overwrite. With no match, the dialog closes right away,
	 * passing the root's extra fields, or three empty strings when no root matches. files must
	 * already be filled by onDirectoryLoaded.
	 */
	protected final void confirmOverwriteOrClose(String source, int offset, String targetName) {
		String fileName = targetName.substring(targetName.lastIndexOf("/") + 1);
		Iterator<String[]> iterator = files.iterator();
		while (iterator.hasNext()) {
			String[] attrs = iterator.next();
			if (attrs[0].equalsIgnoreCase(fileName)) {
				if (attrs[1].startsWith(FileItem.unknownType)) {
					AppUtils.showMessage(getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED) + getMessage(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE));
					return;
				} else {
					this.pendingSource = source;
					this.pendingIndex = offset;
					this.pendingTarget = targetName;
					String rawId = attrs[2];
					AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
					builder.setIcon(android.R.drawable.ic_menu_help)
						.setTitle(getMessage(MessageId.IDS_MN_WARN))
						.setMessage(getMessage(MessageId.IDS_GENDLG_OVERWRITE))
						.setCancelable(false)
						.setPositiveButton(DialogHelper.yesLabel, new ConfirmSelectionListener(this, targetName, rawId))
						.setNegativeButton(DialogHelper.noLabel, new CancelDialogListener(this));
					builder.show();
					return;
				}
			}
		}
		FileSource targetRoot = getRootFor(targetName);
		String[] guids = {"", "", ""};
		if (targetRoot != null) {
			guids = targetRoot.getExtraFields();
		}
		activity.closeFileDialog(source, offset, targetName, guids[0], guids[1], guids[2]);
	}

	/**
	 * Calls the static Dropbox upload; the instance field is only checked for presence.
	 */
	public final void uploadToDropbox(String localPath, File exportFile) {
		if (dropboxRoot != null) {
			DropboxSource.uploadFile(localPath, exportFile);
		}
	}

	/**
	 * The currentPath parameter hides the field of the same name; the root is chosen from the
	 * argument.
	 */
	public final void uploadToRoot(String currentPath, File localFile, Object extra) {
		getRootFor(currentPath).onSelect(localFile, extra);
	}

	/**
	 * Open mode closes with the filter position as offset, and save mode only writes the name into
	 * the input and keeps the dialog open. The direct-load modes close with offset 0; the Evernote
	 * variant does not store selectedResult.
	 */
	public final void finishSelection(String selectedPath, String fileName, String virtualPath) {
		// When no root matches virtualPath, empty GUIDs are passed.
		String[] guids = {"", "", ""};
		if (getRootFor(virtualPath) == null) {
			AppUtils.showDebugToast("Get GUID failed.");
		} else {
			guids = getRootFor(virtualPath).getExtraFields();
		}
		if (dialogMode == FileMode.FILE_OPEN) {
			selectedResult = selectedPath;
			int offset = filterSpinner.getSelectedItemPosition();
			activity.closeFileDialog(selectedPath, offset, virtualPath,
					guids[0], guids[1], guids[2]);
		} else if (dialogMode == FileMode.FILE_SAVE) {
			selectedResult = selectedPath;
			fileNameInput.setText(fileName);
		} else if (dialogMode == FileMode.FILE_LOADDIRECT) {
			selectedResult = selectedPath;
			activity.closeFileDialog(selectedPath, 0, virtualPath,
					guids[0], guids[1], guids[2]);
		} else if (dialogMode == FileMode.FILE_LOADDIRECT_EVERNOTE) {
			activity.closeFileDialog(selectedPath, 0, virtualPath,
					guids[0], guids[1], guids[2]);
		}
	}

	/**
	 * Results arriving after the user has moved to another path, or has returned to the main
	 * frame, are discarded. Filter tokens come from the selected spinner text: parseParenItems
	 * returning 0 shows every file, while a positive count keeps only files whose extension, dot
	 * included, equals a token ignoring case. Folders come first, then files, each group sorted by
	 * sortFiles. At the end, the buttons are enabled according to the source and any pending
	 * selection is scrolled into view.
	 */
	public final void onDirectoryLoaded(DirectoryListing listing) {
		FileListAdapter adapter;
		if (this.currentPath.equals(listing.path) != true) {
			AppUtils.showDebugToast("User canceled the transfer.");
			return;
		}
		if (MainGarleRaClass.thisClass.isInMainFrame() == true) {
			AppUtils.showDebugToast("User canceled the transfer.");
			return;
		}
		String[] filterTokens = null;
		Spinner fileNameSpinner = (Spinner) this.container.findViewById(ViewIds.filterSpinner);
		String selectedName = (String) fileNameSpinner.getSelectedItem();
		int index = DialogHelper.parseParenItems(selectedName);
		if (index > 0) {
			filterTokens = DialogHelper.parsedItems;
		}
		adapter = new FileListAdapter(MainGarleRaClass.thisClass);
		this.folders = listing.getFolders();
		this.files = listing.getFiles();
		upperItemCount = -1;
		// The ".." row leads to the parent and counts as navigation row 0.
		if ((listing.getFolders() == null || listing.getFolders().size() == 0)
				|| listing.getFolders() != null
				&& listing.getFolders().size() > 0
				&& listing.getFolders().firstElement()[0] != "..") {
			FileItem navItem = new FileItem("..", FileChooser
					.getIcon("up"), "", null);
			adapter.addItem(navItem);
			upperItemCount++;
		}
		if (this.folders != null) {
			sortFiles(this.folders);
			Iterator<String[]> iter = this.folders.iterator();
			while (iter.hasNext()) {
				String[] info = iter.next();
				// "LOST.DIR" is hidden and not counted among the navigation rows.
				if (info[0].equals("LOST.DIR") != true) {
					FileItem fileItem = new FileItem(info[0],
							FileChooser.getIcon("dir"), info[1],
							info[2]);
					adapter.addItem(fileItem);
					upperItemCount++;
				}
			}
		}
		if (this.files != null) {
			sortFiles(this.files);
			Iterator<String[]> iter = this.files.iterator();
			while (iter.hasNext()) {
				String[] info = iter.next();
				if (info[0] != null) {
					String fileName = info[0];
					String fileExt = null;
					int extOffset = fileName.lastIndexOf(".");
					if (extOffset >= 0) {
						fileExt = fileName.substring(extOffset);
					}
					if (index == 0) {
						FileItem fileItem = new FileItem(fileName,
								FileChooser.getIconForExtension(fileExt),
								info[1], info[2]);
						adapter.addItem(fileItem);
					} else {
						// While a specific filter is active, files without an extension are not
						// shown.
						if (fileExt == null)
							continue;
						for (String filterToken : filterTokens) {
							if (!fileExt.equalsIgnoreCase(filterToken))
								continue;
							FileItem fileItem = new FileItem(fileName,
									FileChooser.getIconForExtension(fileExt),
									info[1], info[2]);
							adapter.addItem(fileItem);
						}
					}
				}
			}
		}
		// Delete follows isOpenable for the folder; in save mode, the name field and OK button
		// follow isSelectable.
		FileSource parentFileSource = this.getRootFor(currentPath);
		if (parentFileSource != null) {
			boolean openable = parentFileSource.isOpenable(currentPath);
			deleteButton.setEnabled(openable);
			boolean selectable = parentFileSource.isSelectable(currentPath);
			if (dialogMode == FileMode.FILE_SAVE) {
				fileNameInput.setEnabled(selectable);
				okButton.setEnabled(selectable);
			}
		}
		fileList.setAdapter(adapter);
		setCurrentPath(currentPath);
		if (pendingSelection != null) {
			FileListAdapter fileAdapter = (FileListAdapter) fileList
					.getAdapter();
			if (fileAdapter != null) {
				int pendingPosition = fileAdapter.indexOfName(pendingSelection);
				fileList.setSelection(pendingPosition);
				pendingSelection = null;
			}
		}
	}

	/**
	 * The login button reads "<login text> <root name>". passwordRoot is set even when no form
	 * exists, and createFolder depends on it.
	 */
	public final void showPasswordForm(FileSource source) {
		if (passwordForm != null) {
			Button button;
			button = (Button) passwordForm.findViewById(ViewIds.loginButton);
			button.setText(
					FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGIN)
							+ " " + source.getDisplayRoot());
			passwordForm.setVisibility(View.VISIBLE);
			frameState = FrameState.PASSWORDFORM;
		}
		passwordRoot = source;
	}

	/**
	 * On success the folder is reloaded; on failure the row's name is shown with the failure text,
	 * such as "a.txt <failed>".
	 */
	public final void onDeleteResult(boolean ok, View view) {
		if (ok) {
			refresh();
		} else {
			String message = "";
			FileItemView itemView = (FileItemView) view;
			FileItem fileItem = itemView.getItem();
			message = fileItem.getName() + " ";
			AppUtils.showMessage(message + AppUtils.getResString(MessageCodes.actionFailed));
		}
	}

	public final void hidePasswordForm() {
		if (passwordForm != null) {
			passwordForm.setVisibility(View.GONE);
		}
		frameState = FrameState.MAIN_MANAGERFRAME;
	}

	/**
	 * From API 11 the title goes to the action bar; earlier releases use the layout's title view.
	 * A null text or a missing view leaves the title unchanged.
	 */
	public final void setTitleText(String text) {
		if (text != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ActionBar bar = MainGarleRaClass.thisClass.getActionBar();
				if (bar != null) {
					bar.setTitle(text);
				}
			} else {
				TextView textView = (TextView) container
						.findViewById(ViewIds.titleText);
				if (textView != null) {
					textView.setText(text);
				}
			}
		}
	}

	/**
	 * Requires evernoteRoot to be set. It uses the credentials from setUploadCredentials and the
	 * last clicked row's path.
	 */
	public final void uploadToEvernote(String remotePath, File cacheFile) {
		EvernoteSyncTask task = new EvernoteSyncTask(this.evernoteRoot, this.evernoteRoot.getSession(), SyncRequest.UPLOAD,
				getCurrentItemPath());
		task.setCredentials(this.uploadKey, this.uploadSecret);
		task.setUploadTarget(remotePath, cacheFile.getAbsolutePath());
		task.execute();
	}

	/**
	 * The name is checked against the current listing with exact case; a clash shows a warning and
	 * returns false. Otherwise creation is delegated to passwordRoot, which therefore must already
	 * hold a source.
	 */
	public final boolean createFolder(String parentPath, String newFolderName) {
		boolean folderCreated = false;
		if (isDuplicateName(newFolderName) == true) {
			AlertDialog.Builder b = new AlertDialog.Builder(MainGarleRaClass.thisClass);
			b.setIcon(android.R.drawable.ic_menu_help)
					.setTitle(getMessage(MessageId.IDS_MN_WARN))
					.setMessage(getMessage(MessageId.IDS_ANDDLG_FILEDLG_FOLDER_EXISTED))
					.setCancelable(false)
					.setNegativeButton(DialogHelper.negativeLabel,
							new DismissDialogListener(this));
			b.show();
		} else {
			folderCreated = passwordRoot.createFolder(parentPath, newFolderName);
		}
		return folderCreated;
	}

	/**
	 * Needs the views inflated, because pathLabel is written at once.
	 */
	public final void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
		String pathText = this.currentPath;
		this.pathLabel.setText(pathText);
	}

	/**
	 * Opens the file by its virtual path under the Dropbox root at position 0; only the file name
	 * is taken from localPath.
	 */
	public final void openDropboxFile(String remotePath, String localPath) {
		if (dropboxRoot != null) {
			File localFile = new File(localPath);
			dropboxRoot.open(dropboxRoot.getDisplayRoot() + remotePath, 0, localFile.getName());
		} else {
			AppUtils.showDebugToast("not support dropbox.");
		}
	}

	public final boolean hidePasswordFormIfVisible() {
		boolean hidden;
		// Returns whether a visible form was hidden; a chooser without views has no form shown.
		if (passwordForm != null && passwordForm.getVisibility() == View.VISIBLE) {
			hidePasswordForm();
			hidden = true;
		} else {
			hidden = false;
		}
		return hidden;
	}

	/**
	 * Points the Evernote root at the note's folder before the reopen task runs, with the remote
	 * id passed as the task's extra.
	 */
	public final void reopenFromEvernote(String remotePath, String remoteId) {
		if (this.evernoteRoot != null) {
			EvernoteSource source = this.evernoteRoot;
			source.setCurrentPath(source.getDisplayRoot()
					+ remotePath);
			EvernoteSyncTask task = new EvernoteSyncTask(this.evernoteRoot, this.evernoteRoot.getSession(), SyncRequest.REOPEN,
					getCurrentItemPath());
			task.setNotePath(remotePath);
			task.setExtra(remoteId);
			task.execute();
		}
	}

	/**
	 * localPath only supplies the name of a temporary file that receives the download. If that
	 * file cannot be created, the dialog closes with null results.
	 */
	public final void downloadFromGoogle(String fileId, String localPath) {
		if (googleDriveRoot != null) {
			File targetFile = new File(localPath);
			try {
				File tempFile = AppUtils.createTempFile(targetFile.getName());
				googleDriveRoot.prepareDownload(fileId);
				RequestTask task = new RequestTask(googleDriveRoot, Operation.DOWNLOAD_NOID, fileId, tempFile.getAbsolutePath(),"");
				task.execute();
			} catch (IOException e) {
				activity.closeFileDialog(null, 0, null, null, null, null);
			}
		}
	}

	/**
	 * In save mode the typed name is resolved against the current folder's root. For example,
	 * "notes" with filter tokens [".txt"] becomes the real path plus ".txt". A name containing
	 * "/", a missing input view, or an unknown root all give null.
	 */
	public final String getResultPath() {
		String selectedPath = null;
		if (dialogMode == FileMode.FILE_OPEN) {
			selectedPath = selectedResult;
		} else if (dialogMode == FileMode.FILE_SAVE) {
			EditText editText = (EditText) container
					.findViewById(ViewIds.fileNameInput);
			if (editText != null) {
				FileSource source = getRootFor(currentPath);
				if (source != null) {
					String fileName = "" + editText.getText();
					if (fileName.contains("/") != true) {
						String realPath = source.toRealPath(this.currentPath
								+ "/" + fileName);
						// A typed name without a dot gets the selected filter's first extension;
						// with an all-files filter the result stays null.
						if (fileName.contains(".") != true) {
							Spinner fileNameSpinner = (Spinner) container
									.findViewById(ViewIds.filterSpinner);
							String selectedName = (String) fileNameSpinner
									.getSelectedItem();
							int index = DialogHelper.parseParenItems(selectedName);
							if (index >= 1) {
								selectedPath = realPath
										+ DialogHelper.parsedItems[0];
							}
						} else {
							selectedPath = realPath;
						}
					}
				}
			}
		} else if (dialogMode == FileMode.FILE_LOADDIRECT) {
			selectedPath = selectedResult;
		}
		return selectedPath;
	}

	public final void openPath(String pathName) {
		currentPath = pathName;
		refresh();
	}

	/**
	 * Has an effect only on the two-pane layout: it rebuilds the root list and re-highlights the
	 * current root.
	 */
	public final void refreshList() {
		if (isTablet) {
			FileListAdapter favAdapters = buildPathAdapter();
			rootList.setAdapter(favAdapters);
			selectPath(currentPath);
		}
	}

	/**
	 * At root level, input, OK and delete are disabled and the roots are listed, into rootList on
	 * two panes or into fileList otherwise. Every root row counts as navigation. Inside a root, an
	 * accessible source is asked to list the path, and in the code shown the file list is only
	 * filled in onDirectoryLoaded.
	 */
	public final void refresh() {
		fileList.setAdapter(null);
		String uniPath = currentPath;
		if (uniPath.length() == 0) {
			fileNameInput.setEnabled(false);
			okButton.setEnabled(false);
			deleteButton.setEnabled(false);
			upperItemCount = 0;
			FileListAdapter favAdapters = buildPathAdapter();
			this.upperItemCount = favAdapters.getCount();
			if (isTablet) {
				rootList.setAdapter(favAdapters);
				fileList.setAdapter(null);
			} else {
				fileList.setAdapter(favAdapters);
			}
			setCurrentPath(currentPath);
		} else {
			FileSource source = getRootFor(uniPath);
			if (source != null) {
				boolean selected = source.canAccessRoot();
				if (selected == true) {
					fileNameInput.setEnabled(true);
					okButton.setEnabled(true);
					deleteButton.setEnabled(true);
					source.listDirectory(uniPath);
					return;
				} else if (!source.getDisplayRoot().equals(notAccessibleLabel)) {
					roots.remove(source);
				} else {
					AppUtils.showMessage(getMessage(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB));
				}
			}
			resetToRoot();
		}
	}

	public final void setFileName(String fileName) {
		fileNameInput.setText(fileName);
	}

	public final void setUploadCredentials(String key, String secret) {
		uploadKey = key;
		uploadSecret = secret;
	}

	/**
	 * Compares the segment before the first "/" with each display root, for example "Card/a/b" →
	 * "Card". A path without "/", or one starting with "/", is compared whole. Returns null when
	 * nothing matches.
	 */
	public final FileSource getRootFor(String path) {
		String rootPathName = path;
		int delimiter = rootPathName.indexOf("/");
		if (delimiter > 0) {
			rootPathName = rootPathName.substring(0, delimiter);
		}
		FileSource source = null;
		for (int i = 0; i < roots.size(); i++) {
			source = roots.elementAt(i);
			String rootName = source.getDisplayRoot();
			if (rootName.equals(rootPathName))
				break;
			source = null;
		}
		return source;
	}

	public final void openDropbox() {
		if (this.dropboxRoot != null) {
			openPath(this.dropboxRoot.getDisplayRoot());
		}
	}

	public final void openEvernote() {
		if (this.evernoteRoot != null) {
			openPath(this.evernoteRoot.getDisplayRoot());
		}
	}

	public final void openOneDrive() {
		if (this.oneDriveRoot != null) {
			openPath(this.oneDriveRoot.getDisplayRoot());
		}
	}

	public final void resetToRoot() {
		currentPath = "";
		refresh();
	}

	/**
	 * Exact-case check of the name against both files and folders of the last listing, so both
	 * must already be filled.
	 */
	public final boolean isDuplicateName(String fileName) {
		Iterator<String[]> iter = this.files.iterator();
		while (iter.hasNext()) {
			String[] info = iter.next();
			String name = info[0];
			if (name.equals(fileName) == true)
				return true;
		}
		iter = this.folders.iterator();
		while (iter.hasNext()) {
			String[] info = iter.next();
			String name = info[0];
			if (name.equals(fileName) == true)
				return true;
		}
		return false;
	}

	public final FileMode getDialogMode() {
		return this.dialogMode;
	}

	/**
	 * The root must exist; getRootFor returns null for unknown names.
	 */
	public final void logoutRoot(String rootName) {
		FileSource source = getRootFor(rootName);
		source.logout();
		return;
	}

	public final DropboxSource getDropboxRoot() {
		return this.dropboxRoot;
	}

	public final EvernoteSource getEvernoteRoot() {
		return this.evernoteRoot;
	}

	public final GoogleDriveFileSystem getGoogleRoot() {
		return this.googleDriveRoot;
	}

	public final OneDriveStorage getOneDriveRoot() {
		return this.oneDriveRoot;
	}

	/**
	 * ".." removes the last segment ("Card/docs" → "Card", "Card" → ""), a click at root level
	 * uses the name itself, and a click anywhere else appends the name. For a navigation row, a
	 * cloud root that is not logged in (Dropbox: empty user key) is refreshed instead of opened.
	 * For a file row, open and save modes hand the path to passToRoot, and the other modes do
	 * nothing.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		String fileName = ((FileItemView) view).getNameText().toString();
		FileItem fileItem = ((FileItemView) view).getItem();
		previousItemPath = currentItemPath;
		currentItemPath = (String) fileItem.getTag();
		String newPath;
		if (fileName.equals("..")) {
			int seperatorOffset = currentPath.lastIndexOf("/");
			if (seperatorOffset == -1) {
				newPath = "";
			} else {
				newPath = currentPath.substring(0, seperatorOffset);
			}
		} else if (currentPath.length() == 0) {
			newPath = fileName;
		} else {
			newPath = currentPath + "/" + fileName;
		}
		if (position <= upperItemCount) {
			if (dropboxRoot != null && newPath.equals(dropboxRoot.getDisplayRoot())
					&& MainGarleRaClass.mDropboxUkey.length() <= 0) {
				this.dropboxRoot.refresh();
			} else if (evernoteRoot != null && newPath.equals(evernoteRoot.getDisplayRoot())
					&& evernoteRoot.isLoggedIn() != true) {
				this.evernoteRoot.refresh();
			} else if (googleDriveRoot != null && newPath.equals(googleDriveRoot.getDisplayRoot())
					&& googleDriveRoot.isLoggedIn() != true) {
				this.googleDriveRoot.refresh();
			} else if (oneDriveRoot != null && newPath.equals(oneDriveRoot.getDisplayRoot())
					&& this.oneDriveRoot.isLoggedIn() != true) {
				this.oneDriveRoot.refresh();
			} else {
				openPath(newPath);
			}
		} else {
			if (dialogMode == FileMode.FILE_OPEN) {
				passToRoot(newPath, position, fileName);
			} else if (dialogMode == FileMode.FILE_SAVE) {
				passToRoot(newPath, position, fileName);
			}
		}
	}

	public final void goBack() {
		// Only the first cloud root that can go back handles it. oneDriveRoot is not consulted.
		if (this.dropboxRoot != null && this.dropboxRoot.isAuthStarted()) {
			this.dropboxRoot.finishLogin();
		} else if (this.evernoteRoot != null && this.evernoteRoot.isAuthStarted()) {
			this.evernoteRoot.finishLogin();
		} else if (this.googleDriveRoot != null && this.googleDriveRoot.canGoBack()) {
			this.googleDriveRoot.goBack();
		}
	}
}
