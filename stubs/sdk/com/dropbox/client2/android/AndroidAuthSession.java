// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// A session for one app key; linked when built with an access token pair.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

public class AndroidAuthSession extends a_2 {
	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
		super(null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessToken) {
		super(accessToken);
	}
}
