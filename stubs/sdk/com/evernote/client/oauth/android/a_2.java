// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// Authentication data of a signed-in session: token, note store URL, web API prefix, user id.
package com.evernote.client.oauth.android;

public class a_2 {
	final String token;
	final String noteStoreUrl;
	final String webApiUrlPrefix;
	private final int userId;

	public a_2(String token, String noteStoreUrl, String webApiUrlPrefix, int userId) {
		this.token = token;
		this.noteStoreUrl = noteStoreUrl;
		this.webApiUrlPrefix = webApiUrlPrefix;
		this.userId = userId;
	}

	public int c() {
		return userId;
	}
}
