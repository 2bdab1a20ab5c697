package garlera.applications.allmakers;

/**
 * How an app dialog id is shown: by the native dialog code, or redirected to the app's own
 * dialog class. Beside it, the ids of the dialogs DialogHelper.createDialog builds itself, which
 * the engine asks for with command 52 (3, 6 and 12 are the engine's own).
 */
public enum DialogTypes { NATIVE, REDIRECTED;

	public static final int FORMAT = 30;
	public static final int EXPORT = 31;
	public static final int REPORT = 32;
	public static final int SIZE = 33;
	public static final int REGISTER = 34;
	public static final int SEND_DATA = 35;
	public static final int FIVE_FIELDS = 36;
	public static final int CREDENTIALS = 37;
	public static final int NOTICE = 38;
	public static final int TRIAL = 39;
	public static final int WEB_PAGE = 40;
}
