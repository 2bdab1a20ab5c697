// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// AuthenticationResult: a() the token, b() the user.
package com.evernote.a.d;

public class a_2 {
	private final String token;
	private final com.evernote.a.c.x user;

	a_2(String token, com.evernote.a.c.x user) {
		this.token = token;
		this.user = user;
	}

	public String a() {
		return token;
	}

	public com.evernote.a.c.x b() {
		return user;
	}
}
