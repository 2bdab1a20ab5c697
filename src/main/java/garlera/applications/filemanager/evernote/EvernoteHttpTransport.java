package garlera.applications.filemanager.evernote;

import java.io.File;

/**
 * Thrift transport to one Evernote HTTP endpoint (the user store or a user's note store). The
 * Evernote SDK stand-in reads nothing from it, so it keeps nothing.
 */
public final class EvernoteHttpTransport extends a.a.a.c.d {
	public EvernoteHttpTransport(String url, String userAgent, File tempDir) throws a.a.a.c.b {
	}
}
