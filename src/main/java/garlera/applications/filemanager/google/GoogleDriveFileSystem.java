/*
 * Browses and changes a Google Drive account for the file chooser: listing, downloading,
 * uploading, deleting and creating folders. Each action starts a RequestTask, and the
 * package-level methods showEntries, onDownloaded, onUploaded, onDeleted and onFailure take an
 * outcome, update currentFolderId and selectedFileId, and hand it to the host chooser. Virtual
 * paths become Drive ids by looking up one name per folder level, with folder ids cached in
 * folderIds. Sign-in stores a token, and getService builds a new Drive client whenever that token
 * differs from the one its current client was built with.
 */
package garlera.applications.filemanager.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.view.View;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DrawableIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.MessageCodes;
import garlera.applications.filemanager.DirectoryListing;
import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.FileItemView;
import garlera.applications.filemanager.FileMode;
import garlera.applications.filemanager.FileSource;
import garlera.applications.filemanager.HistoryDataSource;
import garlera.applications.filemanager.MessageId;
import garlera.applications.filemanager.StringList;

/**
 * Google Drive source, through Google's Drive v3 client. Virtual paths begin with "Google Drive";
 * rows are [name, description, item id]. The access token is MainGarleRaClass.mGoogleAccessToken,
 * got at sign-in from the device's Google account. The service root URL is the system property
 * ROOT_URL_PROPERTY, Google's own by default.
 */
public final class GoogleDriveFileSystem implements FileSource {
	/**
	 * Read only when the client is rebuilt, so a change takes effect at the next token change.
	 */
	public static final String ROOT_URL_PROPERTY = "garlera.googledrive.rootUrl";
	/**
	 * Added to findChild's query when a folder is wanted, so a file with the same name is not
	 * matched.
	 */
	static final String FOLDER_MIME = "application/vnd.google-apps.folder";
	private static final String ROOT_NAME = "Google Drive";
	private static final String ACCOUNT_TYPE = "com.google";
	/**
	 * Token type asked of AccountManager; it requests full Drive access for the account.
	 */
	private static final String TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/drive";

	private final FileChooser host;
	/** Virtual folder path to folder id, filled by listings and path walks. */
	private final Map<String, String> folderIds = new HashMap<String, String>();
	/**
	 * "root" is the id the Drive API accepts for the account's top folder; it is also what
	 * resolveFolder returns for the root path.
	 */
	private String currentFolderId = "root";
	/**
	 * Empty means no file chosen; prepareDownload resets it and onDownloaded or onUploaded set it.
	 */
	private String selectedFileId = "";
	private View actionView;
	/**
	 * True from the moment refresh asks for a token until the callback or finishLogin ends the
	 * sign-in.
	 */
	private boolean loginPending;
	private Drive service;
	private String serviceToken;

	public GoogleDriveFileSystem(FileChooser host) {
		this.host = host;
	}

