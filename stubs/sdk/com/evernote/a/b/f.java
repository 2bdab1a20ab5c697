// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// NoteStore.Client. The protocols name the remote store; this stand-in serves every client from
// the local note store folder (see com.evernote.a.c.LocalNoteStore).
package com.evernote.a.b;

import java.util.ArrayList;
import java.util.List;

import com.evernote.a.c.LocalNoteStore;

public class f {
	private final LocalNoteStore store = new LocalNoteStore();

	public f(a.a.a.b.a_2 in, a.a.a.b.a_2 out) {
	}

	/** listNotebooks */
	public List<com.evernote.a.c.l> a(String token) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e {
		store.check(token);
		return store.notebooks();
	}

	/** findNotesMetadata */
	public d a(String token, a_2 filter, ao spec) throws com.evernote.a.a.f, com.evernote.a.a.b, com.evernote.a.a.d, a.a.a.e {
		store.check(token);
		List<c> found = new ArrayList<c>();
		for (String[] note : store.notes(filter.notebookGuid)) {
			found.add(new c(note[0], spec.includeTitle ? note[1] : null));
		}
		return new d(found);
	}

	/** getNote */
	public com.evernote.a.c.g a(String token, String guid, boolean withData) throws com.evernote.a.a.f, com.evernote.a.a.b, com.evernote.a.a.d, a.a.a.e {
		store.check(token);
		return store.note(guid, withData);
	}

	/** getResource (with its data) */
	public com.evernote.a.c.r b(String token, String guid) throws com.evernote.a.a.f, com.evernote.a.a.b, com.evernote.a.a.d, a.a.a.e {
		store.check(token);
		return store.resource(guid);
	}

	/** deleteNote */
	public int a(String token, String noteGuid) throws com.evernote.a.a.f, com.evernote.a.a.b, com.evernote.a.a.d, a.a.a.e {
		store.check(token);
		store.deleteNote(noteGuid);
		return 0;
	}

	/** createNotebook */
	public com.evernote.a.c.l a(String token, com.evernote.a.c.l notebook) throws com.evernote.a.a.f, com.evernote.a.a.d, a.a.a.e {
		store.check(token);
		return store.createNotebook(notebook);
	}

	/** createNote */
	public com.evernote.a.c.g a(String token, com.evernote.a.c.g note) throws com.evernote.a.a.f, com.evernote.a.a.b, com.evernote.a.a.d, a.a.a.e {
		store.check(token);
		return store.saveNote(note, true);
	}

	/** updateNote: title, content and the resource list as given */
	public com.evernote.a.c.g b(String token, com.evernote.a.c.g note) throws com.evernote.a.a.f, com.evernote.a.a.b, com.evernote.a.a.d, a.a.a.e {
		store.check(token);
		return store.saveNote(note, false);
	}
}
