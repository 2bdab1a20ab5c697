// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// Resource (a file attached to a note): a() guid, b() note guid, c() data, d() attributes;
// a(data), a(mime), a(attributes) set them.
package com.evernote.a.c;

public class r {
	String guid;
	String noteGuid;
	String mime;
	e data;
	t attributes;

	public String a() {
		return guid;
	}

	public String b() {
		return noteGuid;
	}

	public e c() {
		return data;
	}

	public t d() {
		return attributes;
	}

	public void a(e data) {
		this.data = data;
	}

	public void a(String mime) {
		this.mime = mime;
	}

	public void a(t attributes) {
		this.attributes = attributes;
	}
}
