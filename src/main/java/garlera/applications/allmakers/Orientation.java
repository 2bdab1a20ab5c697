/*
 * Lists the two screen orientations, plus NONE for neither.
 */
package garlera.applications.allmakers;

public enum Orientation {
	PORTRAIT,
	LANDSCAPE,
	NONE,
}
