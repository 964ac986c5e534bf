/*
 * Draws the cancel column: a cell holding a work gets an "Anular" button with a 13x13 cancel icon,
 * while a null cell or a label written back by myeditor shows this blank label in the table
 * colors.
 */
package gui;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class myrenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public myrenderer() {
		// Opaque so the table's background color is actually painted behind empty cells.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(WorkListDialog.FOREGROUND);
		setBackground(WorkListDialog.BACKGROUND);
		if(value!=null && !(value instanceof JLabel)) {
			JButton button = new JButton("Anular");
			button.setBorderPainted(false); 

			ImageIcon icon = new ImageIcon(getClass().getResource("/images/cancel.png"));
			Image img = icon.getImage();  
			Image newimg = img.getScaledInstance(13, 13,  java.awt.Image.SCALE_SMOOTH);
			icon = new ImageIcon(newimg);

			button.setIcon(icon);
			return button;
		}
		return this;
	}

}
