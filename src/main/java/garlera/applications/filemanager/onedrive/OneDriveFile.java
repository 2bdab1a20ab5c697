/*
 * File entry of a listing; its size is "size", 0 when absent.
 */
package garlera.applications.filemanager.onedrive;

import org.json.JSONObject;

final class OneDriveFile extends OneDriveItem {
	OneDriveFile(JSONObject json) {
		super(json);
	}

	long getSize() {
		return getJson().optLong("size");
	}
}
