/*
 * Carries one printer status report: the code, a printer label, a numeric status and a
 * description. All four are set only in the constructor and read back through getters. It is
 * serializable, and toString gives a one-line form for logging.
 */
package printer;

import java.io.Serializable;

public class PrinterEvent implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized events readable as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = -240227180804668513L;
	private Integer printerCode;
	private String printer;
	private int status;
	private String description;

	public PrinterEvent(Integer printerCode, String printer, int status, String description) {
		super();
		this.printerCode = printerCode;
		this.printer = printer;
		this.status = status;
		this.description = description;
	}

	public String getPrinter() {
		return printer;
	}

	public int getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

	public Integer getPrinterCode() {
		return printerCode;
	}

	@Override
	public String toString() {
		return "PrinterEvent [printerCode=" + printerCode + ", printer=" + printer + ", status=" + status + ", description=" + description + "]";
	}

}
