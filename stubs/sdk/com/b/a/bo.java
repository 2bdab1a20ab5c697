// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveOperationListener: a(error, op) on failure, a(op) on completion.
package com.b.a;

public interface bo {
	void a(bn exception, bl operation);

	void a(bl operation);
}
