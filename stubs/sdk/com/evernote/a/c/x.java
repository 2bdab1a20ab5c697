// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// User: a(String)/a() the user id (shard) used in the note store URL.
package com.evernote.a.c;

public class x {
	private String id;

	public void a(String id) {
		this.id = id;
	}

	public String a() {
		return id;
	}
}
