package main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * InputStream that gzip-compresses each chunk read from the wrapped stream. The compressor
 * buffers, so a read may yield 0 bytes. At the end of the wrapped stream the compressor is
 * finished, and -1 comes once all its bytes have been read.
 */
public class CompresorGZIP extends InputStream {
	GZIPOutputStream gzip;
	ByteArrayOutputStream compressed;
	InputStream is;
	boolean finished;

	public CompresorGZIP(InputStream is) {
		this.is = is;
		try {
			compressed = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(compressed);
		} catch (IOException e) {}
	}

	@Override
	public int read() throws IOException {
		System.out.println("llama a read()");
		byte[] one = new byte[1];
		int n;
		while ((n = read(one, 0, 1)) == 0) {
		}
		return n < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b) throws IOException {
		System.out.println("Tamaño del parametro " + b.length);
		return this.read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		System.out.println("Read " + off + " long " + len);
		// len must not exceed this 65000-byte buffer, or is.read throws IndexOutOfBoundsException.
		byte[] buf = new byte[65000];
		int i = is.read(buf, 0, len);
		System.out.println("leidos " + i + " bytes");
		if (i >= 0) {
			gzip.write(buf, 0, i);
		} else if (!finished) {
			gzip.finish();
			finished = true;
		} else if (compressed.size() == 0) {
			return -1;
		}
		System.out.println("compressed " + compressed.size());
		byte[] compressedBytes = compressed.toByteArray();
		System.out.println("compressedBytes " + compressedBytes.length);
		// At most len bytes are given; the rest waits in compressed for the next read.
		i = Math.min(compressed.size(), len);
		compressed.reset();
		compressed.write(compressedBytes, i, compressedBytes.length - i);

		for (int j = 0; j < i; j++) {
			b[off + j] = compressedBytes[j];
		}
		return i;
	}
}
