/*
 * Draws a Date cell with the pattern dd/MM/yyyy HH:mm:ss on a 24-hour clock; any other value, null
 * included, goes to the default renderer.
 */
package gui;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Date cell as day/month/year and time.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	@Override
	protected void setValue(Object value) {
		if (value instanceof Date) {
			setText(format.format((Date) value));
		} else {
			super.setValue(value);
		}
	}
}
