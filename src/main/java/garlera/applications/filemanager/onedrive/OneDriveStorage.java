/*
 * Lets the file chooser browse, open, save to, delete from and create folders on OneDrive,
 * addressing items by id rather than by path. navigateTo splits a path into pathSegments and
 * starts at the root id. openResolvedPath and loadFolder then request one listing at a time, and
 * OneDriveListCallback finds the next segment's id by name and calls back in until the last
 * segment is listed or opened. Opened files are downloaded to a temp file and handed to the dialog
 * through onDownloaded. pathSegments, currentPath and the client are static, so every instance
 * shares them.
 */
package garlera.applications.filemanager.onedrive;

import android.view.View;

import com.b.a.ah;
import com.b.a.as;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.json.JSONObject;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.CommandHandler;
import garlera.applications.allmakers.DrawableIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.MessageCodes;
import garlera.applications.filemanager.DirectoryListing;
import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.FileItemView;
import garlera.applications.filemanager.FileMode;
import garlera.applications.filemanager.FileSource;
import garlera.applications.filemanager.MessageId;
import garlera.applications.filemanager.PathStack;
import garlera.applications.filemanager.StringList;

public class OneDriveStorage implements FileSource
{
    /**
     * Id of the last downloaded file, set by onDownloaded and returned as the second extra field.
     */
    private String downloadedFileId;
    private Stack<String> history;
    FileChooser dialog;
    OneDriveItemList folderItems = null;
    OneDriveItemList fileItems = null;
    /**
     * Name and id pairs for the folders walked so far, starting with OneDrive and me/skydrive.
     */
    PathStack navigationHistory = new PathStack();    
    /**
     * While true, navigateTo ignores requests. It is cleared when a walk ends in a listing or an
     * open, or fails in openResolvedPath.
     */
    boolean busy = false;
    String selectedItemId = null;
    private String currentDirectory;
    private String selectedFileName;
    private String listingPath;
    private static as skyDriveClient = null;
    /**
     * Chooses how the last segment is resolved: true looks it up among files and opens it, and
     * false looks it up among folders and lists it.
     */
    private boolean openingFile = false;
    private boolean loginInProgress;
    private ah authClient;
    /**
     * Segments of the path being walked. Entry 0 is skipped because the walk starts at the root id
     * with index 1.
     */
    public static Vector<String> pathSegments = new Vector<String>();
    /**
     * Id of the folder last requested by loadFolder. createFolder, the refresh reply and onSelect
     * treat it as the current folder.
     */
    static String currentPath;
    
    public OneDriveStorage(FileChooser dialog)
    {
	this.dialog = dialog;
	history = new Stack<String>();
    } 
    
    // Resolves the path segment by segment, starting at the given index
    void openResolvedPath(String key, int index)
    {
	// A null key means the segment name was not found in the last listing. In opening mode the
	// file dialog is also closed with null arguments.
	if (key == null)
	{
	    AppUtils.showMessage("failed opening file");
	    busy = false;
	    if (openingFile) MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
	}
	else if (openingFile)
	{
	    // Example with openingFile true: OneDrive/Docs/a.txt gives three segments. Index 1 lists
	    // the root, and its reply finds Docs. Index 2 is then the last index, so Docs is listed
	    // with ITEM_DIR, and that reply looks up a.txt among the files and calls openFile.
	    if (index == pathSegments.size() - 1)
	    {
		loadFolder(key, FileChooser.ITEM_DIR);
	    }
	    else if (index < pathSegments.size() - 1)
	    {
		this.loadFolder(key, index);
	    }
	    else
	    {
		// Reached when the index is past the last segment, as with a one-segment path, which
		// starts at index 1 with a size of 1.
		busy = false;
		AppUtils.showMessage("Error opening file.");
	    }
	}
	else if (index == pathSegments.size() - 1)
	{
	    loadFolder(key, FileChooser.ITEM_FILE);
	}
	else if (index < pathSegments.size() - 1)
	{
	    this.loadFolder(key, index);
	}
	else
	{
	    busy = false;
	    AppUtils.showMessage("Error opening folder.");
	}   	
    }    

    private void downloadFile(String key, File f) 
    {
	FileChooser.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	
  	// The callback keeps the temp file and the item id, so onDownloaded can pass the local path to
  	// the dialog and record the id.
  	OneDriveDownloadCallback callback = new OneDriveDownloadCallback(this, f, key);
  	this.getClient().a(key + "/content", f, callback);		
    }

    @Override
    public final boolean canAccessRoot() 
    {
	return true;
    }

    @Override
    public final boolean isLoggedIn() 
    {
	return MainGarleRaClass.mSkyDriveSession != null;
    }

