/*
 * Folder or album entry, adding nothing to OneDriveItem.
 */
package garlera.applications.filemanager.onedrive;

import org.json.JSONObject;

final class OneDriveFolder extends OneDriveItem {
	OneDriveFolder(JSONObject json) {
		super(json);
	}
}
