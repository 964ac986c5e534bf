package gui;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableCellRenderer;

public class IconCellRendered extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 5062599510150587962L;

	/**
	 * Images are scaled to 15x15. Icon values are expected to be ImageIcons, given the cast. Each
	 * value clears what it does not set, text or icon, so a reused renderer keeps nothing from a
	 * previous cell.
	 */
	@Override
	protected void setValue(Object value) {
		if (value != null) {
			if (value instanceof Icon) {
				ImageIcon imageIcon = new ImageIcon(((ImageIcon) value)
						.getImage().getScaledInstance(15, 15,
								Image.SCALE_DEFAULT));
				setIcon(imageIcon);
				setText("");
			} else {
				super.setValue(value);
				setIcon(null);
			}
		} else {
			setText("");
			setIcon(null);
		}
	}
	
	

}
