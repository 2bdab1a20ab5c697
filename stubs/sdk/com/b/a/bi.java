// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveDownloadOperation: names the downloaded file.
package com.b.a;

import java.io.File;

public class bi {
	final File file;

	bi(File file) {
		this.file = file;
	}
}
