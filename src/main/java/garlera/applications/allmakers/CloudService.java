/*
 * Lists the two cloud services, Dropbox and Evernote.
 */
package garlera.applications.allmakers;

public enum CloudService {
	DROPBOX,
	EVERNOTE
}
