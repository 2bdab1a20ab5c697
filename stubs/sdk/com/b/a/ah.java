// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveAuthClient: a(activity, scopes, listener) signs in. Here there is no web sign-in: the
// local OneDrive folder is opened for the client id and the listener gets CONNECTED at once.
package com.b.a;

import android.app.Activity;
import android.content.Context;

import java.util.Date;
import java.util.UUID;

public class ah {
	private final String clientId;

	public ah(Context context, String clientId) {
		this.clientId = clientId;
	}

	public void a(Activity activity, Iterable<String> scopes, ar listener) {
		if (clientId == null || clientId.length() == 0) {
			listener.a();
			return;
		}
		as.root();
		String token = UUID.randomUUID().toString();
		listener.a(br.CONNECTED, new bg("local-" + token, "refresh-" + token, new Date(System.currentTimeMillis() + 3600 * 1000L)));
	}
}
