// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// NoteMetadata: a() guid, b() title.
package com.evernote.a.b;

public class c {
	private final String guid;
	private final String title;

	public c(String guid, String title) {
		this.guid = guid;
		this.title = title;
	}

	public String a() {
		return guid;
	}

	public String b() {
		return title;
	}
}
