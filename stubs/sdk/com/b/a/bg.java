// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveConnectSession: a() access token, b() authentication token (may be null), c() expiry,
// d() refresh token, f() token type.
package com.b.a;

import java.util.Date;

public class bg {
	private final String accessToken;
	private final String refreshToken;
	private final Date expires;

	bg(String accessToken, String refreshToken, Date expires) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expires = expires;
	}

	public String a() {
		return accessToken;
	}

	public String b() {
		return null;
	}

	public Date c() {
		return expires;
	}

	public String d() {
		return refreshToken;
	}

	public String f() {
		return "bearer";
	}
}
