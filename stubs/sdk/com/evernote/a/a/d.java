// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// EDAMSystemException.
package com.evernote.a.a;

public class d extends Exception {
	public d(String message) {
		super(message);
	}
}
