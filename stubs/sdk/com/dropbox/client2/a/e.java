// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Thrown for a reply that cannot be parsed.
package com.dropbox.client2.a;

public class e extends a_2 {
	public e(String message) {
		super(message);
	}
}
