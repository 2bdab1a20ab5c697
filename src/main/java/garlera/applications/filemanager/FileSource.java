/*
 * The common contract the file chooser uses for local, Dropbox and Evernote storage: virtual-path
 * listing, opening, deleting, folder creation, path translation and login state. listDirectory
 * returns nothing, and implementations deliver listings through FileChooser.onDirectoryLoaded.
 */
package garlera.applications.filemanager;

import android.view.View;

import java.io.File;

public interface FileSource {

	public String getLoginLabel();

	public String[] getExtraFields();


	public boolean isLocalSource();

	public boolean isRemote();

	public int getIconResId();

	public void delete(View view, String path);

	public void onSelect(File localFile, Object source);
	
	public void open(String pathName, int mode, String fileName);
	
	public boolean createFolder(String path, String fileName);

	public String getDisplayRoot();

	public String toRealPath(String virtualPath);

	public String getRootPath();

	public void listDirectory(String path);

	public boolean canAccessRoot();

	public boolean isSelectable(String pathName);

	public boolean isOpenable(String pathName);

	public void logout();

	public void refresh();

	public boolean isLoggedIn();

}
