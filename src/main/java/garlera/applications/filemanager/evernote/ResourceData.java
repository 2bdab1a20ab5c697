package garlera.applications.filemanager.evernote;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Resource data taken from a local file: the hash is given (MD5 of the file), the body is read
 * from the file when it is sent.
 */
public final class ResourceData extends com.evernote.a.c.e {
	private final File file;

	public ResourceData(byte[] hash, File file) {
		super(hash, null, file.getName());
		this.file = file;
	}

	@Override
	public byte[] d() {
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				byte[] body = new byte[(int) in.length()];
				in.readFully(body);
				return body;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
