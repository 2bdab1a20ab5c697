// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// Connectivity hook the app calls when the network is up; here it makes sure the local OneDrive
// folder exists.
package com.b.a;

public final class bp {
	private bp() {
	}

	public static void a() {
		as.root();
	}
}
