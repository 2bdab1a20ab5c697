// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// UserStore.Client: a(version) checks the protocol version, a(user, pass, key, secret) signs in.
// There is no account database here: any non-empty user name and password sign in to the local
// note store as that user.
package com.evernote.a.d;

public class f {
	public f(a.a.a.b.a_2 in, a.a.a.b.a_2 out) {
	}

	public boolean a(String clientName) throws a.a.a.e {
		return true;
	}

	public a_2 a(String user, String password, String consumerKey, String consumerSecret) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			throw new com.evernote.a.a.f("BAD_DATA_FORMAT: username or password");
		}
		com.evernote.a.c.x shard = new com.evernote.a.c.x();
		shard.a("1");
		return new a_2("local:" + user, shard);
	}
}
