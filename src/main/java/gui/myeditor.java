/*
 * Cell editor for the cancel column that does its work when editing starts rather than when it
 * ends. The component it returns and getCellEditorValue are both blank labels in the table's
 * colors. When editing stops, the table stores that label in the cell, and myrenderer then draws
 * it without a button.
 */
package gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import work.Work;
import work.WorksManager;

class myeditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;
	
	public myeditor() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ending the edit makes the table take getCellEditorValue's label as the cell's new value.
		fireEditingStopped();
	}

	@Override
	public Object getCellEditorValue() {
        JLabel label = new JLabel();
        label.setForeground(WorkListDialog.FOREGROUND);
        label.setBackground(WorkListDialog.BACKGROUND);
        return label; 
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		// The state cell is changed to "Anulado" only when cancelWork reports success.
		if(value instanceof Work) {
			// A value that is not a Work, such as null or a label left by an earlier edit, skips
			// the cancellation.
			if(WorksManager.getInstance().cancelWork((Work) value)) {
				table.setValueAt("Anulado", row, WorkListDialog.Columns.STATE_COLUMN.ordinal());
				table.setValueAt(null, row, WorkListDialog.Columns.CANCEL_COLUMN.ordinal());
			}
		}
		
        JLabel label = new JLabel();
        label.setForeground(WorkListDialog.FOREGROUND);
        label.setBackground(WorkListDialog.BACKGROUND);
        return label; 
	}
}
