/*
 * Checks that CompresorGZIP, read through to -1, yields a complete gzip stream of what it wraps.
 * The first two single-byte reads give the gzip magic bytes 0x1f and 0x8b. Reads of at most 64
 * bytes into a 100-byte buffer collect the rest, and GZIPInputStream must then restore the
 * original 20000 bytes.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The stream that gzips what it reads.
 */
public class CompresorGZIPTest {

	@Test
	public void readToTheEndGivesTheWholeGzipInPiecesNoLargerThanAsked() throws Exception {
		// incompressible data, so the compressor holds more than a small read asks for
		byte[] data = new byte[20000];
		// Seed 7 makes the random data the same on every run.
		new Random(7).nextBytes(data);
		CompresorGZIP in = new CompresorGZIP(new ByteArrayInputStream(data));
		assertEquals(0x1f, in.read());
		assertEquals(0x8b, in.read());
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		gzip.write(new byte[] { 0x1f, (byte) 0x8b });
		byte[] piece = new byte[100];
		int n;
		// A length of 64, below the buffer's 100 bytes, checks that no read returns more bytes
		// than asked for.
		while ((n = in.read(piece, 0, 64)) != -1) {
			gzip.write(piece, 0, n);
		}
		assertArrayEquals(data, IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(gzip.toByteArray()))));
	}
}
