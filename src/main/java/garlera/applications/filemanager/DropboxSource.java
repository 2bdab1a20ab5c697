/*
 * Connects the file chooser to a Dropbox account through one shared DropboxAPI built from the
 * static app key and secret plus any stored token pair. Virtual paths are trimmed before they
 * reach the API. Listing and downloading run in background tasks, and listings come back through
 * showEntries to the host. Folder creation and deletion go to DropboxCreateFolderTask and
 * DropboxDeleteTask. Login runs in a separate webview activity started by refresh, and finishLogin
 * then rebuilds the API so it carries the new tokens. Opening and listing first check the login
 * state and send the chooser back to its root when it fails.
 */
package garlera.applications.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.io.File;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.CloudService;
import garlera.applications.allmakers.DataBlock;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.DrawableIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.MessageCodes;
import garlera.applications.filemanager.dropbox.OAuthDropboxWebviewActivity;

/**
 * Dropbox-backed source. Virtual paths begin with rootLabel, and the login tokens live in
 * MainGarleRaClass.mDropboxUkey/mDropboxSkey.
 */
public final class DropboxSource implements FileSource {
	/**
	 * buildSession reads both, so both must be set before the first getApi call.
	 */
	public static String dropboxAppKey;
	public static String dropboxAppSecret;
	/**
	 * getApi creates this lazily and finishLogin replaces it; because it is static, every
	 * DropboxSource shares it.
	 */
	private static DropboxAPI<AndroidAuthSession> dropboxApi;
    private static final AccessType accessType = AccessType.DROPBOX;
	
	/**
	 * Set when refresh starts the login activity, cleared by finishLogin, and reported through
	 * isAuthStarted.
	 */
	private boolean authStarted;
	private String savingPath;
	private String currentPath = "/";
	/**
	 * open captures selectedName and selectedPath, and selectDestination hands them back
	 * unchanged.
	 */
	private String selectedName;
	private String selectedPath;
	/**
	 * The untrimmed path of the latest listDirectory request, attached to the listing in
	 * showEntries.
	 */
	private String listingPath;
	public static String rootLabel = "Dropbox";
	public static DataBlock dataBlock;
	

	FileChooser host;
	
	public DropboxSource(FileChooser host) {
		this.host = host;
	}
	
	public static DropboxAPI<AndroidAuthSession> getApi() {
        if (dropboxApi == null) {
            AndroidAuthSession session = buildSession();
            dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
        }
		return dropboxApi;
	}
	
