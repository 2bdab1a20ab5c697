/*
 * Tracks the browse position as parallel stacks of display names and real paths, kept at the same
 * index.
 */
package garlera.applications.filemanager;

import java.util.Vector;

public final class PathStack {
	Vector<String> names = new Vector<String>();
	Vector<String> paths = new Vector<String>();
	public void push(String name, String path) {
		names.add(name);
		paths.add(path);
	}
	
	public String getParentPath() {
		return (names.size()>1) ? paths.get(names.size()-2) : null;
	}
	
	public String getCurrentPath() {
		return (names.size()>0) ? paths.get(names.size()-1) : null;
	}
	public String getCurrentName() {
		return (names.size()>0) ? names.get(names.size()-1) : null;
	}
	
	public void clear() {
		names.clear();
		paths.clear();		
	}
	
	@Override
	public String toString() {
		String output = "";
		for (int i = 0; i < names.size(); i++){
			output += (i==0 ? "" : "/") + names.get(i);
		}
		return output;
	}
	
	/**
	 * Compares the segment count of newPath with the stack depth. One more pushes its last segment
	 * with relative; one fewer, with an empty relative, pops and returns the new top path; the
	 * same depth and the same text keeps the stack; anything else returns null. Example: with
	 * Root/Docs, "Root/Docs/Work" pushes Work.
	 */
	public String navigateTo(String newPath, String relative) {
		String[] items = newPath.split("/");
		if (items.length == names.size() + 1) {
			this.push(items[items.length-1], relative);
		} else if (items.length == names.size() - 1 && relative.length() == 0) {
			names.removeElementAt(names.size()-1);
			paths.removeElementAt(paths.size()-1);
			relative = paths.get(paths.size()-1);
		} else if (items.length == names.size() && newPath.equals(this.toString())) {
			// stays in the same path
		} else
			return null; // not a relative path
		return relative;
	}
	
	public void setStacks(Vector<String> names, Vector<String> paths) {
		this.names = names;
		this.paths = paths;
	}
}
