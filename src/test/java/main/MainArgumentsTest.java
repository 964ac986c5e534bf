/*
 * Runs Main.main with command-line words, and Main.runInitializers, then checks the client's files
 * in the system applications folder, the autostart folder and the user's desktop folder. install
 * creates an empty jar in the install path and the desktop folder; uninstall deletes the jar. Each
 * test deletes the files it expects to be created, so what the earlier tests left doesn't make it
 * pass.
 */
package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixbedor.OSUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The arguments of an installed client, and the initializers after an update.
 */
public class MainArgumentsTest {

	private static final File jar = new File(OSUtil.getInstallPath() + "ClienteDali.jar");
	private static final File runAtInit = new File("/usr/share/applications/ClienteDali.desktop");
	private static final File autostart = new File("/etc/xdg/autostart/ClienteDali.desktop");
	private static final File link = new File(System.getenv("HOME") + "/Desktop/ClienteDali.desktop");

	@BeforeClass
	public static void install() throws Exception {
		jar.getParentFile().mkdirs();
		jar.createNewFile();
		link.getParentFile().mkdirs();
	}

	@AfterClass
	public static void uninstall() {
		jar.delete();
	}

	@Test
	public void versionIsPrintedAndTheClientDoesNotStart() {
		// System.out is swapped to capture what main prints, and the finally block puts it back
		// even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Main.main(new String[] { "version" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("3.0.0"));
	}

	@Test
	public void linksAndRunAtInitArgumentsTogether() {
		link.delete();
		// Two words in one call: create_links must make the desktop link while REMOVE_RUN_AT_INIT
		// removes both the applications entry and the autostart entry.
		Main.main(new String[] { "create_links", "REMOVE_RUN_AT_INIT" });
		assertTrue(link.exists());
		assertFalse(runAtInit.exists());
		assertFalse(autostart.exists());

		Main.main(new String[] { "run_at_init" });
		assertTrue(runAtInit.exists());
		assertTrue(autostart.exists());
	}

	@Test
	public void afterAnUpdateTheInitializersRenewRunAtInitAndTheLink() throws Exception {
		File updated = new File(OSUtil.getInstallPath() + "updated");
		// The "updated" marker makes runInitializers act as after an update. It must delete the
		// marker and recreate both files deleted just before.
		updated.createNewFile();
		runAtInit.delete();
		link.delete();
		Main.runInitializers();
		assertFalse(updated.exists());
		assertTrue(runAtInit.exists());
		assertTrue(link.exists());
	}
}
