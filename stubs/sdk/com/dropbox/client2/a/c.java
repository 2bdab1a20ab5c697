// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Thrown for a network (IO) error.
package com.dropbox.client2.a;

public class c extends a_2 {
	public c(String message) {
		super(message);
	}
}
