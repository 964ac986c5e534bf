/*
 * Records three printers in the client's printers file but adds only two of them to CUPS, while
 * the server's data lists 103 as revoked. It then runs the start check, the default-printer dialog
 * and manual mode in name order, each test building on the CUPS state and printers file the one
 * before left. chooseDefault answers the DefaultPrinterDialog by clicking the printer's radio
 * button and then "Aceptar".
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.ClienteDaliGui;
import gui.DefaultPrinterDialog;
import gui.GuiManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import ixbedor.OSUtil;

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

/**
 * The printers check at start, the default printer and the manual mode.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrintersAtStartTest {

	private static DaliStandIn server;

	@BeforeClass
	public static void start() throws Exception {
		Cups.clean();
		server = StandInServer.start(StandInServer.data("\"revoked\": []", "\"revoked\": [103]"), new File("target/none.jar"));
		PrintersPropertiesManager properties = new PrintersPropertiesManager();
		String[] names = { "Aula1-Laser", "Biblioteca-Color", "Sala-Atasco" };
		for (int i = 0; i < 3; i++) {
			// Codes 101 to 103 go with ports 9101 to 9103, and the profile version is null.
			properties.newInstalledPrinter(new Printer(101 + i, 9101 + i, names[i], "1.0", null, "10.0.0.1", "127.0.0.1"));
			// With i == 1 skipped, Biblioteca-Color is in the printers file but missing from CUPS.
			if (i != 1) {
				Cups.lpadmin("-p", names[i], "-E", "-v", "socket://127.0.0.1:" + (9101 + i), "-P", "stubs/standin.ppd");
			}
		}
	}

	@AfterClass
	public static void stop() {
		server.stop();
		Cups.clean();
	}

	private static void chooseDefault(String printer) {
		Gui.answer(DefaultPrinterDialog.class, d -> {
			((JRadioButton) Gui.button(d, printer)).doClick();
			Gui.button(d, "Aceptar").doClick();
		});
	}

	@Test
	public void a_atStartMissingAndRevokedPrintersGoAndTheDefaultIsAsked() throws Exception {
		// The check runs on its own thread and asks for the default printer, so the dialog is
		// answered before the join. Biblioteca-Color (missing from CUPS) and Sala-Atasco (code
		// 103, revoked) must go, leaving one printer in CUPS and in the file.
		Thread checking = Session.printersChecking();
		chooseDefault("Aula1-Laser");
		checking.join(30000);
		assertEquals(Arrays.asList("Aula1-Laser"), Cups.printers());
		assertEquals(1, new PrintersPropertiesManager().count());
		assertEquals("Aula1-Laser", OSUtil.getDefaultPrinter());
	}

	@Test
	public void b_defaultPrinterDialogSetsTheChosenOne() throws Exception {
		// "Otra" is a CUPS queue the client never installed, yet the dialog must offer it.
		Cups.lpadmin("-p", "Otra", "-E", "-v", "socket://127.0.0.1:9999", "-P", "stubs/standin.ppd");
		Thread choosing = Gui.background(() -> PrintersManager.getInstance().setDefaultPrinter());
		DefaultPrinterDialog dialog = Gui.await(DefaultPrinterDialog.class);
		// The dialog preselects the current default, the one chosen in a_.
		assertTrue(((JRadioButton) Gui.button(dialog, "Aula1-Laser")).isSelected());
		chooseDefault("Otra");
		choosing.join(10000);
		assertEquals("Otra", OSUtil.getDefaultPrinter());
	}

	@Test
	public void c_manualModeDisablesThePrinterEntries() throws Exception {
		// Opened in append mode, so modo=manual is added and the installed printer stays in the
		// file.
		try (FileWriter out = new FileWriter(OSUtil.getInstallPath() + "installPrinters.properties", true)) {
			out.write("modo=manual\n");
		}
		PrintersManager.clear();
		// as Main.runProgram does
		new GuiManager(PrintersManager.getInstance().getPrintersManualMode());
		ClienteDaliGui window = Gui.frame(ClienteDaliGui.class);
		for (String entry : new String[] { "Instalar impresoras", "Desinstalar impresoras", "Comprobar impresoras", "Desinstalar Dalí" }) {
			assertFalse(entry, Gui.menuItem(window, entry).isEnabled());
		}
		// Of the entries checked, only the default-printer entry stays enabled in manual mode.
		assertTrue(Gui.menuItem(window, "Impresora predeterminada").isEnabled());
	}

}
