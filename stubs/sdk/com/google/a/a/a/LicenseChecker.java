// Stand-in for the licence checker of the Google Play licensing library (LVL), which no registry
// serves; its obfuscated class name is not in the tree, so it has a plain name here. There is no
// licensing server behind it: every check is refused.
package com.google.a.a.a;

public class LicenseChecker {
	/** The NOT_LICENSED reason code of the licensing library. */
	public static final int NOT_LICENSED = 0x231;

	/** Checks the licence: always answers "don't allow" with NOT_LICENSED. */
	public void a(m callback) {
		callback.b(NOT_LICENSED);
	}

	/** Releases the checker; there is no service connection to close. */
	public void onDestroy() {
	}
}
