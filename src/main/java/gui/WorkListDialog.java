/*
 * Dialog listing the print works of the current session, built from WorksManager's released and
 * ended works. The constructor first refreshes work states when any work is released, then puts
 * either a placeholder label or the table built by createTable into one scroll pane. createTable
 * fills a fresh model on every call and installs it in the same JTable. The refresh and clean
 * buttons, handled in actionPerformed, rebuild the whole view after asking WorksManager to refresh
 * states or drop ended works. Cancelable works carry their Work object in the last column, where
 * myrenderer draws a button and myeditor performs the cancellation.
 */
package gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;

import work.Work;
import work.WorksManager;

public class WorkListDialog extends JDialog implements ActionListener {

	private Logger logger = Logger.getLogger(WorkListDialog.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The ordinals of these constants are the model's column indexes, so their order must match
	 * the addColumn calls in createTable.
	 */
	public enum Columns {
		NAME_COLUMN, PAGES_COLUM, PRICE_COLUMN, STATE_COLUMN, PRINTER_COLUMN, PRINTER_STATE_COLUMN, CANCEL_COLUMN
	}

	/**
	 * Shared with myeditor and myrenderer so the cancel cells use the same colors as the rest of
	 * the table.
	 */
	protected static final Color BACKGROUND = new Color(184, 207, 229);
	protected static final Color FOREGROUND = Color.BLACK;

	private JButton jButton1;
	private JButton jButton2;
	private JScrollPane jScrollPane1;
	private JLabel jLabel2;

	private JTable table;

	public WorkListDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	public void createTable() {
		try {
			// Set once any listed work is cancelable; it decides whether the cancel column gets
			// its button editor and renderer or is collapsed.
			boolean buttonColumn = false;
			// Create a table model and add the columns
			DefaultTableModel model = new DefaultTableModel();
			model.addColumn("Nombre");
			model.addColumn("Páginas");
			model.addColumn("Coste");
			model.addColumn("Estado");
			model.addColumn("Impresora");
			model.addColumn("Est. impresora");
			model.addColumn("");


			// get released and ended works, sorted by job id
			List<Work> workList = new ArrayList<Work>();
			workList.addAll(WorksManager.getInstance().getReleasedWorks());
			workList.addAll(WorksManager.getInstance().getEndedWorks());
			
			// Stream.sorted is stable here, so works with equal job ids keep the
			// released-before-ended order in which they were added.
			workList = workList.stream().sorted(Comparator.comparing(Work::getJobId)).collect(Collectors.toList());

			// iterate rows in the list
			Object[] rowData = new Object[7];
			for (int i = 0; i < workList.size(); i++) {

				// get values for row
				rowData[Columns.NAME_COLUMN.ordinal()] = workList.get(i).getName();

				// A page count of 0 is shown as an empty cell rather than as 0.
				if (workList.get(i).getPages() != 0) {
					rowData[Columns.PAGES_COLUM.ordinal()] = workList.get(i).getPages() + "";
				} else {
					rowData[Columns.PAGES_COLUM.ordinal()] = "";
				}

				rowData[Columns.PRICE_COLUMN.ordinal()] = workList.get(i).getPrice();

				rowData[Columns.STATE_COLUMN.ordinal()] = workList.get(i).getStatusString();

				if (workList.get(i).getPrinter() != null) {
					rowData[Columns.PRINTER_COLUMN.ordinal()] = workList.get(i).getPrinter().getName();
				} else {
					rowData[Columns.PRINTER_COLUMN.ordinal()] = "";
				}
				
				rowData[Columns.PRINTER_STATE_COLUMN.ordinal()] = workList.get(i).getPrinterState();
				
				// The cancel cell holds the Work itself, which myeditor needs in order to cancel
				// it; null leaves the cell blank.
				if (workList.get(i).getState().cancel()) {
					buttonColumn = true;
					rowData[Columns.CANCEL_COLUMN.ordinal()] = workList.get(i);
				} else {
					rowData[Columns.CANCEL_COLUMN.ordinal()] = null;
				}

				// add row to table
				model.addRow(rowData);
			}

			// The JTable is created once and reused; later calls only swap the model, so the
			// instance already in the scroll pane shows the new rows.
			if (table == null) {
				// create a new table
				table = new JTable(model) {
					private static final long serialVersionUID = 1L;

					// Starting an edit in the cancel column is what triggers the cancellation in
					// myeditor, which is why only that column accepts edits.
					@Override
					public boolean isCellEditable(int rowIndex, int colIndex) {
						if (colIndex == Columns.CANCEL_COLUMN.ordinal()) {
							return true;   // only the cancel column is editable
						} else return false;
					}
				};

			} else {
				table.setModel(model);
			}

			// better header layout
			JTableHeader th = table.getTableHeader();
			// Reordering is off so view column indexes keep matching the Columns ordinals that
			// myeditor passes to setValueAt.
			th.setReorderingAllowed(false);
			th.setBackground(Color.WHITE);
			th.setFont(th.getFont().deriveFont(Font.BOLD));

			// set column widths
			table.getColumnModel().getColumn(Columns.NAME_COLUMN.ordinal()).setPreferredWidth(200);
			// setModel rebuilds the table's columns from the new model, so widths, editor and
			// renderer have to be applied again on every call.
			table.getColumnModel().getColumn(Columns.PAGES_COLUM.ordinal()).setPreferredWidth(60);
			table.getColumnModel().getColumn(Columns.PRICE_COLUMN.ordinal()).setPreferredWidth(70);
			table.getColumnModel().getColumn(Columns.PRINTER_COLUMN.ordinal()).setPreferredWidth(150);
			table.getColumnModel().getColumn(Columns.STATE_COLUMN.ordinal()).setPreferredWidth(120);
			table.getColumnModel().getColumn(Columns.PRINTER_STATE_COLUMN.ordinal()).setPreferredWidth(200);
			
			// Only show CANCEL column if there are cancelable works 
			if (buttonColumn) {
				table.getColumnModel().getColumn(Columns.CANCEL_COLUMN.ordinal()).setPreferredWidth(100);
				table.getColumnModel().getColumn(Columns.CANCEL_COLUMN.ordinal()).setCellEditor(new myeditor());
				table.getColumnModel().getColumn(Columns.CANCEL_COLUMN.ordinal()).setCellRenderer(new myrenderer());
			} else {
				// A maximum width of 0 collapses the cancel column when no work is cancelable,
				// while the column stays in the model.
				table.getColumnModel().getColumn(Columns.CANCEL_COLUMN.ordinal()).setMaxWidth(0);
			}

			table.setPreferredScrollableViewportSize(new Dimension(700, 100));
			table.setForeground(FOREGROUND);
			table.setBackground(BACKGROUND);
			table.setRowSelectionAllowed(false);

			//refresh table
			table.updateUI();

		} catch(Exception e) {
			// Errors are logged and not rethrown, so callers carry on with whatever state the
			// table had reached.
			logger.error("Exception creating work list dialog table.", e);
		}

	}


	private void initComponents() {

		try {

			// States are refreshed only when some work is released, and before the counts below
			// choose between the placeholder and the table.
			if(WorksManager.getInstance().countWorksReleased()>0) {
				WorksManager.getInstance().refreshWorksState();
			}

			jLabel2 = new JLabel();

			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setTitle("Sistema impresión Dalí");
			setResizable(false);

			//Set icon
			((Frame) getOwner()).setIconImage(new ImageIcon(getClass().getResource("/images/iconoDali.png")).getImage());


			// The placeholder is shown when the session has neither released nor ended works;
			// otherwise the table from createTable is shown.
			if(WorksManager.getInstance().countWorksReleased()<=0 && WorksManager.getInstance().countWorksEnded()<=0) { 

				JLabel jLabel1 = new JLabel();
				jLabel1.setText("No hay trabajos en la sesión actual");
				jLabel1.setToolTipText("No hay trabajos enviados en la sesión actual");
				jLabel1.setHorizontalAlignment(JLabel.CENTER);

				jScrollPane1 = new JScrollPane(jLabel1);

			} else {

				createTable();


				jScrollPane1 = new JScrollPane(table);
			}

			jLabel2.setText("Lista de trabajos enviados a imprimir:");

			jScrollPane1.setName("jScrollPane1"); // NOI18N

			jButton1 = new JButton();
			jButton1.addActionListener(this);
			jButton1.setToolTipText("Actualizar");
			jButton1.setBorderPainted(false); 
			jButton1.setContentAreaFilled(false); 
			jButton1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			jButton1.setFocusPainted(false); 

			ImageIcon icon = new ImageIcon(getClass().getResource("/images/refresh.png"));
			Image img = icon.getImage();  
			// Both buttons are icon-only, with the images scaled to 22x22 and the tooltips
			// carrying the labels.
			Image newimg = img.getScaledInstance(22, 22,  java.awt.Image.SCALE_SMOOTH);
			icon = new ImageIcon(newimg);
			jButton1.setIcon(icon);

			jButton2 = new JButton();
			jButton2.addActionListener(this);
			jButton2.setToolTipText("Limpiar");
			jButton2.setBorderPainted(false); 
			jButton2.setContentAreaFilled(false); 
			jButton2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			jButton2.setFocusPainted(false); 

			icon = new ImageIcon(getClass().getResource("/images/recyclebin.png"));
			img = icon.getImage();  
			newimg = img.getScaledInstance(22, 22,  java.awt.Image.SCALE_SMOOTH);
			icon = new ImageIcon(newimg);
			jButton2.setIcon(icon);


			GroupLayout layout = new GroupLayout(getContentPane());
			getContentPane().setLayout(layout);
			// The scroll pane is at least 700 wide, and the minimum 379-pixel gap pushes both
			// buttons to the right of the caption.
			layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
							.addContainerGap()
							.add(layout.createParallelGroup(GroupLayout.LEADING)
									.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
									.add(layout.createSequentialGroup()
											.add(jLabel2)
											.addContainerGap(379, Short.MAX_VALUE)
											.add(jButton1, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
											.addContainerGap(5, Short.MAX_VALUE)
											.add(jButton2, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
											))
							.addContainerGap())
					);
			// The scroll pane is fixed at 254 pixels high under the caption row.
			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
							.addContainerGap()
							.add(layout.createParallelGroup(GroupLayout.BASELINE)
									.add(jLabel2)
									.add(jButton1, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
									.add(jButton2, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
							.addContainerGap()
							.addContainerGap(5, Short.MAX_VALUE)
							.add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 254, GroupLayout.PREFERRED_SIZE)
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					);

			// Centering uses the 750x500 size; pack() then resizes the dialog to its layout
			// without moving its top-left corner.
			setSize(750, 500);
			setLocationRelativeTo(null);
			setAlwaysOnTop(true);
			pack();

		} catch (Exception e) {
			logger.error("Exception creating work list dialog.", e);
		}
	}


	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			// get event source
			Object source = e.getSource();

			// set cursor wait while processing
			if (source.equals(this.jButton1)) {

				// A wait cursor shows on the dialog and the button while the refresh runs, and is
				// restored after the table is rebuilt.
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				this.jButton1.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// Same rule as when the dialog opens: states are refreshed only while some work is
				// released.
				if(WorksManager.getInstance().countWorksReleased()>0) {
					WorksManager.getInstance().refreshWorksState();
				}

				// With no works at all, the table is not rebuilt and the placeholder stays.
				if(WorksManager.getInstance().countWorksReleased()>0 || WorksManager.getInstance().countWorksEnded() > 0) {

					createTable();
					// Opened without works, the pane still shows the placeholder label.
					jScrollPane1.setViewportView(table);
				}
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				this.jButton1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			} else if (source.equals(this.jButton2)) {

				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				this.jButton2.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// Ended works are dropped from WorksManager first, and then the table is rebuilt
				// from what it still holds.
				WorksManager.getInstance().cleanEndedWorks();
				createTable();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				this.jButton2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			} 

		}catch(Exception ex) {
			logger.error("Exception refreshing work list dialog.", ex);
		}

	}



}
