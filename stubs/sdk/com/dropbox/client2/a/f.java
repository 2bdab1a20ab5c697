// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Thrown for a transfer cancelled by the caller.
package com.dropbox.client2.a;

public class f extends a_2 {
	public f(String message) {
		super(message);
	}
}
