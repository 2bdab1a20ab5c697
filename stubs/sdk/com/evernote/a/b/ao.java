// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// NotesMetadataResultSpec: a() asks for the titles.
package com.evernote.a.b;

public class ao {
	boolean includeTitle;

	public void a() {
		includeTitle = true;
	}
}
