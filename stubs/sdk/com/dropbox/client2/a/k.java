// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Thrown for the session is not linked (no sign-in).
package com.dropbox.client2.a;

public class k extends a_2 {
	public k(String message) {
		super(message);
	}
}
