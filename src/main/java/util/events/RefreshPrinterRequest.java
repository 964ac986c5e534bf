/*
 * PrinterMessage subtype with only the implicit constructor, so getPrinter returns null.
 */
package util.events;

public class RefreshPrinterRequest extends PrinterMessage {
}
