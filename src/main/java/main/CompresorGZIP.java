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
	GZIPOutputStream gzo;
	ByteArrayOutputStream baop;
	InputStream is;
	boolean finished;

	public CompresorGZIP(InputStream is) {
		this.is = is;
		try {
			baop = new ByteArrayOutputStream();
			gzo = new GZIPOutputStream(baop);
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
			gzo.write(buf, 0, i);
		} else if (!finished) {
			gzo.finish();
			finished = true;
		} else if (baop.size() == 0) {
			return -1;
		}
		System.out.println("Baop " + baop.size());
		byte[] btemp = baop.toByteArray();
		System.out.println("Btemp " + btemp.length);
		// At most len bytes are given; the rest waits in baop for the next read.
		i = Math.min(baop.size(), len);
		baop.reset();
		baop.write(btemp, i, btemp.length - i);

		for (int j = 0; j < i; j++) {
			b[off + j] = btemp[j];
		}
		return i;
	}
}
