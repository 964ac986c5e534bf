/*
 * Base event holding one Printer, set only at construction; the no-argument constructor leaves it
 * null.
 */
package util.events;

import printer.Printer;

public class PrinterMessage {
	
	private Printer printer;

	public PrinterMessage() {
		this(null);
	}
	
	public PrinterMessage(Printer printer) {
		this.printer = printer;
	}
	
	public Printer getPrinter() {
		return printer;
	}
}
