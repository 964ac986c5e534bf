/*
 * Runs Main's printers check in the background, logs in, and ticks two printers in the install
 * dialog. It then launches the printers and uninstalls one of them through the frame's menu. It
 * checks that nothing accepts connections on port 9102 afterwards, and that a job printed through
 * CUPS to the remaining printer reaches WorksManager as one unreleased work.
 */
package threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gui.ClienteDaliGui;
import gui.GuiManager;
import gui.PrintersToInstallDialog;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DaliStandIn;
import support.Cups;
import support.Gui;
import support.Session;
import support.StandInServer;
import tasks.TaskManager;
import work.WorksManager;

/**
 * The printers' listeners as Main starts them the first time: one for each printer installed,
 * none left for one uninstalled.
 */
public class ListenersTest {

	private static DaliStandIn server;

	@BeforeClass
	public static void start() {
		Cups.clean();
		server = StandInServer.start(new File("target/none.jar"));
		// as Main.runProgram does, so that it hears the login's token
		WorksManager.getInstance();
		new GuiManager(false);
	}

	@AfterClass
	public static void stop() {
		server.stop();
		Cups.clean();
	}

	@Test
	public void firstStartListensOncePerPrinterAndNotAfterUninstall() throws Exception {
		Thread checking = Session.printersChecking();
		Session.answerLogin("ana", "ana123");
		Gui.answer(PrintersToInstallDialog.class, d -> {
			((JCheckBox) Gui.button(d, "Aula1-Laser")).doClick();
			((JCheckBox) Gui.button(d, "Biblioteca-Color")).doClick();
			Gui.button(d, "Instalar").doClick();
		});
		// The check waits on the login and install dialogs answered above, so it is joined only
		// after they are answered, with a one-minute limit.
		checking.join(60000);
		// then Main launches the printers
		TaskManager.getInstance().launchPrinters();

		JMenu submenu = (JMenu) Gui.menuItem(Gui.frame(ClienteDaliGui.class), "Desinstalar impresoras");
		// Only the item whose text is the printer's name is clicked; the submenu may hold other
		// entries.
		for (java.awt.Component c : submenu.getMenuComponents()) {
			if (c instanceof JMenuItem && "Biblioteca-Color".equals(((JMenuItem) c).getText())) {
				Gui.onEdt(((JMenuItem) c)::doClick);
			}
		}
		// as ClientExecution's loop does
		ThreadManager.getInstance().checkThreads();
		// A two-second pause before the port is probed, so the listener's shutdown has had time to
		// happen.
		Gui.sleep(2000);
		// A refused connection is the pass; an accepted one fails the test.
		try (Socket socket = new Socket("127.0.0.1", 9102)) {
			fail("something still listens for the uninstalled printer");
		} catch (ConnectException expected) {
		}

		Cups.run("/usr/bin/lp", "-d", "Aula1-Laser", "src/test/resources/apuntes.ps");
		// Polls every 200 ms for up to 45 seconds, since the job reaches the program through CUPS
		// on its own schedule.
		long end = System.currentTimeMillis() + 45000;
		while (WorksManager.getInstance().countWorksNotReleased() == 0 && System.currentTimeMillis() < end) {
			Gui.sleep(200);
		}
		assertEquals(1, WorksManager.getInstance().countWorksNotReleased());
	}
}
