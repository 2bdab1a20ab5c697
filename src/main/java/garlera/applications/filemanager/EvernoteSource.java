/*
 * Presents an Evernote account as a three-level tree: the root label lists notebooks,
 * "Evernote/<notebook>" lists a notebook's notes, and deeper paths list a note's resources. Each
 * operation builds an EvernoteSyncTask with a SyncRequest and usually the id of the chooser's
 * current item. The public methods showEntries, setIds, onOperationDone and reportResult carry
 * results back to the chooser and the stored ids. One static session, created lazily by getSession
 * and rebuilt by finishLogin, is shared by all instances. Login runs in a webview activity started
 * by refresh.
 */
package garlera.applications.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evernote.client.oauth.android.OAuthEvernoteWebviewActivity;
import com.evernote.client.oauth.android.b;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.CloudService;
import garlera.applications.allmakers.DrawableIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.MessageCodes;

public final class EvernoteSource implements FileSource {
	public static String rootLabel = "Evernote";
	/**
	 * The latest notebook, note and resource ids. setIds updates them, and getExtraFields hands
	 * the last three to the chooser.
	 */
	private String notebookId;
	private String noteId;
	private String resourceId;
	private String resourceHash;
    /**
     * The view passed to delete, kept so reportResult can tell the host which entry the result
     * belongs to.
     */
    private View anchorView = null;
    private boolean loginPending;
    private static b evernoteSession;
	private String currentPath;
	private String listingPath;
	private FileChooser host;
    private static HashMap<String, String> attributes = new HashMap<String, String>();

    EvernoteSource (FileChooser host) {
		this.host = host;
	}
	
	/**
	 * Stores four values in the order token, user id, login, password; logout writes the same four
	 * slots.
	 */
	public static void saveLogin(String login, String pass, String token, String uid) {
		StringList oauthKeys = new StringList();
		oauthKeys.add(token);
		oauthKeys.add(uid);
		oauthKeys.add(login);
		oauthKeys.add(pass);
        MainGarleRaClass.writeLoginInfo(CloudService.EVERNOTE, oauthKeys);
	}

	/**
	 * With a stored auth token, the session is built from the four saved Evernote values;
	 * otherwise it has only the app info and needs the login flow. Both cases use the storage
	 * directory from EvernoteSyncTask.
	 */
	private void initSession() {
        com.evernote.client.a.a_2 appInfo = new com.evernote.client.a.a_2(EvernoteSyncTask.consumerKey, EvernoteSyncTask.consumerSecret, "www.evernote.com", "TextMaker", "1.0.0");

        if (isLoggedIn()) {
			com.evernote.client.oauth.android.a_2 evernoteAuth = new com.evernote.client.oauth.android.a_2(MainGarleRaClass.mEvernoteAuthToken, MainGarleRaClass.mEvernoteNoteStoreUrl, MainGarleRaClass.mEvernoteWebApiUrlPrefix, MainGarleRaClass.mEvernoteUserId);
            evernoteSession = new b(appInfo, evernoteAuth, EvernoteSyncTask.getStorageDir());
		} else {
			evernoteSession = new b(appInfo, EvernoteSyncTask.getStorageDir());
		}

	}
	
	public final b getSession() {
		if (evernoteSession == null) {
			initSession();
		}
		return evernoteSession;
	}

	@Override
	public final void delete(View view, String path) {
		anchorView = view;
		EvernoteSyncTask deleteTask = EvernoteSyncTask.createDeleteTask(this, getSession(), view, path);
		deleteTask.execute();
		
	}

	@Override
	public final void onSelect(File localFile, Object source) {

	}
	
	/**
	 * Takes the last segment as the name, so "Evernote/Book/Note" gives "Note", and passes the
	 * currentPath recorded by the last open.
	 */
	public final void saveTo(String path) {
		int index = path.lastIndexOf('/');
		host.finishSelection(path, path.substring(index + 1), currentPath);
	}

	@Override
	public final void open(String path, int mode, String fileName) {
		currentPath = path;

		// The current item path decides the case: a value containing '/' is reopened as a note
		// path, and any other value is taken as a resource id.
		String pathName = host.getCurrentItemPath();
		if (pathName.contains("/")) {
            EvernoteSyncTask task = new EvernoteSyncTask(this, getSession(), SyncRequest.REOPEN, pathName);
			task.setNotePath(path);
			task.execute();
		} else {
			resourceId = pathName;

			// Only FILE_SAVE skips the download; every other mode, FILE_SAVEDIRECT included,
			// fetches the resource.
			if (host.getDialogMode() != FileMode.FILE_SAVE) {
				new EvernoteSyncTask(this, getSession(), SyncRequest.DOWNLOAD, pathName).execute();
			} else {
				host.setFileName(fileName);
			}
		}
		
	}

	public final void showEntries(Vector<String[]> dirEntries, Vector<String[]> fileEntries) {
		host.onDirectoryLoaded (new DirectoryListing(dirEntries, fileEntries, this, listingPath));
	}


	/**
	 * Success only shows a debug toast, while failure shows the create-failed message; the host is
	 * refreshed either way.
	 */
	public final void onOperationDone(boolean success) {
		if (success == true) {
			AppUtils.showDebugToast("success");
		} else {
			AppUtils.showFileEntry(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE);
		}
		
		host.refresh();
	}

	
	/**
	 * At the root the name becomes a new notebook, and one level down it becomes the title of a
	 * new note in the current item's notebook. Deeper paths start nothing, yet the method still
	 * returns true.
	 */
	@Override
	public final boolean createFolder(String path, String folderName) {
		String pathName = host.getCurrentItemPath();

		if (path.equals(rootLabel)) {
            EvernoteSyncTask task = new EvernoteSyncTask(this, getSession(), SyncRequest.CREATENOTEBOOK, null);
			task.setNotebookName(folderName);
			task.execute();
		} else if (path.lastIndexOf('/') == rootLabel.length()) {
            EvernoteSyncTask task = new EvernoteSyncTask(this, getSession(), SyncRequest.CREATENOTE, pathName);
			task.setNoteTitle(folderName);
			task.execute();
		}
		
		return true;
	}

