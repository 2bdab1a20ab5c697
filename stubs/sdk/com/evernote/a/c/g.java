// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// Note: setters a(title), b(ENML content), c(notebookGuid), a(resource) adds a resource;
// getters a() guid, b() content, c() notebook guid, d() the (mutable) resource list.
package com.evernote.a.c;

import java.util.ArrayList;
import java.util.List;

public class g {
	String guid;
	String title;
	String content;
	String notebookGuid;
	List<r> resources;

	public void a(String title) {
		this.title = title;
	}

	public void b(String content) {
		this.content = content;
	}

	public void c(String notebookGuid) {
		this.notebookGuid = notebookGuid;
	}

	public void a(r resource) {
		if (resources == null) {
			resources = new ArrayList<r>();
		}
		resources.add(resource);
	}

	public String a() {
		return guid;
	}

	public String b() {
		return content;
	}

	public String c() {
		return notebookGuid;
	}

	public List<r> d() {
		return resources;
	}
}
