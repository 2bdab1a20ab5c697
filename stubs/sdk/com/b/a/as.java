// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveConnectClient, served from a local folder: the root is the system property
// "onedrive.stub.root", else <java.io.tmpdir>/cloud/onedrive. Ids: "me/skydrive" is the root,
// "folder.<relative path>" and "file.<relative path>" the items below it. Replies are the
// service's JSON ({"data":[...]}, item objects, {"error":{"code","message"}}) and are delivered
// to the listener before the call returns (callers are UI handlers).
package com.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class as {
	static final String ROOT_ID = "me/skydrive";
	private final bg session;

	public as(bg session) {
		this.session = session;
	}

	static File root() {
		String dir = System.getProperty("onedrive.stub.root");
		File root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "cloud/onedrive");
		root.mkdirs();
		return root;
	}

	/** get: "<id>/files" lists a folder, "<id>" describes one item. */
	public void b(String path, bo listener) {
		try {
			if (path.endsWith("/files")) {
				File folder = fromId(path.substring(0, path.length() - "/files".length()));
				if (folder == null || !folder.isDirectory()) {
					listener.a(new bl(error("resource_not_found", "The resource '" + path + "' doesn't exist.")));
					return;
				}
				JSONArray data = new JSONArray();
				File[] children = folder.listFiles();
				if (children != null) {
					for (File child : children) {
						data.put(describe(child));
					}
				}
				listener.a(new bl(new JSONObject().put("data", data)));
			} else {
				File item = fromId(path);
				listener.a(new bl(item != null && item.exists() ? describe(item) : error("resource_not_found", "The resource '" + path + "' doesn't exist.")));
			}
		} catch (JSONException ex) {
			listener.a(new bn(ex.getMessage()), null);
		}
	}

	/** download: "<id>/content" is copied into the given file. */
	public void a(String path, File target, bk listener) {
		bi operation = new bi();
		String id = path.endsWith("/content") ? path.substring(0, path.length() - "/content".length()) : path;
		File item = fromId(id);
		if (item == null || !item.isFile()) {
			listener.a(new bn("The resource '" + id + "' doesn't exist."), operation);
			return;
		}
		try {
			copy(item, target);
		} catch (IOException ex) {
			listener.a(new bn(ex.getMessage()), operation);
			return;
		}
		int size = (int) target.length();
		// Progress is reported once, after the whole copy, with the full size and 0 remaining,
		// whereas the Live SDK reports progress repeatedly while the bytes arrive.
		listener.a(size, 0, operation);
		listener.a(operation);
	}

	/** delete: removes the item (a folder with its contents). */
	public void a(String id, bo listener) {
		File item = fromId(id);
		if (item == null || !item.exists() || item.equals(root()) || !deleteTree(item)) {
			listener.a(new bn("The resource '" + id + "' could not be deleted."), new bl(error("resource_not_found", "The resource '" + id + "' doesn't exist.")));
			return;
		}
		listener.a(new bl(new JSONObject()));
	}

	/** upload: copies the file into the folder under name (overwriting). */
	public void a(String folderId, String name, File source, bs listener) {
		try {
			File folder = fromId(folderId);
			if (folder == null || !folder.isDirectory()) {
				listener.a(new bl(error("resource_not_found", "The folder '" + folderId + "' doesn't exist.")));
				return;
			}
			File target = new File(folder, name);
			copy(source, target);
			int size = (int) target.length();
			// The operation passed here, and to the upload failure callback below, is null,
			// whereas the Live SDK passes the LiveOperation of the upload to its progress and
			// failure callbacks.
			listener.a(size, 0, null);
			listener.a(new bl(new JSONObject().put("id", toId(target)).put("name", name).put("source", target.toURI().toString())));
		} catch (IOException | JSONException ex) {
			listener.a(new bn(ex.getMessage()), null);
		}
	}

	/** post: creates the folder body.name inside the folder. */
	public void a(String folderId, JSONObject body, bo listener) {
		try {
			File folder = fromId(folderId);
			String name = body.optString("name");
			if (folder == null || !folder.isDirectory()) {
				listener.a(new bl(error("resource_not_found", "The folder '" + folderId + "' doesn't exist.")));
				return;
			}
			File created = new File(folder, name);
			if (created.exists()) {
				listener.a(new bl(error("resource_already_exists", "An item named '" + name + "' already exists.")));
				return;
			}
			if (!created.mkdir()) {
				listener.a(new bn("cannot create '" + name + "'"), null);
				return;
			}
			listener.a(new bl(describe(created)));
		} catch (JSONException ex) {
			listener.a(new bn(ex.getMessage()), null);
		}
	}

	private File fromId(String id) {
		if (session == null || id == null) {
			return null;
		}
		File root = root();
		if (id.equals(ROOT_ID)) {
			return root;
		}
		String rel;
		if (id.startsWith("folder.")) {
			rel = id.substring("folder.".length());
		} else if (id.startsWith("file.")) {
			rel = id.substring("file.".length());
		} else {
			return null;
		}
		return new File(root, rel);
	}

	private static String toId(File item) {
		String rel = root().toURI().relativize(item.toURI()).getPath();
		if (rel.endsWith("/")) {
			rel = rel.substring(0, rel.length() - 1);
		}
		return (item.isDirectory() ? "folder." : "file.") + rel;
	}

	private static JSONObject describe(File item) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject json = new JSONObject();
		json.put("id", toId(item));
		json.put("name", item.getName());
		json.put("type", item.isDirectory() ? "folder" : "file");
		json.put("updated_time", format.format(new Date(item.lastModified())));
		json.put("size", item.isDirectory() ? 0 : item.length());
		return json;
	}

	private static JSONObject error(String code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static boolean deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		return f.delete();
	}
}
