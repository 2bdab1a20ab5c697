// Stand-in for the licence-check callback of the Google Play licensing library (LVL), which the
// app uses under the obfuscated name com.google.a.a.a.m and which no registry serves.
// a(reason) = allow, b(reason) = don't allow, c(errorCode) = application error.
package com.google.a.a.a;

public interface m {
	void a(int reason);

	void b(int reason);

	void c(int errorCode);
}
