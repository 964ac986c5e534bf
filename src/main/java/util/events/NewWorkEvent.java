/*
 * Carries a file path, a Printer and a details map, set once in the constructor and only read back
 * through getters; the map is kept by reference.
 */
package util.events;

import java.util.Map;

import printer.Printer;

public class NewWorkEvent {
	private String path;
	private Printer printer;
	private Map<String, Object> details;

	public NewWorkEvent(String path, Printer printer, Map<String, Object> details) {
		this.path = path;
		this.printer = printer;
		this.details = details;
	}
	
	public String getPath() {
		return path;
	}
	
	public Printer getPrinter() {
		return printer;
	}

	public Map<String, Object> getDetails() {
		return details;
	}
}
