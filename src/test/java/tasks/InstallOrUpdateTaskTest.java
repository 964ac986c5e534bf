/*
 * Serves a jar file from target through the local HTTPS server and runs
 * TaskManager.installOrUpdate and InstallOrUpdateTask against it. Each run compares the installed
 * jar's bytes, and the presence of the "updated" marker file, with the served contents as they
 * change. The served file's modification time is what the server sends as Last-Modified. The test
 * therefore moves that time an hour or two either way, making the server's jar older or newer than
 * the one installed. The update observer is registered before these tasks run, as the program
 * does.
 */
package tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixbedor.OSUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.um.dali.util.ClienteDaliUpdateObserver;

import standin.DaliStandIn;
import support.StandInServer;
import util.eventbus.EventBusFactory;

/**
 * Install and update of the client jar from the stand-in server (url.jar).
 */
public class InstallOrUpdateTaskTest {

	private static DaliStandIn server;
	/**
	 * Served under /download/ plus this file name, which is how the server matches the request
	 * path.
	 */
	private static File served = new File("target/standin-jar/ClienteDali.jar");

	@BeforeClass
	public static void startServer() throws Exception {
		served.getParentFile().mkdirs();
		server = StandInServer.start(served);
		// as Main.runProgram does
		EventBusFactory.getInstance().getEventBus().register(new ClienteDaliUpdateObserver());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// leaves no test jar where the program installs itself
		new File(OSUtil.getInstallPath() + "ClienteDali.jar").delete();
	}

	@Test
	public void aMigratingInstallRemovesTheOldAutostartEntry() throws Exception {
		// as InstallOrUpdateTaskV3.doFirstInstall does when the install path has changed
		File autostart = new File(System.getenv("HOME") + "/.config/autostart/ClienteDali.desktop");
		autostart.getParentFile().mkdirs();
		Files.write(autostart.toPath(), "[Desktop Entry]\n".getBytes());
		assertTrue(OSUtil.removeOldRunAtInit());
		assertFalse(autostart.exists());
	}

	@Test
	public void firstInstallThenUpdateOnlyWhenTheServersJarIsNewer() throws Exception {
		File installed = new File(OSUtil.getInstallPath() + "ClienteDali.jar");
		File updated = new File(OSUtil.getInstallPath() + "updated");
		// Both files are removed, so the first call is a first install and the "updated" marker
		// starts out absent.
		installed.delete();
		updated.delete();
		Files.write(served.toPath(), "version 1".getBytes());
		// One hour in the past, so it is older than the copy installed next, and the second call
		// finds nothing newer.
		served.setLastModified(System.currentTimeMillis() - 3600000);

		assertTrue(TaskManager.getInstance().installOrUpdate());
		assertArrayEquals("version 1".getBytes(), Files.readAllBytes(installed.toPath()));
		assertTrue(new File("/usr/share/applications/ClienteDali.desktop").exists());
		assertFalse(updated.exists());

		assertFalse(TaskManager.getInstance().installOrUpdate());

		Files.write(served.toPath(), "version 2".getBytes());
		// One hour ahead, later than the installed copy, so this call updates it and creates the
		// "updated" marker.
		served.setLastModified(System.currentTimeMillis() + 3600000);
		assertTrue(TaskManager.getInstance().installOrUpdate());
		assertArrayEquals("version 2".getBytes(), Files.readAllBytes(installed.toPath()));
		assertTrue(updated.exists());

		// the first form of the task updates when the server's jar is newer, and only then
		Files.write(served.toPath(), "version 3".getBytes());
		// Two hours ahead, to stay newer than the jar just installed; the next write is set two
		// hours back, so it is older and must be left alone.
		served.setLastModified(System.currentTimeMillis() + 7200000);
		assertTrue(new InstallOrUpdateTask().doInBackground());
		assertArrayEquals("version 3".getBytes(), Files.readAllBytes(installed.toPath()));
		Files.write(served.toPath(), "version 4".getBytes());
		served.setLastModified(System.currentTimeMillis() - 7200000);
		assertFalse(new InstallOrUpdateTask().doInBackground());
		assertArrayEquals("version 3".getBytes(), Files.readAllBytes(installed.toPath()));
	}
}
