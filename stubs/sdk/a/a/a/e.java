// Stand-in for the outside Apache Thrift runtime as bundled (obfuscated) in the Evernote SDK, which no registry serves.
// TException.
package a.a.a;

public class e extends Exception {
	public e(String message) {
		super(message);
	}
}
