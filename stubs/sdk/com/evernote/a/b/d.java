// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// NotesMetadataList: a() iterates the found notes.
package com.evernote.a.b;

import java.util.Iterator;
import java.util.List;

public class d {
	private final List<c> notes;

	public d(List<c> notes) {
		this.notes = notes;
	}

	public Iterator<c> a() {
		return notes.iterator();
	}
}
