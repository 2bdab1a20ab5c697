// Stand-in for the outside Apache Thrift runtime as bundled (obfuscated) in the Evernote SDK, which no registry serves.
// TTransport: the base of transports (the app subclasses it; no member is called).
package a.a.a.c;

public abstract class d {
}