	@Override
	public final String getDisplayRoot() {
		return rootLabel;
	}

	@Override
	public final String toRealPath(String virtualPath) {
		return virtualPath;
	}
	
	/**
	 * A null argument leaves the stored value alone, so a caller can update only the ids it knows.
	 */
	public final void setIds(String notebookGuid, String noteGuid, String resourceId, String resourceHash) {
		if (notebookGuid != null) {
			this.notebookId = notebookGuid;
		}

		if (noteGuid != null) {
			this.noteId = noteGuid;
		}
		
		if (resourceId != null) {
			this.resourceId = resourceId;
		}
		
		if (resourceHash != null) {
			this.resourceHash = resourceHash;
		}
	}

	/**
	 * Only delete sets anchorView. Clearing it here keeps a later result from reaching the host
	 * with the old view.
	 */
	public final void reportResult(boolean success) {
		if (anchorView != null) {
			host.onDeleteResult(success, anchorView);
		} 
		
		anchorView = null;
	}

	@Override
	public final String getRootPath() {
		return null;
	}

	@Override
	public final void listDirectory(String path) {
		listingPath = path;
		
		if (path.equals(rootLabel)) {
            new EvernoteSyncTask(this, getSession(), SyncRequest.GETNOTEBOOKS, null).execute();

		} else if (path.lastIndexOf('/') == rootLabel.length()) {
			// Remembers the chosen notebook's id from the current item before its notes are
			// fetched.
			notebookId = host.getCurrentItemPath();
            new EvernoteSyncTask(this, getSession(), SyncRequest.GETNOTES, notebookId).execute();

		} else if (path.lastIndexOf('/') > rootLabel.length()) {		
			noteId = host.getCurrentItemPath();
			// An empty item id leads to a GOINTONOTE request on the full path, made only while
			// logged in. Otherwise the resources of the note with that id are listed.
			if (noteId.equals("")) {
				if (isLoggedIn() == true) {
                    new EvernoteSyncTask(this, getSession(), SyncRequest.GOINTONOTE, path).execute();
				}
			} else {
                new EvernoteSyncTask(this, getSession(), SyncRequest.GETRESOURCESNOTE, noteId).execute();
			}
		}
		
	}

	@Override
	public final boolean canAccessRoot() {
		return true;
	}

	@Override
	public final boolean isSelectable(String pathName) {
		// split drops trailing empty parts, so "Evernote/Book/Note" gives 3 and is selectable,
		// while "Evernote/Book" gives 2. isOpenable returns the exact opposite.
		int index = pathName.split("/").length;
		return index == 3;
	}

    @Override
    public final void refresh() {

        if (AppUtils.isNetworkAvailable() == false) {
            AppUtils.showMessageById(MessageCodes.noConnection);
            return;
        }

        // Set before the activity starts, so isAuthStarted reports the pending login.
        loginPending = true;
        Intent intent = new Intent(MainGarleRaClass.thisClass, OAuthEvernoteWebviewActivity.class);
        if( !(MainGarleRaClass.thisClass instanceof Activity) ){
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        MainGarleRaClass.thisClass.startActivity(intent);
    }

	@Override
	public final boolean isOpenable(String pathName) {
		int index = pathName.split("/").length;
		return index != 3;
	}

	@Override
	public final void logout() {
        // The session call is skipped when no session was ever created.
        if (evernoteSession != null) {
            evernoteSession.a();
        }

		StringList oauthKeys = new StringList();
		oauthKeys.add("");
		oauthKeys.add("");
		oauthKeys.add("");
		oauthKeys.add("-1");
        MainGarleRaClass.writeLoginInfo(CloudService.EVERNOTE, oauthKeys);

		host.resetToRoot();
		host.refreshList();
	}

	public final void setCurrentPath(String path) {
        this.currentPath = path;
    }

	@Override
	public final boolean isLoggedIn() {
		return MainGarleRaClass.mEvernoteAuthToken != null && MainGarleRaClass.mEvernoteAuthToken.length() > 0;
	}
	
	@Override
	public final String getLoginLabel() {
		return isLoggedIn() ? FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN) : FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU);
	}

	@Override
	public final String[] getExtraFields() {
		// Order is note id, resource id, resource hash; null becomes "".
		String[] extra = new String[] {noteId, resourceId, resourceHash};
		if (extra[0] == null) {
			extra[0] = "";
		}
		
		if (extra[1] == null) {
			extra[1] = "";
		}
		
		if (extra[2] == null) {
			extra[2] = "";
		}

		return extra;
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

	public final void showLoginForm() {
		host.showPasswordForm(this);
	}

	public final void cancelLogin() {
        host.resetToRoot();
    }

    public final void openRoot() {
        host.setCurrentPath(rootLabel);
        host.refresh();
        host.refreshList();
    }

    public final boolean isAuthStarted() {
        return loginPending;
    }
    /**
     * Clears the pending flag and rebuilds the session when a token is stored. It then either
     * consumes HistoryDataSource.authRequired or opens Evernote, and always refreshes the list.
     */
    public final void finishLogin() {

        loginPending = false;

        if (isLoggedIn() == true) {
            initSession();

            if (host != null) {
                if (HistoryDataSource.authRequired == true) {
                    HistoryDataSource.authRequired = false;
                } else {
                    host.openEvernote();
                }
            }
        }

        host.refreshList();
    }
}
