// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
package com.dropbox.client2.session;

public final class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
