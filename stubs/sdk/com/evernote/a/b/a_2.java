// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// NoteFilter: a(notebookGuid) limits the search to one notebook.
package com.evernote.a.b;

public class a_2 {
	String notebookGuid;

	public void a(String notebookGuid) {
		this.notebookGuid = notebookGuid;
	}
}
