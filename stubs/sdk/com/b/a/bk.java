// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveDownloadOperationListener: progress a(total, remaining, op), failure, completion.
package com.b.a;

public interface bk {
	void a(int totalBytes, int bytesRemaining, bi operation);

	void a(bn exception, bi operation);

	void a(bi operation);
}
