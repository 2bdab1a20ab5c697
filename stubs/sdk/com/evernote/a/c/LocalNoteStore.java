// Stand-in for the outside Evernote Android SDK (EDAM types, obfuscated names), which no registry serves.
// The note store behind every NoteStore client of this stand-in: a local folder, the system
// property "evernote.stub.root", else <java.io.tmpdir>/cloud/evernote. Layout:
//   <notebook guid>/.notebook                 name=<notebook name>
//   <notebook guid>/<note guid>/.note         title=<title>, resources=<resource guids, in order>
//   <notebook guid>/<note guid>/content.enml  the ENML body
//   <notebook guid>/<note guid>/<res guid>.res   mime, fileName, timestamp, hash (MD5 hex of the body)
//   <notebook guid>/<note guid>/<res guid>.data  the body
// GUIDs are random UUIDs (they never contain '/').
package com.evernote.a.c;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import com.evernote.a.a.b;
import com.evernote.a.a.d;

public final class LocalNoteStore {
	private static final String NOTEBOOK = ".notebook";
	private static final String NOTE = ".note";
	private static final String CONTENT = "content.enml";

	public static File root() {
		String dir = System.getProperty("evernote.stub.root");
		File root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "cloud/evernote");
		root.mkdirs();
		return root;
	}

	/** Every call needs the token of a signed-in session. */
	public void check(String token) throws d {
		// Any non-empty token is accepted, unlike the Evernote service, which rejects an unknown
		// or expired authentication token with a user or system exception.
		if (token == null || token.length() == 0) {
			throw new d("not authenticated");
		}
	}

	public List<l> notebooks() throws d {
		List<l> result = new ArrayList<l>();
		File[] dirs = root().listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				File meta = new File(dir, NOTEBOOK);
				if (meta.isFile()) {
					l notebook = new l();
					notebook.guid = dir.getName();
					notebook.name = load(meta).getProperty("name", "");
					result.add(notebook);
				}
			}
		}
		Collections.sort(result, new Comparator<l>() {
			@Override
			public int compare(l x, l y) {
				return x.name.compareToIgnoreCase(y.name);
			}
		});
		return result;
	}

	/** {guid, title} of each note in the notebook, by title. */
	public List<String[]> notes(String notebookGuid) throws b, d {
		File dir = notebookDir(notebookGuid);
		List<String[]> result = new ArrayList<String[]>();
		File[] notes = dir.listFiles();
		if (notes != null) {
			for (File note : notes) {
				File meta = new File(note, NOTE);
				if (meta.isFile()) {
					result.add(new String[] {note.getName(), load(meta).getProperty("title", "")});
				}
			}
		}
		Collections.sort(result, new Comparator<String[]>() {
			@Override
			public int compare(String[] x, String[] y) {
				return x[1].compareToIgnoreCase(y[1]);
			}
		});
		return result;
	}

	public g note(String guid, boolean withData) throws b, d {
		File dir = noteDir(guid);
		Properties meta = load(new File(dir, NOTE));
		g note = new g();
		note.guid = guid;
		note.notebookGuid = dir.getParentFile().getName();
		note.title = meta.getProperty("title", "");
		note.content = new String(read(new File(dir, CONTENT)), java.nio.charset.StandardCharsets.UTF_8);
		note.resources = new ArrayList<r>();
		for (String resGuid : resourceGuids(meta)) {
			if (new File(dir, resGuid + ".res").isFile()) {
				note.resources.add(loadResource(dir, resGuid, withData));
			}
		}
		return note;
	}

	public r resource(String guid) throws b, d {
		if (!isGuid(guid)) {
			throw new b("Resource.guid " + guid);
		}
		File[] notebooks = root().listFiles();
		if (notebooks != null) {
			for (File notebook : notebooks) {
				File[] notes = notebook.listFiles();
				if (notes != null) {
					for (File note : notes) {
						if (new File(note, guid + ".res").isFile()) {
							return loadResource(note, guid, true);
						}
					}
				}
			}
		}
		throw new b("Resource.guid " + guid);
	}

	public void deleteNote(String guid) throws b, d {
		File dir = noteDir(guid);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		// The note's folder and files are removed for good, unlike Evernote, where deleting a note
		// moves it to the trash and it can still be fetched as an inactive note.
		if (!dir.delete()) {
			throw new d("cannot delete note " + guid);
		}
	}

	/**
	 * There is no check for a notebook with the same name, unlike Evernote, which refuses a
	 * duplicate notebook name with a data-conflict user exception.
	 */
	public l createNotebook(l notebook) throws d {
		String guid = UUID.randomUUID().toString();
		File dir = new File(root(), guid);
		Properties meta = new Properties();
		meta.setProperty("name", notebook.name);
		if (!dir.mkdir()) {
			throw new d("cannot create notebook");
		}
		store(meta, new File(dir, NOTEBOOK));
		l created = new l();
		created.guid = guid;
		created.name = notebook.name;
		return created;
	}

	/**
	 * Creates a note in its notebook, or updates the note with the note's guid: title and content
	 * when set, and, when the resource list is set, exactly those resources (kept by guid, new
	 * ones stored from their data). Returns the stored note without resource bodies.
	 */
	public g saveNote(g note, boolean create) throws b, d {
		File dir;
		Properties meta;
		if (create) {
			dir = new File(notebookDir(note.notebookGuid), UUID.randomUUID().toString());
			if (!dir.mkdir()) {
				throw new d("cannot create note");
			}
			meta = new Properties();
		} else {
			dir = noteDir(note.guid);
			meta = load(new File(dir, NOTE));
		}
		if (note.title != null) {
			meta.setProperty("title", note.title);
		}
		if (note.content != null) {
			write(note.content.getBytes(java.nio.charset.StandardCharsets.UTF_8), new File(dir, CONTENT));
		}
		if (note.resources != null) {
			List<String> kept = new ArrayList<String>();
			for (r res : note.resources) {
				if (res.guid != null && new File(dir, res.guid + ".res").isFile()) {
					kept.add(res.guid);
				} else {
					kept.add(storeResource(dir, res));
				}
			}
			for (String old : resourceGuids(meta)) {
				if (!kept.contains(old)) {
					new File(dir, old + ".res").delete();
					new File(dir, old + ".data").delete();
				}
			}
			StringBuilder order = new StringBuilder();
			for (String guid : kept) {
				order.append(order.length() > 0 ? "," : "").append(guid);
			}
			meta.setProperty("resources", order.toString());
		}
		store(meta, new File(dir, NOTE));
		return note(dir.getName(), false);
	}

	private String storeResource(File noteDir, r res) throws d {
		if (res.data == null || res.data.d() == null) {
			throw new d("Resource.data");
		}
		byte[] body = res.data.d();
		String guid = UUID.randomUUID().toString();
		Properties meta = new Properties();
		meta.setProperty("mime", res.mime != null ? res.mime : "application/octet-stream");
		String fileName = res.attributes != null && res.attributes.fileName != null ? res.attributes.fileName : res.data.c();
		meta.setProperty("fileName", fileName != null ? fileName : guid);
		meta.setProperty("timestamp", String.valueOf(res.attributes != null ? res.attributes.timestamp : System.currentTimeMillis()));
		meta.setProperty("hash", hex(md5(body)));
		write(body, new File(noteDir, guid + ".data"));
		store(meta, new File(noteDir, guid + ".res"));
		return guid;
	}

	private r loadResource(File noteDir, String guid, boolean withData) throws d {
		Properties meta = load(new File(noteDir, guid + ".res"));
		r res = new r();
		res.guid = guid;
		res.noteGuid = noteDir.getName();
		res.mime = meta.getProperty("mime");
		t attributes = new t();
		attributes.fileName = meta.getProperty("fileName");
		attributes.timestamp = Long.parseLong(meta.getProperty("timestamp", "0"));
		res.attributes = attributes;
		byte[] body = withData ? read(new File(noteDir, guid + ".data")) : null;
		res.data = new e(unhex(meta.getProperty("hash", "")), body, attributes.fileName);
		return res;
	}

	private File notebookDir(String guid) throws b {
		File dir = isGuid(guid) ? new File(root(), guid) : null;
		if (dir == null || !new File(dir, NOTEBOOK).isFile()) {
			throw new b("Notebook.guid " + guid);
		}
		return dir;
	}

	private File noteDir(String guid) throws b {
		if (isGuid(guid)) {
			File[] notebooks = root().listFiles();
			if (notebooks != null) {
				for (File notebook : notebooks) {
					File dir = new File(notebook, guid);
					if (new File(dir, NOTE).isFile()) {
						return dir;
					}
				}
			}
		}
		throw new b("Note.guid " + guid);
	}

	private static boolean isGuid(String guid) {
		return guid != null && guid.length() > 0 && !guid.contains("/") && !guid.contains("\\") && !guid.startsWith(".");
	}

	private static List<String> resourceGuids(Properties meta) {
		List<String> guids = new ArrayList<String>();
		for (String guid : meta.getProperty("resources", "").split(",")) {
			if (guid.length() > 0) {
				guids.add(guid);
			}
		}
		return guids;
	}

	private static Properties load(File file) throws d {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			throw new d(ex.getMessage());
		}
		return p;
	}

	private static void store(Properties p, File file) throws d {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			throw new d(ex.getMessage());
		}
	}

	private static byte[] read(File file) throws d {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			throw new d(ex.getMessage());
		}
	}

	private static void write(byte[] data, File file) throws d {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			throw new d(ex.getMessage());
		}
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte x : data) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static byte[] unhex(String text) {
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
