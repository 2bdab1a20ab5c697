// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// Notebook: a(name) sets the name; a() guid, b() name.
package com.evernote.a.c;

public class l {
	String guid;
	String name;

	public void a(String name) {
		this.name = name;
	}

	public String a() {
		return guid;
	}

	public String b() {
		return name;
	}
}
