package garlera.applications.allmakers;

/**
 * How an app dialog id is shown: by the native dialog code, or redirected to the app's own
 * dialog class.
 */
public enum DialogTypes { NATIVE, REDIRECTED }
