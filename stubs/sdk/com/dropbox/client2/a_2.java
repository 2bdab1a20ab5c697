// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// The API (DropboxAPI base), served from a local folder: the root is the system property
// "dropbox.stub.root", else <java.io.tmpdir>/cloud/dropbox. Path "" or "/" is the root.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class a_2<S extends c> {
	private final S session;

	public a_2(S session) {
		this.session = session;
	}

	public S a() {
		return session;
	}

	public static File root() {
		String dir = System.getProperty("dropbox.stub.root");
		File root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "cloud/dropbox");
		root.mkdirs();
		return root;
	}

	/** Maps a Dropbox path to a file under root(). */
	File resolve(String path) throws com.dropbox.client2.a.a_2 {
		if (!session.isLinked()) {
			throw new com.dropbox.client2.a.k("not linked");
		}
		File root = root();
		return path == null || path.replace("/", "").length() == 0 ? root : new File(root, path);
	}

	File existing(String path) throws com.dropbox.client2.a.a_2 {
		File f = resolve(path);
		if (!f.exists()) {
			throw new com.dropbox.client2.a.i(404, "Path '" + path + "' not found", null);
		}
		return f;
	}

	/** Metadata; with list set a folder's children are in o. */
	public e a(String path, int fileLimit, boolean list) throws com.dropbox.client2.a.a_2 {
		File f = existing(path);
		e entry = new e(f);
		if (list && f.isDirectory()) {
			entry.o = new ArrayList<e>();
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					entry.o.add(new e(child));
				}
			}
		}
		return entry;
	}

	/** Download: copies the file into out and reports the bytes copied to the listener. */
	public e a(String path, OutputStream out, i listener) throws com.dropbox.client2.a.a_2 {
		File f = existing(path);
		if (f.isDirectory()) {
			throw new com.dropbox.client2.a.i(404, "Path '" + path + "' is a folder", null);
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				copy(in, out, listener);
			} finally {
				in.close();
			}
			out.flush();
		} catch (IOException ex) {
			throw new com.dropbox.client2.a.c(ex.getMessage());
		}
		return new e(f);
	}

	/** Upload request: the file at path is written (or overwritten) when h.a() is called. */
	public h a(String path, InputStream in, long length, i listener) throws com.dropbox.client2.a.a_2 {
		File f = resolve(path);
		if (f.isDirectory()) {
			throw new com.dropbox.client2.a.i(403, "Path '" + path + "' is a folder", null);
		}
		return new h(f, in, length, listener);
	}

	static void copy(InputStream in, OutputStream out, i listener) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
			done += n;
			if (listener != null) {
				listener.a(done);
			}
		}
	}
}