    @Override
    public final String getLoginLabel() 
    {
	return this.isLoggedIn() ? FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_LOGEDIN) : FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_LOGIN_MENU);
    }
       
    private void navigateTo(String dir, boolean openingFile)
    {
	// A call made while another walk is running is dropped without notice.
	if (!busy)
	{
	    busy = true;
	    selectedItemId = null;
	    this.openingFile = openingFile;
	    // Example: OneDrive/Docs splits into OneDrive and Docs; String.split drops trailing empty
	    // strings, so a trailing slash adds no segment.
	    String[] segments = dir.split("/");
	    pathSegments.clear();
	    for (int i = 0; i < segments.length; i++)
	    {
		pathSegments.add(segments[i]);
	    }
	    this.navigationHistory.clear();
	    this.navigationHistory.push("OneDrive", "me/skydrive");	
	    this.openResolvedPath("me/skydrive", 1);
	}
    }
    
    void loadFolder(String id, int index) 
    {
	assert(id != null);
	
	if (id.length() == 0) return;
	// Set before the request, so createFolder and onSelect use this folder even while the reply is
	// pending.
	currentPath = id;
	FileChooser.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	
 	// The index tells OneDriveListCallback what to do with the listing: show it, open or list a
 	// named item, or resolve the next segment.
 	this.getClient().b(id + "/files", new OneDriveListCallback(this, index));	
    }

    /**
     * All instances share one client, created from the session on first use; logout drops it. The
     * result is null when no session exists.
     */
    private as getClient() 
    {
	as skyDriveClient;
	if (this.isLoggedIn()) 
	{
	    if (OneDriveStorage.skyDriveClient == null) 
	    {
		OneDriveStorage.skyDriveClient = new as(MainGarleRaClass.mSkyDriveSession);
	    }
	    skyDriveClient = OneDriveStorage.skyDriveClient;
	}
	else 
	{
	    skyDriveClient = null;
	}
	return skyDriveClient;
    }

   @Override
public final void delete(final View view, String path) 
    {
	FileItemView itemView = (FileItemView)view;		
	
	this.selectedItemId = (String)itemView.getItem().getTag();	

	FileChooser.showProgressDialog(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_PLEASE_WAIT));
	
	// Uses the shared static client directly, so one must already exist from an earlier getClient
	// call.
	this.skyDriveClient.a(selectedItemId, new OneDriveDeleteCallback(this, view));
    }

    @Override
public final void onSelect(File f, Object data) {
    	// Entry 0 is the remote file name and entry 1 is the remote folder. When both are empty,
    	// currentPath takes the name's place.
    	StringList lst = (StringList)data;
    	String remoteFileName = lst.getString(0);
	String remoteFolder = lst.getString(1);
	if (((remoteFileName == null || remoteFileName.length() == 0)) &&  remoteFolder.length() ==  0)
	{
	    remoteFileName = currentPath;
	}
    
	FileChooser.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	// A non-empty folder is the upload target; otherwise the name, or currentPath, is. The
	// callback is given the name, not the target.
	String to = remoteFolder.length() == 0 ? remoteFileName : remoteFolder; 
	this.getClient().a(to, f.getName(), f, new OneDriveSaveCallback(this, remoteFileName));	
    }

    @Override
public final void open(String currentItemPath, int itemType, String fileName) 
    {
	String remoteFileItemPath = null;
	
	// An ITEM_DIR item is opened by walking currentItemPath with openingFile set. The walk ends in
	// openFile, which uses the name stored here.
	if (itemType == FileChooser.ITEM_DIR) 
	{
	    this.selectedFileName = fileName;
	    this.currentDirectory = currentItemPath;
	    this.navigateTo(currentItemPath, true);
	} 
	else 
	{	          
	    // Otherwise the dialog's current item path is used as the remote id. When there is none,
	    // or in save mode, only the file name is filled in.
	    remoteFileItemPath = this.dialog.getCurrentItemPath();	    
	    this.currentDirectory = currentItemPath;	    
	    if (remoteFileItemPath  == null || remoteFileItemPath.equals(""))
	    {
		this.dialog.setFileName(fileName);
		return;
	    }

	    if (this.dialog.getDialogMode() == FileMode.FILE_SAVE)
	    {
		this.dialog.setFileName(fileName);
		return;
	    }
		
	    try 
	    {
		File f = AppUtils.createTempFile(fileName);
		
		this.downloadFile(remoteFileItemPath, f);
	    } 
	    catch (IOException ex) 
	    {
		AppUtils.showDebugToast("cannot create file.");		    
		this.dialog.setFileName(fileName);
	    }	    
	}
    }

    @Override
public final String getDisplayRoot() 
    {
	return "OneDrive"; 
    }

    @Override
public final boolean isSelectable(String path) 
    {
	return true;
    }

    @Override
public final boolean isOpenable(String path) 
    {
	return true;
    }

    @Override
