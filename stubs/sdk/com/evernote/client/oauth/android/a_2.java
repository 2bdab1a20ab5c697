// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// Authentication data of a signed-in session: token, note store URL, web API prefix, user id.
package com.evernote.client.oauth.android;

public class a_2 {
	final String token;
	private final int userId;

	public a_2(String token, String noteStoreUrl, String webApiUrlPrefix, int userId) {
		this.token = token;
		this.userId = userId;
	}

	public int c() {
		return userId;
	}
}
