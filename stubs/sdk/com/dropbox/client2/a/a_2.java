// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Base of the SDK's exceptions (DropboxException).
package com.dropbox.client2.a;

public class a_2 extends Exception {
	public a_2() {
	}

	public a_2(String message) {
		super(message);
	}
}
