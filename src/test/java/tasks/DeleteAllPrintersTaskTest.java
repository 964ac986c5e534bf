/*
 * Installs two printers both in CUPS and in the program's printers file. It then checks that
 * TaskManager.deleteAllPrinters empties CUPS, the file and PrintersManager's list.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import printer.Printer;
import printer.PrintersManager;
import printer.PrintersPropertiesManager;

import support.Cups;

public class DeleteAllPrintersTaskTest {

	@Test
	public void removesEveryDaliPrinterFromCupsAndThePrintersFile() {
		Cups.clean();
		PrintersPropertiesManager properties = new PrintersPropertiesManager();
		for (int port : new int[] { 9101, 9102 }) {
			// Each printer is named Dali plus its port; for example, Dali9101 listens on socket
			// 9101 and has code 101, which is the port less 9000.
			Cups.lpadmin("-p", "Dali" + port, "-E", "-v", "socket://127.0.0.1:" + port, "-P", "stubs/standin.ppd");
			properties.newInstalledPrinter(new Printer(port - 9000, port, "Dali" + port, "1.0", null, "10.0.0.1", "127.0.0.1"));
		}
		assertEquals(2, PrintersManager.getInstance().count());

		TaskManager.getInstance().deleteAllPrinters();

		assertTrue(Cups.printers().isEmpty());
		assertEquals(0, new PrintersPropertiesManager().count());
		assertEquals(0, PrintersManager.getInstance().getPrinters().size());
	}
}
