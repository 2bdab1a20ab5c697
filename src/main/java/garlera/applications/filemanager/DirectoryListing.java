/*
 * Holds one directory's contents as separate folder and file row lists, together with the source
 * that produced them and the listed path; the getters return the stored vectors, not copies.
 */
package garlera.applications.filemanager;

import java.util.Vector;

public final class DirectoryListing {
    private Vector<String[]> files;
    private Vector<String[]> folders;
    FileSource owner;
    String path;

    public DirectoryListing(Vector<String[]> folders, Vector<String[]> files, FileSource owner, String path) {
        this.folders = folders;
        this.files = files;
        this.owner = owner;
        this.path = path;
    }

    public final Vector<String[]> getFolders() {
        return this.folders;
    }

    public final Vector<String[]> getFiles() {
        return this.files;
    }
}
