// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Adds folder creation a(path) and deletion b(path) to the local-folder API.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;

import java.io.File;

public class DropboxAPI<S extends com.dropbox.client2.android.a_2> extends a_2<com.dropbox.client2.android.a_2> {
	public DropboxAPI(S session) {
		super(session);
	}

	/** Creates the folder; an existing path is refused with 403 as the service does. */
	public e a(String path) throws DropboxException {
		try {
			File f = resolve(path);
			if (f.exists()) {
				throw new DropboxException("(403) a file or folder already exists at '" + path + "'");
			}
			if (!f.mkdirs()) {
				throw new DropboxException("cannot create '" + path + "'");
			}
			return new e(f);
		} catch (DropboxException ex) {
			throw ex;
		} catch (com.dropbox.client2.a.a_2 ex) {
			throw new DropboxException(ex.getMessage());
		}
	}

	/** Deletes the file or folder (with its contents). */
	public void b(String path) throws DropboxException {
		File f;
		try {
			f = existing(path);
		} catch (com.dropbox.client2.a.a_2 ex) {
			throw new DropboxException(ex.getMessage());
		}
		if (!deleteTree(f)) {
			throw new DropboxException("cannot delete '" + path + "'");
		}
	}

	private static boolean deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		return f.delete();
	}
}
