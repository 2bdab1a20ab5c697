package garlera.applications.filemanager.onedrive;

import org.json.JSONObject;

/**
 * One entry of a folder listing reply: "folder" and "album" entries become OneDriveFolder,
 * everything else OneDriveFile.
 */
abstract class OneDriveItem {
	private final JSONObject json;

	OneDriveItem(JSONObject json) {
		this.json = json;
	}

	static OneDriveItem fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		String type = json.optString("type");
		if (type.equals("folder") || type.equals("album")) {
			return new OneDriveFolder(json);
		}
		return new OneDriveFile(json);
	}

	final String getName() {
		return json.optString("name");
	}

	final String getId() {
		return json.optString("id");
	}

	/**
	 * "updated_time", e.g. "2013-05-01T10:20:30+0000".
	 */
	final String getTimestamp() {
		return json.optString("updated_time");
	}

	final JSONObject getJson() {
		return json;
	}
}
