/*
 * Drives the printer jobs of the tray and menus against CUPS and the test server, logged in once.
 * The server's data widens a printers list to codes 101 to 105 and adds a printer entry with code
 * 105 named Aula2-Laser. The tests run in name order and share CUPS, the printers file, the server
 * data and the PrintersManager singleton: a installs three printers and leaves 105 ignored, b
 * edits the server data and checks, c installs the ignored printer, and d uninstalls. Each tray
 * job sets a flag first, then runs trayActions on a daemon thread and answers its dialogs before
 * joining it.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.ClienteDaliGui;
import gui.GuiManager;
import gui.PrintersToInstallDialog;
import gui.tray.TrayActions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.DaliStandIn;
import support.Cups;
import support.Gui;
import support.Session;
import support.StandInServer;
import threads.ThreadManager;

/**
 * The printer jobs of the menus, against CUPS and the stand-in server: install, check, install
 * the ignored ones, uninstall one and all.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrintersJobsTest {

	private static DaliStandIn server;
	private static final PrintersManager manager = PrintersManager.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		Cups.clean();
		server = StandInServer.start(StandInServer.data("\"printers\": [101, 102, 103]", "\"printers\": [101, 102, 103, 104, 105]")
				, new File("target/none.jar"));
		ObjectNode aula2 = ((ArrayNode) server.data.path("printers")).addObject();
		aula2.put("code", 105);
		aula2.put("description", "Aula2-Laser");
		aula2.put("driverVersion", "1.0");
		aula2.put("address", "10.0.1.22");
		new GuiManager(false);
		Session.login("ana", "ana123");
	}

	@AfterClass
	public static void stop() {
		server.stop();
		Cups.clean();
	}

	/**
	 * Returns the server's printer object with the code, so a test can edit it in place. It fails
	 * with the code if no such printer exists.
	 */
	private static ObjectNode printer(int code) {
		for (org.codehaus.jackson.JsonNode p : server.data.path("printers")) {
			if (p.path("code").getIntValue() == code) {
				return (ObjectNode) p;
			}
		}
		throw new AssertionError(code);
	}

	/** Runs the tray's pending actions as ClientExecution's loop does. */
	private static Thread trayActions() {
		return Gui.background(TrayActions::trayActions);
	}

	/**
	 * Ticks each named check box, then presses "Instalar".
	 */
	private static void choose(PrintersToInstallDialog d, String... printers) {
		for (String p : printers) {
			((JCheckBox) Gui.button(d, p)).doClick();
		}
		Gui.button(d, "Instalar").doClick();
	}

	/**
	 * The texts of the "Desinstalar impresoras" submenu entries in order, "Todas" first.
	 */
	private static List<String> uninstallMenu() {
		ClienteDaliGui window = Gui.frame(ClienteDaliGui.class);
		List<String> entries = new ArrayList<>();
		for (java.awt.Component c : ((JMenu) Gui.menuItem(window, "Desinstalar impresoras")).getMenuComponents()) {
			if (c instanceof JMenuItem) {
				entries.add(((JMenuItem) c).getText());
			}
		}
		return entries;
	}


	@Test
	public void a_installPrinters() throws Exception {
		// The flag is set before the thread starts, since trayActions acts on the flags already
		// set.
		TrayActions.setInstallPrinters(true);
		Thread actions = trayActions();
		Gui.answer(PrintersToInstallDialog.class, d -> {
			// The dialog's first JButton is hidden on this install. In b_, where the check offers
			// new printers, it is shown.
			assertFalse(Gui.find(d, javax.swing.JButton.class, null).isVisible());
			// Aula2-Laser (105) is left unticked, so it ends up as the only ignored printer.
			// Sin-Driver is ticked, but its install fails.
			choose(d, "Aula1-Laser", "Biblioteca-Color", "Sala-Atasco", "Sin-Driver");
		});
		// the driver of Sin-Driver has no PPD: the user is told and the server too
		assertTrue(Gui.answerPane("driver necesario", 0).contains("Unknown 1000"));
		actions.join(60000);

		assertTrue(Cups.printers().containsAll(java.util.Arrays.asList("Aula1-Laser", "Biblioteca-Color", "Sala-Atasco")));
		assertFalse(Cups.printers().contains("Sin-Driver"));
		assertEquals("No se encontró ningún fichero PPD", server.driverErrors.get(0));
		assertEquals(3, new PrintersPropertiesManager().count());
		// a printer code is looked up in the printers' ports, not in the counters
		assertFalse(new PrintersPropertiesManager().existInstalledPrinter(3));
		assertTrue(new PrintersPropertiesManager().existInstalledPrinter(101));
		// A Printer built from code 101 alone matches the managed one in equals and hashCode, so
		// the set holds one element.
		assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(manager.getPrinter(101), new Printer(101))).size());
		assertEquals("1", manager.getPrinter(101).getProfileVersion());
		// Three threads are alive, one for each of the three installed printers.
		assertEquals(3, ThreadManager.getInstance().aliveThreads());
		assertEquals(java.util.Arrays.asList(105), manager.getIgnoredPrinters());
		assertEquals(java.util.Arrays.asList("Todas", "Aula1-Laser", "Biblioteca-Color", "Sala-Atasco"), uninstallMenu());
	}

	@Test
	public void b_checkPrintersUpdatesRemovesAndOffersTheNewOnes() throws Exception {
		// a driver that can't be downloaded fails its update and leaves nothing in the way of the next
		messages.Printer noDriver = new messages.Printer();
		noDriver.driver = "https://localhost:8443/download/driver/999.zip";
		// updatePrinter returns false when the driver can't be downloaded, and the check below
		// still updates printer 101.
		assertFalse(manager.updatePrinter(manager.getPrinter(101), noDriver));
		((ArrayNode) server.data.path("revoked")).add(103);
		((ArrayNode) server.data.path("users").path("ana").path("printers")).remove(1);
		printer(101).put("driverVersion", "1.1");
		printer(101).put("address", "10.0.9.9");
		printer(101).put("snmp", "NO");

		TrayActions.setCheckPrinters(true);
		Thread actions = trayActions();
		Gui.answer(PrintersToInstallDialog.class, d -> {
			// only the new printer, with the info that the others can be installed later
			assertTrue(Gui.find(d, javax.swing.JButton.class, null).isVisible());
			// Only Sin-Driver (104) is offered, because 105 stays ignored. Cancelling adds 104 to
			// the ignored printers.
			assertEquals(java.util.Arrays.asList("Sin-Driver"), Gui.texts(d, JCheckBox.class));
			Gui.button(d, "Cancelar").doClick();
		});
		actions.join(60000);

		// Only Aula1-Laser remains: 102 left the user's list and 103 was revoked. Its updated data
		// must also reach the printers file.
		assertEquals(java.util.Arrays.asList("Aula1-Laser"), Cups.printers());
		Printer updated = new PrintersPropertiesManager().getInstalledPrinter_byCode(101);
		assertEquals("1.1", updated.getDriverVersion());
		assertEquals("10.0.9.9", updated.getAddress());
		assertEquals("NO", updated.getClienteRedirigeSnmp());
		assertTrue(manager.getIgnoredPrinters().contains(104));
	}

	@Test
	public void c_installPrintersOffersTheIgnoredOnesAgain() throws Exception {
		TrayActions.setInstallPrinters(true);
		Thread actions = trayActions();
		Gui.answer(PrintersToInstallDialog.class, d -> {
			// A manual install offers the ignored printers (105 and 104) again. Installing only
			// Aula2-Laser leaves 104 ignored.
			assertEquals(java.util.Arrays.asList("Aula2-Laser", "Sin-Driver"), Gui.texts(d, JCheckBox.class));
			choose(d, "Aula2-Laser");
		});
		actions.join(60000);
		assertTrue(Cups.printers().contains("Aula2-Laser"));
		assertEquals(java.util.Arrays.asList(104), manager.getIgnoredPrinters());
	}

	@Test
	public void d_uninstallOnePrinterThenAll() throws Exception {
		ClienteDaliGui window = Gui.frame(ClienteDaliGui.class);
		JMenu submenu = (JMenu) Gui.menuItem(window, "Desinstalar impresoras");
		JMenuItem aula2 = null;
		for (java.awt.Component c : submenu.getMenuComponents()) {
			if (c instanceof JMenuItem && "Aula2-Laser".equals(((JMenuItem) c).getText())) {
				aula2 = (JMenuItem) c;
			}
		}
		// Clicking one printer's entry uninstalls it right away: it is gone from CUPS and from the
		// submenu with no tray thread.
		Gui.onEdt(aula2::doClick);
		assertFalse(Cups.printers().contains("Aula2-Laser"));
		assertEquals(java.util.Arrays.asList("Todas", "Aula1-Laser"), uninstallMenu());

		// Entry 0, "Todas", is carried out by the tray actions. Its confirmation pane is answered
		// with its first button, and then CUPS, the printers file and the submenu must be emptied.
		Gui.onEdt(((JMenuItem) submenu.getMenuComponent(0))::doClick);
		Thread actions = trayActions();
		Gui.answerPane("eliminar todas las impresoras", 0);
		actions.join(30000);
		assertTrue(Cups.printers().isEmpty());
		assertEquals(0, new PrintersPropertiesManager().count());
		assertEquals(java.util.Arrays.asList("Todas"), uninstallMenu());
	}
}
