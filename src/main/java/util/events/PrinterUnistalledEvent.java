/*
 * PrinterMessage subtype; built with no argument, its printer is null.
 */
package util.events;

import printer.Printer;

public class PrinterUnistalledEvent extends PrinterMessage {
	public PrinterUnistalledEvent() {
		super();
	}
	
	public PrinterUnistalledEvent(Printer printer) {
		super(printer);
	}
}
