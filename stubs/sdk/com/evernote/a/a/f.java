// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// EDAMUserException.
package com.evernote.a.a;

public class f extends Exception {
	public f(String message) {
		super(message);
	}
}
