// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// A prepared upload; a() writes the stream to the target file and returns its entry.
package com.dropbox.client2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class h {
	private final File target;
	private final InputStream in;
	private final i listener;

	h(File target, InputStream in, long length, i listener) {
		this.target = target;
		this.in = in;
		this.listener = listener;
	}

	public e a() throws com.dropbox.client2.a.a_2 {
		File parent = target.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new com.dropbox.client2.a.c("cannot create " + parent);
		}
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				a_2.copy(in, out, listener);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			throw new com.dropbox.client2.a.c(ex.getMessage());
		}
		return new e(target);
	}
}
