// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// AuthenticationResult: a() the token, b() the user. The user store stand-in (f) never returns one.
package com.evernote.a.d;

public class a_2 {
	public String a() {
		return null;
	}

	public com.evernote.a.c.x b() {
		return null;
	}
}
