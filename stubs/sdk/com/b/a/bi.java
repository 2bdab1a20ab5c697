// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveDownloadOperation.
package com.b.a;

public class bi {
}
