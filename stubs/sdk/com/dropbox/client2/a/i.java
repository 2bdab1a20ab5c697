// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Server error with an HTTP status (b) and the error body (a: a = error text, b = user text).
package com.dropbox.client2.a;

public class i extends a_2 {
	public static final class Body {
		public String a;
		public String b;
	}

	public int b;
	public Body a = new Body();

	public i(int status, String error, String userError) {
		super("(" + status + ") " + error);
		this.b = status;
		this.a.a = error;
		this.a.b = userError;
	}
}
