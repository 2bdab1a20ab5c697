// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// EvernoteSession: signed in when built with authentication data. a() signs out, b() the token,
// c() a NoteStore client (the local note store), d() the authentication data.
package com.evernote.client.oauth.android;

import java.io.File;

public class b {
	private a_2 auth;

	public b(com.evernote.client.a.a_2 appInfo, a_2 auth, File dataDir) {
		this.auth = auth;
	}

	public b(com.evernote.client.a.a_2 appInfo, File dataDir) {
		this(appInfo, null, dataDir);
	}

	public void a() {
		auth = null;
	}

	public String b() {
		return auth != null ? auth.token : null;
	}

	public com.evernote.a.b.f c() throws a.a.a.c.b {
		if (auth == null) {
			throw new a.a.a.c.b("not signed in");
		}
		return new com.evernote.a.b.f(null, null);
	}

	public a_2 d() {
		return auth;
	}
}
