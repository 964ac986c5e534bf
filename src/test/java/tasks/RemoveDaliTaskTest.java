/*
 * Sets up what the program leaves on the system: a CUPS printer with its entry in the printers
 * file, run-at-start and desktop entries, and a running listener. It then runs removeDali and
 * OSUtil.selfDelete and checks that each of these is gone.
 */
package tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixbedor.OSUtil;

import java.io.File;
import java.net.Socket;

import org.junit.Test;

import printer.Printer;
import printer.PrintersPropertiesManager;
import support.Cups;

/**
 * "Desinstalar Dalí" as TrayActions runs it before the program exits.
 */
public class RemoveDaliTaskTest {

	@Test
	public void removesRunAtInitListenersPrintersLinkAndTheInstallFolder() throws Exception {
		Cups.clean();
		Cups.lpadmin("-p", "Aula1-Laser", "-E", "-v", "socket://127.0.0.1:9101", "-P", "stubs/standin.ppd");
		new PrintersPropertiesManager().newInstalledPrinter(new Printer(101, 9101, "Aula1-Laser", "1.0", null, "10.0.0.1", "127.0.0.1"));
		new File(System.getenv("HOME") + "/Desktop").mkdirs();
		OSUtil.setRunAtInit(OSUtil.getInstallPath());
		OSUtil.createDesktopLink();
		TaskManager.getInstance().launchPrinters();
		// Connecting proves the listener on port 9101 is up before removal; without this, the
		// refused connection later would prove nothing.
		new Socket("127.0.0.1", 9101).close();

		TaskManager.getInstance().removeDali();
		OSUtil.selfDelete();

		assertFalse(new File("/usr/share/applications/ClienteDali.desktop").exists());
		assertFalse(new File("/etc/xdg/autostart/ClienteDali.desktop").exists());
		assertTrue(Cups.printers().isEmpty());
		assertFalse(new File(System.getenv("HOME") + "/Desktop/ClienteDali.desktop").exists());
		assertFalse(new File(OSUtil.getInstallPath()).exists());
		// A refused connection is the pass; an accepted one fails with the message below.
		try {
			new Socket("127.0.0.1", 9101).close();
			throw new AssertionError("the printer's listener still runs");
		} catch (java.net.ConnectException stopped) {
		}
	}
}
