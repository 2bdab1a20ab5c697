// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveAuthListener: a() on error, a(status, session) on completion.
package com.b.a;

public interface ar {
	void a();

	void a(br status, bg session);
}
