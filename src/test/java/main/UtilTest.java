/*
 * Builds a zip with one entry, linux/x64/dali.ppd, and no entries for its folders. Util.unzip must
 * create those folders itself, return true and write the file's bytes unchanged.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Util's file work that the printer installs rest on.
 */
public class UtilTest {

	@Test
	public void unzipCreatesTheFoldersOfEntriesListedWithoutThem() throws Exception {
		File folder = new File("target/unzip/");
		// Deleting earlier output keeps a file from a previous run from making the check pass.
		FileUtils.deleteQuietly(folder);
		folder.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "driver.zip")))) {
			zip.putNextEntry(new ZipEntry("linux/x64/dali.ppd"));
			zip.write("*PPD-Adobe: \"4.3\"".getBytes("UTF-8"));
			zip.closeEntry();
		}
		assertTrue(Util.getInstance().unzip("target/unzip/", "driver.zip"));
		assertArrayEquals("*PPD-Adobe: \"4.3\"".getBytes("UTF-8"),
				Files.readAllBytes(new File(folder, "linux/x64/dali.ppd").toPath()));
	}
}
