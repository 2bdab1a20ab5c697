/*
 * Tells a main frame apart from a dialog frame.
 */
package garlera.applications.allmakers;

enum FrameType {
	MAIN_FRAME,
	DIALOG_FRAME
}
