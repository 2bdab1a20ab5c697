package garlera.applications.filemanager;

import java.util.Vector;

/**
 * One directory's contents as string rows; the vectors are stored as passed, not copied.
 */
public final class DirectoryListing {
    private Vector<String[]> files;
    private Vector<String[]> folders;
    FileSource owner;
    String path;

    /**
     * The first vector is folders, the second files.
     */
    public DirectoryListing(Vector<String[]> vector, Vector<String[]> vector2, FileSource fileSource, String str) {
        this.folders = vector;
        this.files = vector2;
        this.owner = fileSource;
        this.path = str;
    }

    public final Vector<String[]> getFolders() {
        return this.folders;
    }

    public final Vector<String[]> getFiles() {
        return this.files;
    }
}
