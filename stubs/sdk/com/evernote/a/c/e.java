// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// Data of a resource: a() the MD5 hash of the body, c() a label (the file name), d() the body.
package com.evernote.a.c;

public class e {
	private final byte[] hash;
	private final byte[] body;
	private final String label;

	public e(byte[] hash, byte[] body, String label) {
		this.hash = hash;
		this.body = body;
		this.label = label;
	}

	public byte[] a() {
		return hash;
	}

	public String c() {
		return label;
	}

	public byte[] d() {
		return body;
	}
}
