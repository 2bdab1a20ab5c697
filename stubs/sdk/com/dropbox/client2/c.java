// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Session base: holds the access token pair; a() unlinks (forgets it).
package com.dropbox.client2;

import com.dropbox.client2.session.AccessTokenPair;

public class c {
	AccessTokenPair token;

	protected c(AccessTokenPair token) {
		this.token = token;
	}

	public void a() {
		token = null;
	}

	boolean isLinked() {
		return token != null && token.key != null && token.key.length() > 0;
	}
}
