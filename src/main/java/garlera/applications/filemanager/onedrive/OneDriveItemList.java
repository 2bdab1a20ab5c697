package garlera.applications.filemanager.onedrive;

import java.util.Vector;

/**
 * Rows of one listing, [name, description, id], as handed to OneDriveStorage.showItems.
 */
final class OneDriveItemList extends Vector<String[]> {
	OneDriveItemList(OneDriveStorage owner) {
	}

	/**
	 * Id of the first row named name, or null.
	 */
	String findId(String name) {
		for (String[] row : this) {
			if (row[0].equals(name)) {
				return row[2];
			}
		}
		return null;
	}
}
