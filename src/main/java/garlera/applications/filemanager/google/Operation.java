package garlera.applications.filemanager.google;

/**
 * Google Drive requests run by RequestTask. DOWNLOAD_NOID downloads a file named by a
 * "Google Drive/..." path or by an id not taken from the current listing.
 */
public enum Operation {
	LIST,
	DOWNLOAD,
	DOWNLOAD_NOID,
	UPLOAD,
	DELETE,
	CREATE_FOLDER
}
