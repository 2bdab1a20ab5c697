package garlera.applications.filemanager.onedrive;

import garlera.applications.filemanager.cloud.CloudAccount;

/**
 * Sign-in settings for OneDrive: the app's client id and the scopes asked for (sign-in, and read
 * and write access to the user's files).
 */
final class OneDriveConfig {
	static String CLIENT_ID = CloudAccount.clientId;
	static final String[] SCOPES = {"wl.signin", "wl.skydrive_update"};

	private OneDriveConfig() {
	}
}
