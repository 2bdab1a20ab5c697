// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// EDAMNotFoundException.
package com.evernote.a.a;

public class b extends Exception {
	public b(String message) {
		super(message);
	}
}
