// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// Application info (consumer key, secret, host, app name and version) of a session.
package com.evernote.client.a;

public class a_2 {
	public a_2(String consumerKey, String consumerSecret, String host, String appName, String appVersion) {
	}
}
