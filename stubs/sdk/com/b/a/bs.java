// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveUploadOperationListener: progress a(total, remaining, op), failure, completion.
package com.b.a;

public interface bs {
	void a(int totalBytes, int bytesRemaining, bl operation);

	void a(bn exception, bl operation);

	void a(bl operation);
}
