// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
package com.dropbox.client2.session;

public final class AppKeyPair {
	public AppKeyPair(String key, String secret) {
	}
}