public final String[] getExtraFields() 
    {
	// Three fields: the current history path, the downloaded file id, and an empty string. Null
	// values become empty strings.
	String path = this.navigationHistory.getCurrentPath();
	if (path == null) path = "";
	if (this.downloadedFileId == null) this.downloadedFileId = "";
	return new String[] 
	{ 
	    path, this.downloadedFileId, "" 
	};
    }
    
    @Override
public final int getIconResId() 
    {
	return DrawableIds.oneDriveIcon;	
    }
 
/**
 * Same as the file branch of open, but it uses the name stored by open. It is reached from the
 * list callback with the id found for the last segment; with none (no such file) the request
 * ends with the cancel reply.
 */
public final void openFile(String remoteFilePath) 
    {
	String remoteFileItemPath = null;
	
	remoteFileItemPath = remoteFilePath;

	if (remoteFileItemPath  == null || remoteFileItemPath.equals(""))
	{
	    AppUtils.showMessage("failed opening file");
	    MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
	    return;
	}

	if (this.dialog.getDialogMode() == FileMode.FILE_SAVE)
	{
	    this.dialog.setFileName(this.selectedFileName);
	    return;
	}

	try 
	{
	    File f = AppUtils.createTempFile(this.selectedFileName);
	    
	    this.downloadFile(remoteFileItemPath, f);
	} 
	catch (IOException ex) 
	{
	    AppUtils.showDebugToast("cannot create file.");		    
	    this.dialog.setFileName(this.selectedFileName);
	}
    }

    @Override
public final void refresh()
    {
	if (!AppUtils.isNetworkAvailable())
	{
	    AppUtils.showMessageById(MessageCodes.noConnectionOneDrive);
	}
	else
	{
	    FileChooser.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	    
	    // Each refresh builds a new login client, and OneDriveLoginListener stores the resulting
	    // session and refreshes the list.
	    this.loginInProgress = true;
	    this.authClient = new ah(MainGarleRaClass.thisClass, OneDriveConfig.CLIENT_ID);		    
	    this.authClient.a(MainGarleRaClass.thisClass, Arrays.asList(OneDriveConfig.SCOPES), new OneDriveLoginListener(this));
	}
    }

    @Override
public final void listDirectory(String path)
    {
	String to;
	String folderKey;
	String from;

	this.listingPath = path;
	
	if (path.equals("OneDrive"))
	{
	    // navigate to the home directory
	    folderKey = "me/skydrive";
	    navigationHistory.clear();
	    navigationHistory.push("OneDrive", "me/skydrive");
	}
	else
	{
	    from = this.dialog.getCurrentItemPath();
	    // A null result means path is not in the history, so it is treated as a path and
	    // walked from the root.
	    to = navigationHistory.navigateTo(path, from);
	    if (to == null)
	    {
		this.navigateTo(path, false);
		return;
	    }
	    else
	    {
		folderKey = to;			
	    }
	}
      
	this.loadFolder(folderKey, FileChooser.ITEM_UP);	
    }

    @Override
public final void logout()
    {
	// force re-login by deleting the session, and the client built from it
	MainGarleRaClass.mSkyDriveSession = null;
	skyDriveClient = null;
	// A one-entry list holding only the time replaces the saved session entries.
	StringList prefs = new StringList();
	prefs.add(String.valueOf(System.currentTimeMillis()));
	CommandHandler.savePrefBytes(null, "skyDrive", prefs.toBytes());
	this.dialog.resetToRoot();
	this.dialog.refreshList();
    }

    @Override
public final boolean createFolder(String path, String fileName)
    {
	Map<String, String> params = new HashMap<String, String>();
 	params.put("name", fileName);
	params.put("description", fileName);
	
	FileChooser.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	this.skyDriveClient.a(currentPath, new JSONObject(params), new OneDriveRefreshCallback(this));
        
	// Returns false at once. The result arrives in OneDriveRefreshCallback, which lists
	// currentPath again; the request also needs the shared client to exist, as delete does.
	return false;
    }

    public final void showItems(Vector<String[]> dirtable, Vector<String[]> filetable) 
    {
	this.dialog.onDirectoryLoaded(new DirectoryListing(dirtable, filetable, this, this.listingPath));		
    }
    
    @Override
public final boolean isRemote() 
    {
	return true;
    }

    @Override
public final String toRealPath(String accessPath) 
    {
	return accessPath;
    }

    @Override
public final boolean isLocalSource() 
    {
	return false;
    }

    @Override
public final String getRootPath() {
	return "me/skydrive";
    }

    public final void onDownloaded(String localPath, String fileId) 
    {
	this.downloadedFileId = fileId;
	// Example: /cache/report.txt gives the label report.txt; a path with no slash is used whole.
	int index = localPath.lastIndexOf('/');
	String label = localPath.substring(index + 1);
	dialog.finishSelection(localPath, label, this.currentDirectory);	
    }
    
}
