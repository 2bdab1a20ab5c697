// Stand-in for the outside Apache Thrift runtime as bundled (obfuscated) in the Evernote SDK, which no registry serves.
// TTransportException.
package a.a.a.c;

public class b extends a.a.a.e {
	public b(String message) {
		super(message);
	}
}
