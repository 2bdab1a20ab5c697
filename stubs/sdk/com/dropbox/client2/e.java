// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Metadata entry of one file or folder: a bytes, d is-folder, e modified (RFC 1123 text),
// j size text, o children (when listed), a() name.
package com.dropbox.client2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class e {
	public long a;
	public boolean d;
	public String e;
	public String j;
	public List<e> o;
	private final String name;

	e(File file) {
		name = file.getName();
		d = file.isDirectory();
		a = d ? 0 : file.length();
		e = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(file.lastModified()));
		j = d ? "0 bytes" : sizeText(a);
	}

	public String a() {
		return name;
	}

	private static String sizeText(long bytes) {
		if (bytes < 1024) {
			return bytes + " bytes";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
	}
}
