// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveStatus.
package com.b.a;

public enum br {
	CONNECTED
}
