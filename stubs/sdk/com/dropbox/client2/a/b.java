// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Thrown for the file is too big to upload.
package com.dropbox.client2.a;

public class b extends a_2 {
	public b(String message) {
		super(message);
	}
}
