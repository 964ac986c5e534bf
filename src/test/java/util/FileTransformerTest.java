/*
 * Builds a three-page PostScript job whose last page draws nothing and runs
 * FileTransformer.processFile on it in place. The blank page should be gone and the %%Pages count
 * cut from 3 to 2.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The PostScript clean-up done on each job before it is sent (ServerCommunicator.send).
 */
public class FileTransformerTest {

	private static String page(int n, String body) {
		// Each page is a DSC page block: %%Page with its number twice, an empty page setup, the
		// body and LH, and then %%PageTrailer.
		return "%%Page: " + n + " " + n + "\n%%BeginPageSetup\n%%EndPageSetup\n" + body + "LH\n%%PageTrailer\n";
	}

	@Test
	public void aBlankLastPageIsDroppedAndTheOthersKept() throws Exception {
		String head = "%!PS-Adobe-3.0\n%%Pages: 3\n%%EndComments\n";
		String pages = page(1, "(uno) show\n") + page(2, "(dos) show\n");
		File job = new File("target/trabajo.prn");
		// ISO-8859-1 maps each byte to one char and back, so the written and expected texts
		// compare byte for byte.
		Files.write(job.toPath(), (head + pages + page(3, "") + "%%Trailer\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));

		new FileTransformer().processFile(job.getPath());

		assertEquals("%!PS-Adobe-3.0\n%%Pages: 2\n%%EndComments\n" + pages + "%%Trailer\n%%EOF\n",
				new String(Files.readAllBytes(job.toPath()), StandardCharsets.ISO_8859_1));
	}
}
