/*
 * PrinterMessage subtype that only gives a distinct event type for one Printer.
 */
package util.events;

import printer.Printer;

public class PrinterInstalledEvent extends PrinterMessage {
	
	public PrinterInstalledEvent(Printer printer) {
		super(printer);
	}
}
