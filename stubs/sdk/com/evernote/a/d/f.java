// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// UserStore.Client. There is no Evernote user store here (signing in goes through the web sign-in
// stand-in): the version check a(version) answers false, and signing in a(user, pass, key, secret)
// fails with EDAMSystemException.
package com.evernote.a.d;

public class f {
	public f(a.a.a.b.a_2 in, a.a.a.b.a_2 out) {
	}

	public boolean a(String clientName) throws a.a.a.e {
		return false;
	}

	public a_2 a(String user, String password, String consumerKey, String consumerSecret) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e {
		throw new com.evernote.a.a.d("no user store");
	}
}
