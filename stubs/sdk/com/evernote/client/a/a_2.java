// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// Application info (consumer key, secret, host, app name and version) of a session.
package com.evernote.client.a;

public class a_2 {
	final String consumerKey;
	final String consumerSecret;
	final String host;
	final String appName;
	final String appVersion;

	public a_2(String consumerKey, String consumerSecret, String host, String appName, String appVersion) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.host = host;
		this.appName = appName;
		this.appVersion = appVersion;
	}
}