	/** The Drive client for the current token, rebuilt when the token changes. */
	synchronized Drive getService() {
		String token = MainGarleRaClass.mGoogleAccessToken;
		// A new sign-in or a logout changes the token, so the next call builds a fresh client
		// instead of one sending the old header.
		if (service == null || !token.equals(serviceToken)) {
			// Captured once, so every request from this client carries the same Authorization
			// header.
			final String bearer = "Bearer " + token;
			service = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), new HttpRequestInitializer() {
				@Override
				public void initialize(HttpRequest request) {
					request.getHeaders().setAuthorization(bearer);
				}
			}).setRootUrl(System.getProperty(ROOT_URL_PROPERTY, Drive.DEFAULT_ROOT_URL)).setApplicationName("Presentations").build();
			serviceToken = token;
		}
		return service;
	}

	/**
	 * Backslashes are doubled before quotes are escaped; for O'Neil this gives O\'Neil, whereas
	 * escaping the quote first would have its new backslash doubled too, ending the query string
	 * early.
	 */
	static String quote(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}

	private static boolean isPath(String target) {
		// "Google Drive" and "Google Drive/x" count as paths; "Google Drives" does not and is
		// taken as an id.
		return target.equals(ROOT_NAME) || target.startsWith(ROOT_NAME + "/");
	}

	/** Folder id of an id, a "Google Drive/..." path (walked by name) or "" (the root). */
	String resolveFolder(Drive drive, String target) throws IOException {
		if (target == null || target.length() == 0 || target.equals(ROOT_NAME)) {
			return "root";
		}
		// Anything that is not a path is taken to be an id already and returned unchanged.
		if (!isPath(target)) {
			return target;
		}
		// Only the map access is locked; the Drive lookups below run outside the lock.
		synchronized (folderIds) {
			if (folderIds.containsKey(target)) {
				return folderIds.get(target);
			}
		}
		// For "Google Drive/A/B", the parent "Google Drive/A" is resolved first (itself from
		// "root"), then folder B is looked up in it, one list request per uncached level.
		int slash = target.lastIndexOf('/');
		String id = findChild(drive, resolveFolder(drive, target.substring(0, slash)), target.substring(slash + 1), true);
		synchronized (folderIds) {
			folderIds.put(target, id);
		}
		return id;
	}

	/** Item id of an id or of a "Google Drive/..." path. */
	String resolveItem(Drive drive, String target) throws IOException {
		if (!isPath(target) || target.equals(ROOT_NAME)) {
			return resolveFolder(drive, target);
		}
		int slash = target.lastIndexOf('/');
		// The last segment is looked up without the folder filter, so it may be a file or a
		// folder.
		return findChild(drive, resolveFolder(drive, target.substring(0, slash)), target.substring(slash + 1), false);
	}

	private static String findChild(Drive drive, String parentId, String name, boolean folder) throws IOException {
		// Both the name and the parent id are quoted, and items in the trash are skipped.
		String query = "name = '" + quote(name) + "' and '" + quote(parentId) + "' in parents and trashed = false";
		if (folder) {
			query += " and mimeType = '" + FOLDER_MIME + "'";
		}
		// Only one id is fetched, so with two items of the same name in a folder, whichever the
		// service returns first is used.
		FileList found = drive.files().list().setQ(query).setFields("files(id)").setPageSize(1).execute();
		if (found.getFiles() == null || found.getFiles().isEmpty()) {
			// FileNotFoundException is an IOException, so it reaches callers through the declared
			// throws.
			throw new FileNotFoundException(name);
		}
		return found.getFiles().get(0).getId();
	}

	/** The "Google Drive/..." path of a folder id, walked up its parents (the root folder has none). */
	String folderPath(Drive drive, String folderId) throws IOException {
		// One request per level, recursing until an item with no parents; a folder B under A under
		// the top gives "Google Drive/A/B".
		com.google.api.services.drive.model.File folder = drive.files().get(folderId).setFields("name, parents").execute();
		if (folder.getParents() == null || folder.getParents().isEmpty()) {
			return ROOT_NAME;
		}
		return folderPath(drive, folder.getParents().get(0)) + "/" + folder.getName();
	}

	final void showEntries(String path, String folderId, Vector<String[]> folders, Vector<String[]> files) {
		currentFolderId = folderId;
		synchronized (folderIds) {
			// Each subfolder's id (row[2]) is cached under path/name, so opening it next needs no
			// name lookup.
			folderIds.put(path, folderId);
			for (String[] row : folders) {
				folderIds.put(path + "/" + row[0], row[2]);
			}
		}
		host.onDirectoryLoaded(new DirectoryListing(folders, files, this, path));
	}

	final void onDownloaded(String fileId, String name, String folderId, String localPath, String virtualPath) {
		currentFolderId = folderId;
		selectedFileId = fileId;
		host.finishSelection(localPath, name, virtualPath);
	}

	final void onUploaded(String folderId, String fileId) {
		currentFolderId = folderId;
		selectedFileId = fileId;
		MainGarleRaClass.thisClass.closeFileDialog("xxx", 0, "xxx", folderId, fileId, "");
	}

	final void onDeleted() {
		host.onDeleteResult(true, actionView);
	}

	final void onFailure(Operation operation, String message) {
		String text = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
		AppUtils.showMessage(message != null ? text + "\n" + message : text);
		// Upload and download-without-id failures close the file dialog, a delete failure is
		// reported to the host, a list failure returns to the root; any other operation only shows
		// the message.
		if (operation == Operation.UPLOAD || operation == Operation.DOWNLOAD_NOID) {
			MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
		} else if (operation == Operation.DELETE) {
			host.onDeleteResult(false, actionView);
		} else if (operation == Operation.LIST) {
			host.resetToRoot();
		}
	}

	/** Uploads f into the folder remoteDir (id or path, "" for the root), or over the file id remoteFile when given. */
	public final void uploadFile(File f, String remoteDir, String remoteFile) {
		new RequestTask(this, Operation.UPLOAD, remoteFile, f.getAbsolutePath(), remoteDir).execute(new Integer[0]);
	}

	/** Forgets the file chosen before; the download that follows records the new one. */
	public final void prepareDownload(String fileId) {
		selectedFileId = "";
	}

	/** Result fields for saving over an existing file: folder id, file id, "". */
	public final String[] buildExtraFields(String targetName, String rawId) {
		// A null rawId gives an empty file id.
		return new String[] {currentFolderId, rawId != null ? rawId : "", ""};
	}

	public final boolean canGoBack() {
		// True only while a sign-in is waiting and a token is already present, as when refresh is
		// started over an existing sign-in.
		return loginPending && isLoggedIn();
	}

	public final void goBack() {
		finishLogin();
	}

	private void finishLogin() {
		loginPending = false;
		if (isLoggedIn()) {
			// A pending authRequired flag is consumed instead of opening the root; either way the
			// list is refreshed.
			if (HistoryDataSource.authRequired) {
				HistoryDataSource.authRequired = false;
			} else {
				host.openPath(ROOT_NAME);
			}
		}
		host.refreshList();
	}

	@Override
	public final String getLoginLabel() {
		return isLoggedIn() ? FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN) : FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU);
	}

	/** Folder id, file id (of the file last opened or saved over), "". */
	@Override
	public final String[] getExtraFields() {
		return new String[] {currentFolderId, selectedFileId, ""};
	}

	@Override
	public final boolean isLocalSource() {
		return false;
	}

	@Override
	public final boolean isRemote() {
		return true;
	}

	@Override
	public final int getIconResId() {
		return DrawableIds.sourceIcon;
	}

	@Override
	public final void delete(View view, String path) {
		actionView = view;
		// The row's tag holds the item id; when it is null or empty the path is sent, which
		// resolveItem also accepts.
		String id = (String) ((FileItemView) view).getItem().getTag();
		new RequestTask(this, Operation.DELETE, id != null && id.length() > 0 ? id : path, null, "").execute(new Integer[0]);
	}

	/** Uploads the file into the folder named by the second entry of a StringList, else the current folder. */
	@Override
	public final void onSelect(File localFile, Object source) {
		String folder = currentFolderId;
		// A StringList with an empty or missing second entry falls back to the current folder.
		if (source instanceof StringList && ((StringList) source).size() > 1 && ((StringList) source).getString(1).length() > 0) {
			folder = ((StringList) source).getString(1);
		}
		uploadFile(localFile, folder, "");
	}

	@Override
	public final void open(String pathName, int mode, String fileName) {
		FileMode dialogMode = host.getDialogMode();
		// Saving needs no download: the chosen item is kept as the file to overwrite and its name
		// goes into the name field.
		if (dialogMode == FileMode.FILE_SAVE || dialogMode == FileMode.FILE_SAVEDIRECT) {
			selectedFileId = host.getCurrentItemPath();
			host.setFileName(fileName);
			return;
		}
		try {
			File local = AppUtils.createTempFile(fileName);
			// A null file and an IOException both end with the same cache message and no request.
			if (local == null) {
				AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE));
				return;
			}
			new RequestTask(this, Operation.DOWNLOAD, host.getCurrentItemPath(), local.getAbsolutePath(), pathName).execute(new Integer[0]);
		} catch (IOException e) {
			AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE));
		}
	}

	@Override
	public final boolean createFolder(String path, String fileName) {
		// Runs on the same serial executor as the listing that follows, so the new folder is listed.
		new RequestTask(this, Operation.CREATE_FOLDER, path, null, fileName).execute(new Integer[0]);
		return true;
	}

	@Override
	public final String getDisplayRoot() {
		return ROOT_NAME;
	}

	@Override
	public final String toRealPath(String virtualPath) {
		return virtualPath;
	}

	@Override
	public final String getRootPath() {
		return "root";
	}

	@Override
	public final void listDirectory(String path) {
		// Without a token no request is made; the chooser goes back to the root.
		if (!isLoggedIn()) {
			host.resetToRoot();
			return;
		}
		new RequestTask(this, Operation.LIST, path, null, "").execute(new Integer[0]);
	}

	@Override
	public final boolean canAccessRoot() {
		return true;
	}

	@Override
	public final boolean isSelectable(String pathName) {
		return true;
	}

	@Override
	public final boolean isOpenable(String pathName) {
		return true;
	}

	@Override
	public final void logout() {
		if (isLoggedIn()) {
			// Invalidating the token keeps AccountManager from handing back the same cached token
			// at the next sign-in; cached folder ids are dropped with it.
			AccountManager.get(MainGarleRaClass.thisClass).invalidateAuthToken(ACCOUNT_TYPE, MainGarleRaClass.mGoogleAccessToken);
			MainGarleRaClass.mGoogleAccessToken = "";
			MainGarleRaClass.mGoogleRefreshToken = "";
			synchronized (folderIds) {
				folderIds.clear();
			}
			host.resetToRoot();
			host.refreshList();
		}
	}

	/** Signs in: asks the device's first Google account for a Drive token. */
	@Override
	public final void refresh() {
		// The network check comes first, so offline sign-in shows a message and leaves
		// loginPending unchanged.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showMessageById(MessageCodes.noConnection);
			return;
		}
		AccountManager accounts = AccountManager.get(MainGarleRaClass.thisClass);
		// Only the first Google account on the device is used.
		Account[] google = accounts.getAccountsByType(ACCOUNT_TYPE);
		if (google.length == 0) {
			AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU));
			return;
		}
		loginPending = true;
		// Passing the activity lets AccountManager show its own prompt; with a null handler the
		// callback runs on the main thread.
		accounts.getAuthToken(google[0], TOKEN_TYPE, null, MainGarleRaClass.thisClass, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				String token = null;
				try {
					// getResult throws on cancel or error; the message is shown and token stays
					// null.
					token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
				} catch (Exception e) {
					AppUtils.showMessage(e.getMessage());
				}
				// An empty token counts as failure, same as null.
				if (token != null && token.length() > 0) {
					MainGarleRaClass.mGoogleAccessToken = token;
					finishLogin();
				} else {
					loginPending = false;
				}
			}
		}, null);
	}

	@Override
	public final boolean isLoggedIn() {
		// Null or empty means signed out; logout stores an empty string.
		return MainGarleRaClass.mGoogleAccessToken != null && MainGarleRaClass.mGoogleAccessToken.length() > 0;
	}
}