	public static void uploadFile(String virtualPath, File file) {
		new UploadFileTask(MainGarleRaClass.thisClass, getApi(), virtualPath, file).execute();
	}
    /**
     * Uses the stored token pair when both values exist. Otherwise it builds an unauthenticated
     * session that still needs the login flow.
     */
    private static AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(dropboxAppKey, dropboxAppSecret);
        AndroidAuthSession session;
        String[] stored = loadStoredTokens();
        if (stored != null) {
            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
            session = new AndroidAuthSession(appKeyPair, accessType, accessToken);
        } else {
            session = new AndroidAuthSession(appKeyPair, accessType);
        }
        return session;
    }


    /**
     * Returns isLoggedIn. On failure it also shows a debug toast and sends the chooser back to its
     * root, so callers only need to skip their request.
     */
    private boolean ensureLoggedIn() {
        boolean result = true;

        if (isLoggedIn()) {
            result = true;
        } else {
            AppUtils.showDebugToast("Failed user authentication for stored login tokens.");
            host.resetToRoot();
            result = false;
        }

        return result;
    }

    private static String[] loadStoredTokens() {
        String oAuthKeyToken = MainGarleRaClass.mDropboxUkey;
        String oAuthKeySecret = MainGarleRaClass.mDropboxSkey;

        if (oAuthKeyToken != null && oAuthKeySecret != null) {
            String ret[] = new String[2];
            ret[0] = oAuthKeyToken;
            ret[1] = oAuthKeySecret;
            return ret;
        } else {
            return null;
        }
    }

	@Override
	public final void delete(View view, String path) {
		// Drops the label, so "Dropbox/Notes/a.txt" becomes "/Notes/a.txt", the form
		// DropboxDeleteTask passes on.
		path = path.substring(rootLabel.length());
		new DropboxDeleteTask(this).execute(path);
	}
	
	@Override
	public final void onSelect(File localFile, Object source) {

	}

	public final void selectDestination(String path) {
		savingPath = path;
		
		host.finishSelection(savingPath, selectedName, selectedPath);
	}
	
	@Override
	public final void open(String pathName, int mode, String fileName) {
		selectedName = fileName;
		selectedPath = pathName;
		
		try {
			// Keeps everything from the first slash, so "Dropbox/Docs/a.txt" gives "/Docs/a.txt".
			// A name without a slash makes substring throw, and the catch below reports that in a
			// message dialog.
			pathName = pathName.substring(pathName.indexOf("/"));
			
			// Open modes download the file in the background; save modes only put the name into
			// the chooser's name field.
			if (host.getDialogMode() == FileMode.FILE_OPEN || host.getDialogMode() == FileMode.FILE_LOADDIRECT) {
				if (ensureLoggedIn() == true) {
					new DownloadFileTask(MainGarleRaClass.thisClass, this, getApi(), pathName).execute();
				}
			} else if (host.getDialogMode() == FileMode.FILE_SAVE || host.getDialogMode() == FileMode.FILE_SAVEDIRECT) {
				host.setFileName(fileName);
			}
			
		} catch(Exception ioe) {
			DialogHelper.showMessage(48, "IOException", ioe.getMessage(), true);
		}
	
	}

	public final void showEntries(Vector<String[]> dirEntries, Vector<String[]> fileEntries) {
		host.onDirectoryLoaded (new DirectoryListing(dirEntries, fileEntries, this, listingPath));
	}
	
	@Override
	public final boolean createFolder(String path, String fileName) {
		// 7 is the length of "Dropbox", the default rootLabel. Path "Dropbox/Docs" with name "New"
		// becomes "/Docs/New", while path "Dropbox" leaves just "New".
		if (path.length() > 7) {
			fileName = path.substring(7) + "/" + fileName;
		}
		AppUtils.showDebugToast(fileName);
		new DropboxCreateFolderTask(this).execute(fileName);
		// Returns true before the background task has run; its errors show a message when it ends.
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

	@Override
	public final String getRootPath() {
        return this.currentPath;
    }

	@Override
	public final boolean canAccessRoot() {
		return true;
	}


	@Override
	public final String getLoginLabel() {
		return isLoggedIn() ? FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN) : FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU);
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
    public final void refresh() {
        // Without a network the login activity is not started and authStarted keeps its value.
        if (AppUtils.isNetworkAvailable() == false) {
            AppUtils.showMessageById(MessageCodes.noConnection);
            return;
        }

		authStarted = true;

		Intent intent = new Intent(MainGarleRaClass.thisClass, OAuthDropboxWebviewActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if( !(MainGarleRaClass.thisClass instanceof Activity) ){
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
		MainGarleRaClass.thisClass.startActivity(intent);		

	}

	@Override
	public final void logout() {
		if (isLoggedIn()) {
            getApi().a().a();
			// Writes empty Dropbox tokens; isLoggedIn treats an empty token key as logged out.
			MainGarleRaClass.writeKeyToken(CloudService.DROPBOX, "", "");

			host.resetToRoot();
			host.refreshList();
		}
	}

    @Override
    public final boolean isLoggedIn() {
        // Only the token key is checked, not the secret.
        return MainGarleRaClass.mDropboxUkey != null && MainGarleRaClass.mDropboxUkey.length() > 0;
    }

    @Override
    public final String[] getExtraFields() {
		return new String[] {"", "", ""};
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
	public final void listDirectory(String path) {
		listingPath = path;
		// Strips the label, so "Dropbox/Docs" becomes "/Docs"; a currentPath other than "/" is put
		// in front of the result.
		path = listingPath.substring(rootLabel.length());
		if (path != null) {
			if(currentPath.equals("/") == false) {
			 path = currentPath + path;	
			}
			 
		}
		if (ensureLoggedIn() == true) {
			new DropboxListTask(this, getApi(), path).execute();
		} else {
            AppUtils.showMessage("open Menu -> Dropbox Account to login");
		}
			
	}

    @Override
    public final int getIconResId() {
		return DrawableIds.sourceIcon;
	}

	public final void cancelLogin() {
		host.resetToRoot();
	}

	public final boolean isAuthStarted() {
		return authStarted;
	}
    /**
     * Called after the login activity ends. When a token exists, the API is rebuilt so it carries
     * it. A pending HistoryDataSource.authRequired flag is consumed instead of opening Dropbox,
     * and the list is refreshed in every case.
     */
    public final void finishLogin() {
        authStarted = false;
        if (isLoggedIn() == true) {
            AndroidAuthSession session = buildSession();
            dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
            if (host != null) {
                if (HistoryDataSource.authRequired == true) {
                    HistoryDataSource.authRequired = false;
                } else {
                    host.openDropbox();
                }
            }
        }

        host.refreshList();
    }
}
