/*
 * Serves a folder on the device file system under a display prefix: a virtual path is the prefix
 * followed by a path below rootPath, and toRealPath maps one onto the other. Listing, deleting and
 * folder creation happen directly on the calling thread through java.io.File. Their results go
 * straight to the host or to the return value. After disable, listDirectory only shows the
 * no-storage message and returns the chooser to its root.
 */
package garlera.applications.filemanager;

import android.text.format.Time;
import android.view.View;

import java.io.File;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DrawableIds;

public final class LocalFileSource implements FileSource {
    private String rootPath;
    private String displayPrefix;
    FileChooser host;
    /**
     * Set by disable and not cleared anywhere in this class.
     */
    private boolean disabled = false;


    public LocalFileSource(String prefix, String root, FileChooser host) {
        this.rootPath = root;
        this.displayPrefix = prefix;
        this.host = host;
    }

    /**
     * replaceFirst reads displayPrefix as a regular expression, so any regex characters in it
     * follow regex rules.
     */
    private String toPhysicalPath(String virtualPath) {
        return virtualPath.replaceFirst(displayPrefix, rootPath);
    }

    /**
     * Precondition: path must resolve to an existing directory, because listFiles returns null
     * otherwise; listDirectory checks canRead first. Each visible file becomes {name, size with
     * date, null}.
     */
    private Vector<String[]> listFileEntries(String path) {
        Vector<String[]> result = new Vector<String[]>();
        String dirPath = toRealPath(path);

        File file = new File(dirPath);

        File[] files = file.listFiles();
        for (File fi : files) {
            if (!fi.isHidden() && fi.isFile()) {
                new Time().set(fi.lastModified());
                result.add(new String[] {fi.getName(), FileChooser.formatSizeWithDate(fi.length(), fi.lastModified()), null});
            }
        }
        return result;
    }

    /**
     * Same walk as listFileEntries, but it keeps visible directories and uses only a formatted
     * timestamp as the second field.
     */
    private Vector<String[]> listDirectoryEntries(String path) {

        Vector<String[]> result = new Vector<String[]>();
        String dirPath = toRealPath(path);

        File file = new File(dirPath);

        File[] files = file.listFiles();
        for (File fi : files) {
            if (!fi.isHidden() && fi.isDirectory()) {
                result.add(new String[] {fi.getName(), AppUtils.formatTimestamp(fi.lastModified()), null});
            }
        }
        return result;

    }

    /**
     * Returns "" for paths outside rootPath. With rootPath "/sdcard" and prefix "Storage",
     * "/sdcard/Docs/" loses its trailing slash and becomes "Storage/Docs".
     */
    public final String toVirtualPath(String physicalPath) {
        String result = "";

        if (physicalPath.length() >= rootPath.length() && physicalPath.substring(0, rootPath.length()).equals(rootPath)) {
            if (physicalPath.substring(physicalPath.length()-1).equals("/")) {
                physicalPath = physicalPath.substring(0, physicalPath.length() - 1);
            }

            result = this.displayPrefix + physicalPath.substring(rootPath.length());
        }
        return result;
    }

    public final void disable() {
        disabled = true;
    }


    @Override
    public final void delete(View view, String virtualPath) {

        String path = toRealPath(virtualPath);

        File fd = new File(path);

        // An unwritable file is left as is and the host hears nothing; otherwise onDeleteResult
        // carries the delete outcome.
        if (fd.canWrite() == true) {
            if (fd.delete() == true)
                host.onDeleteResult(true, view);
            else
                host.onDeleteResult(false, view);
        }

    }

    @Override
    public final void onSelect(File localFile, Object source) {

    }

    @Override
    public final void open(String path, int dialogFlags, String fileName) {

        String physicalPath = toRealPath(path);
        host.finishSelection(physicalPath, fileName, path);

    }

    @Override
    public final boolean createFolder(String vpath, String folderName) {
        // mkdir creates only the last level, so the parent must already exist. An existing name is
        // refused with its own message.
        String path = toRealPath(vpath) + "/" + folderName;
        File fd = new File(path);
        if (fd.exists() == true) {
            AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FOLDER_EXISTED));
            return false;
        } else {
            if (fd.mkdir() == true) {
                return true;
            } else {
                AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE));
                return false;
            }
        }

    }

    @Override
    public final String getDisplayRoot() {
        return displayPrefix;
    }

    @Override
    public final String toRealPath(String virtualPath) {
        // Precondition: virtualPath starts with displayPrefix, because the first prefix-length
        // characters are dropped unchecked. "Storage/Docs" becomes "/sdcard/Docs", and a string
        // shorter than the prefix throws.
        String localPath = virtualPath.substring((displayPrefix).length());

        if (localPath != null) {
            return rootPath + localPath;
        } else {
            return null;
        }
    }

    @Override
    public final String getRootPath() {
        return rootPath;
    }

    @Override
    public final void listDirectory(String path) {
        // A disabled source or an unreadable directory shows the no-storage message and sends the
        // chooser back to its root.
        if (disabled == false) {
            String dirPath = toRealPath(path);
            File dir = new File(dirPath);
            if (dir.canRead() == true) {
                host.onDirectoryLoaded(new DirectoryListing(listDirectoryEntries(path), listFileEntries(path), this, path));
                return;
            }
        }


        AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NOSD_NOUSB));
        host.resetToRoot();
    }

    @Override
    public final boolean canAccessRoot() {
        return new File(rootPath).canRead();
    }

    @Override
    public final boolean isSelectable(String pathName) {
        return true;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final boolean isOpenable(String pathName) {
        return true;
    }

    @Override
    public final void logout() {

    }

    @Override
    public final boolean isLoggedIn() {
        return true;
    }

    @Override
    public final String getLoginLabel() {
        // This source has no login, so the root path serves as its label.
        return rootPath;
    }

    @Override
    public final String[] getExtraFields() {
        return new String[] {"", "", ""};
    }

    @Override
    public final boolean isLocalSource() {
        return true;
    }

    @Override
    public final boolean isRemote() {
        return false;
    }

    @Override
    public final int getIconResId() {
        return DrawableIds.sourceIcon;
    }
}
