// Stand-in for the outside Dropbox Android SDK v1 (obfuscated names), which no registry serves.
// Transfer progress listener: a(bytes) receives the bytes done so far.
package com.dropbox.client2;

public abstract class i {
	public abstract void a(long bytes);
}
