// Stand-in for the outside Apache Thrift runtime as bundled (obfuscated) in the Evernote SDK, which no registry serves.
// TBinaryProtocol over one transport.
package a.a.a.b;

public class a_2 {
	public a_2(a.a.a.c.d transport) {
	}
}
