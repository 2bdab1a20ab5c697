package garlera.applications.filemanager.cloud;

/**
 * The app's client id for cloud sign-in, set by the app at start; OneDriveConfig.CLIENT_ID takes
 * it.
 */
public final class CloudAccount {
	public static String clientId;

	private CloudAccount() {
	}
}
