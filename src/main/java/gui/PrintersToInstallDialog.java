/*
 * Shows a dialog of checkboxes, one per printer name, for choosing printers to install. Previously
 * ignored printers come first, with new ones in a titled panel beneath them. Each box's item
 * listener updates a shared count of checked boxes, and the Install button is enabled only while
 * that count is above zero. Install or Cancel records the outcome and disposes the dialog, after
 * which getSelectedOption returns the checked names or null. The constructor sorts both name lists
 * before initComponents builds the boxes and layouts from them.
 */
package gui;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PrintersToInstallDialog extends javax.swing.JDialog implements
		ActionListener {
	private static final long serialVersionUID = 1L;

	private Logger logger = Logger.getLogger(PrintersToInstallDialog.class);

	/**
	 * Boxes are kept in the sorted order of the names; getSelectedOption reads their text back as
	 * printer names.
	 */
	private List<JCheckBox> ignoredList = new ArrayList<JCheckBox>();
	private List<JCheckBox> newList = new ArrayList<JCheckBox>();
	private List<String> ignoredPrinters;
	private List<String> newPrinters;
	/**
	 * Set only in actionPerformed, so closing the window from its title bar leaves it false and
	 * getSelectedOption returns null.
	 */
	private boolean accepted = false;
	private boolean showInfo = true;
	/**
	 * Count of checked boxes across both lists, shared by every item listener.
	 */
	private int selected = 0;

	private JPanel jPanel_Middle;
	private JPanel jPanel_New;
	private JPanel jPanel_Out;
	private JButton acceptButton;
	private JButton cancelButton;
	private JButton infoButton;

	public PrintersToInstallDialog(Frame parent, boolean modal,
			List<String> ignoredPrinters, List<String> newPrinters,
			boolean showInfo) {
		super(parent, modal);
		if (logger.isDebugEnabled())
			logger.debug("creando PrintersToInstallDialog()");
		this.newPrinters = newPrinters;
		this.ignoredPrinters = ignoredPrinters;
		this.showInfo = showInfo;
		// Sorts the caller's lists in place, so they must be non-null and modifiable, and the
		// caller sees the new order.
		Collections.sort(this.newPrinters);
		Collections.sort(this.ignoredPrinters);
		this.initComponents();
	}

	private void initComponents() {
		try {

			acceptButton = new JButton();
			cancelButton = new JButton();
			infoButton = new JButton();
			jPanel_Out = new GradientPanel();
			jPanel_Middle = new JPanel();
			jPanel_New = new JPanel();
			GroupLayout thisLayout = null;

			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// With a null parent, Swing supplies a shared hidden Frame as the owner, so the
			// following cast to Frame holds and the icon is set on that frame.
			this.setTitle("Sistema impresión Dalí");
			((java.awt.Frame) this.getOwner())
					.setIconImage(new ImageIcon(getClass().getResource(
							"/images/iconoDali.png")).getImage());
			this.setResizable(false);

			thisLayout = new GroupLayout(getContentPane());
			this.getContentPane().setLayout(thisLayout);

			JScrollPane scrollPanel = new JScrollPane(jPanel_Middle);
			scrollPanel.setBorder(BorderFactory
					.createTitledBorder("Seleccione las impresoras a instalar"));
			scrollPanel.setOpaque(false);
			scrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPanel.getViewport().setOpaque(false);

			jPanel_New.setBorder(BorderFactory
					.createTitledBorder("Nuevas impresoras"));
			jPanel_Middle.setOpaque(false);
			jPanel_New.setOpaque(false);

			acceptButton.setText("Instalar");
			acceptButton.setMnemonic('I');
			acceptButton.addActionListener(this);
			getRootPane().setDefaultButton(acceptButton);
			// Starts disabled because every box starts unchecked; the item listeners enable it.
			acceptButton.setEnabled(false);

			cancelButton.setText("Cancelar");
			cancelButton.setMnemonic('C');
			cancelButton.addActionListener(this);

			// Without showInfo the button is hidden rather than left out, because the layouts
			// below always add it.
			if (showInfo) {
				infoButton.setBorderPainted(false);
				infoButton.setContentAreaFilled(false);
				infoButton.setFocusPainted(false);

				ImageIcon icon = new ImageIcon(getClass().getResource(
						"/images/info.png"));
				Image img = icon.getImage();
				Image newimg = img.getScaledInstance(15, 15,
						java.awt.Image.SCALE_SMOOTH);
				icon = new ImageIcon(newimg);
				infoButton.setIcon(icon);
				infoButton
						.setToolTipText("Posteriormente podrá instalar las impresoras no seleccionadas mediante la opción del menú \"Instalar impresoras\".");
				ToolTipManager.sharedInstance()
						.registerComponent(infoButton);
				// Changes the delay on the shared ToolTipManager, so it applies to every tooltip
				// in the application, not just this button.
				ToolTipManager.sharedInstance().setInitialDelay(0);
			} else {
				infoButton.setVisible(false);
			}
			// Checking two boxes then unchecking one leaves selected at 1 with Install enabled;
			// unchecking the other brings it to 0 and disables Install.
			for (String printer : this.newPrinters) {
				JCheckBox checkbox = new JCheckBox(printer, false);
				checkbox.setOpaque(false);
				checkbox.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent evt) {
						JCheckBox cb = (JCheckBox) evt.getItem();
						if (cb.isSelected()) {
							selected++;
						} else {
							selected--;
						}
						if (selected == 0) {
							acceptButton.setEnabled(false);
						} else {
							acceptButton.setEnabled(true);
						}
					}
				});
				newList.add(checkbox);

			}
			// Uses the same listener logic as the new printers, so the one counter spans both
			// lists.
			for (String printer : this.ignoredPrinters) {
				JCheckBox checkbox = new JCheckBox(printer, false);
				checkbox.setOpaque(false);
				checkbox.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent evt) {
						JCheckBox cb = (JCheckBox) evt.getItem();
						if (cb.isSelected()) {
							selected++;
						} else {
							selected--;
						}
						if (selected == 0) {
							acceptButton.setEnabled(false);
						} else {
							acceptButton.setEnabled(true);
						}
					}
				});
				ignoredList.add(checkbox);
			}

			GroupLayout jPanel_NewLayout = new GroupLayout(jPanel_New);
			// The new-printer panel gets a layout, and is placed in the middle panel, only when
			// there are new printers.
			if (this.newPrinters.size() > 0) {
				jPanel_New.setLayout(jPanel_NewLayout);
				
				GroupLayout.ParallelGroup pGroup2 = jPanel_NewLayout
						.createParallelGroup(GroupLayout.LEADING);
				for (JCheckBox checkBox : this.newList) {
					pGroup2.add(jPanel_NewLayout.createSequentialGroup()
							.add(6, 6, 6).add(checkBox, -1, 310, Short.MAX_VALUE));
				}
										
				jPanel_NewLayout
				.setHorizontalGroup(jPanel_NewLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(jPanel_NewLayout
								.createSequentialGroup().add(pGroup2)));
			}
			GroupLayout jPanel_MiddleLayout = new GroupLayout(jPanel_Middle);
			jPanel_Middle.setLayout(jPanel_MiddleLayout);
			GroupLayout.ParallelGroup pGroup = jPanel_MiddleLayout
					.createParallelGroup(GroupLayout.LEADING);
			for (JCheckBox checkBox : this.ignoredList) {
				pGroup.add(jPanel_MiddleLayout.createSequentialGroup()
						.add(10, 10, 10).add(checkBox, -1, 310, Short.MAX_VALUE));
			}
			// The 38-pixel gap and the new-printer panel follow the ignored boxes only when there
			// are new printers.
			if (this.newPrinters.size() > 0) {
				pGroup = pGroup
						.add(38, 38, 38)
						.add(jPanel_MiddleLayout.createSequentialGroup()
								.add(jPanel_New, -1, -1, -1));
			}
			jPanel_MiddleLayout.setHorizontalGroup(jPanel_MiddleLayout
					.createParallelGroup(GroupLayout.LEADING)
					.add(jPanel_MiddleLayout.createSequentialGroup()
							.add(pGroup)));
			
			// Without the info button the action buttons are pushed further right
			int gap=30;
			if (!infoButton.isVisible()) {
				gap=80;
			}
			GroupLayout jPanel_OutLayout = new GroupLayout(jPanel_Out);
			jPanel_Out.setLayout(jPanel_OutLayout);

			// The button row and the scroll panel form two rows of one parallel group; the scroll
			// panel stretches while each button stays at its 97-pixel width.
			jPanel_OutLayout
					.setHorizontalGroup(jPanel_OutLayout
							.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel_OutLayout
									.createSequentialGroup()
									.addContainerGap()
									.add(jPanel_OutLayout
											.createParallelGroup(GroupLayout.LEADING)
											.add(jPanel_OutLayout
													.createSequentialGroup()
													.add(5, 5, 5)
													.add(infoButton)
													.add(gap,gap,gap)
													.add(acceptButton, GroupLayout.PREFERRED_SIZE, 97,
															GroupLayout.PREFERRED_SIZE)
													.add(18, 18, 18)
													.add(cancelButton, GroupLayout.PREFERRED_SIZE, 97,
															GroupLayout.PREFERRED_SIZE)
													.add(96, 96, 96))
											.add(jPanel_OutLayout
													.createSequentialGroup()
													.add(scrollPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
															Short.MAX_VALUE)
													.addContainerGap()))));

			{
				// The vertical groups mirror the horizontal ones, with a related gap of at least 3
				// pixels before each box.
				if (this.newPrinters.size() > 0) {
					GroupLayout.SequentialGroup sGroup2 = jPanel_NewLayout.createSequentialGroup();
					for (JCheckBox checkBox : this.newList) {
						sGroup2.addPreferredGap(LayoutStyle.RELATED, 3,
								Short.MAX_VALUE)
								.add(checkBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap();						
					}
					jPanel_NewLayout
							.setVerticalGroup(jPanel_NewLayout
									.createParallelGroup(GroupLayout.LEADING)
									.add(sGroup2));
				}
				GroupLayout.SequentialGroup group = jPanel_MiddleLayout.createSequentialGroup();
				for (JCheckBox checkBox : this.ignoredList) {
					group.addPreferredGap(LayoutStyle.RELATED, 3,
							Short.MAX_VALUE)
							.add(checkBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
							.addContainerGap();
				}
				// A 20-pixel gap separates the ignored boxes from the new-printer panel, added
				// only when ignored printers exist.
				if (this.ignoredPrinters.size() > 0) {
					group = group.add(20, 20, 20);
				}
				if (this.newPrinters.size() > 0) {
					group = group.add(jPanel_New,
									GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE);
				}				

				jPanel_MiddleLayout
						.setVerticalGroup(jPanel_MiddleLayout.createParallelGroup(GroupLayout.LEADING)
								.add(group));

				// The scroll panel grows to at most 450 pixels tall, so long lists scroll instead
				// of enlarging the dialog; the three buttons share a baseline below it.
				jPanel_OutLayout
						.setVerticalGroup(jPanel_OutLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, jPanel_OutLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(scrollPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 450)
										.addContainerGap()
										.add(10, 10, 10)
										.add(jPanel_OutLayout
												.createParallelGroup(
														GroupLayout.BASELINE)
												.add(infoButton)
												.add(acceptButton)
												.add(cancelButton))
										.addContainerGap()));

			}
			thisLayout
					.setHorizontalGroup(thisLayout
							.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel_Out, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
			thisLayout
					.setVerticalGroup(thisLayout
							.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel_Out, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

			// pack() runs afterwards, so the final size comes from the layouts' preferred sizes.
			this.setSize(500, 300);
			this.setLocationRelativeTo(null);
			this.setAlwaysOnTop(true);

			this.pack();
		} catch (Exception e) {
			// Any exception while building is logged, not thrown, so the constructor still returns
			// a dialog.
			logger.error("Exception creating printers to install dialog.", e);
		}
	}

	/**
	 * Lists the checked names, new printers first and then ignored ones, each in sorted order, or
	 * returns null when not accepted. A name present in both input lists gets two boxes and can
	 * appear twice.
	 */
	public List<String> getSelectedOption() {
		if (this.accepted) {
			List<String> printers = new ArrayList<String>();
			for (JCheckBox checkbox : this.newList) {
				if (checkbox.isSelected()) {
					printers.add(checkbox.getText());
				}
			}

			for (JCheckBox checkbox : this.ignoredList) {
				if (checkbox.isSelected()) {
					printers.add(checkbox.getText());
				}
			}
			return printers;
		} else {
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Clicks on the info button are ignored, so it acts only as a tooltip holder. Any other
		// source disposes the dialog, with accepted true only for Install.
		if (e.getSource() != infoButton) {
			if (e.getSource() == acceptButton) {
				accepted = true;
			} else {
				accepted = false;
			}
			this.dispose();
		}
	}
}
