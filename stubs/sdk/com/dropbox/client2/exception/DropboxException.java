// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
package com.dropbox.client2.exception;

public class DropboxException extends com.dropbox.client2.a.a_2 {
	public DropboxException(String message) {
		super(message);
	}
}
