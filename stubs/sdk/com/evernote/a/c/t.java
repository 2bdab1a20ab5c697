// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// ResourceAttributes: a(fileName), a(timestamp), c() (attachment) keeps nothing; a() the type
// label in filter form "(*.ext)", b() the file name.
package com.evernote.a.c;

public class t {
	String fileName;
	long timestamp;

	public void a(String fileName) {
		this.fileName = fileName;
	}

	public void a(long timestamp) {
		this.timestamp = timestamp;
	}

	public void c() {
	}

	public String a() {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot >= 0 ? "(*" + fileName.substring(dot) + ")" : "(*.*)";
	}

	public String b() {
		return fileName;
	}
}
