package garlera.applications.filemanager.evernote;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Thrift transport to one Evernote HTTP endpoint (the user store or a user's note store). It
 * holds the endpoint, the user agent sent with each request and the folder for request buffers.
 */
public final class EvernoteHttpTransport extends a.a.a.c.d {
	private final URL url;
	private final String userAgent;
	private final File tempDir;

	public EvernoteHttpTransport(String url, String userAgent, File tempDir) throws a.a.a.c.b {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			throw new a.a.a.c.b("bad endpoint " + url + ": " + e.getMessage());
		}
		if (!this.url.getProtocol().equals("https") && !this.url.getProtocol().equals("http")) {
			throw new a.a.a.c.b("not an HTTP endpoint: " + url);
		}
		this.userAgent = userAgent;
		this.tempDir = tempDir;
	}
}
