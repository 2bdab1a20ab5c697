// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Android session base.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;

public class a_2 extends com.dropbox.client2.c {
	protected a_2(AccessTokenPair token) {
		super(token);
	}
}
