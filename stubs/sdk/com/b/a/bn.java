// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveOperationException.
package com.b.a;

public class bn extends Exception {
	public bn(String message) {
		super(message);
	}
}
