/*
 * Lets the user pick a default printer from radio buttons and returns the chosen name. The
 * constructor sorts the given list in place. initComponents then builds one radio button per
 * printer in that order, pre-ticks the one equal to current and groups them so that only one can
 * be on. Accept and Cancel both close the dialog through actionPerformed. Afterwards
 * getSelectedOption maps the ticked button back to its printer by index and returns null unless
 * Accept was pressed.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JRadioButton;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DefaultPrinterDialog extends javax.swing.JDialog implements ActionListener {
  private static final long serialVersionUID = -9098280686096472879L;
  private Logger logger = Logger.getLogger(DefaultPrinterDialog.class);
  private java.util.List<javax.swing.JRadioButton> list = new ArrayList<JRadioButton>();
  private java.util.List<String> printers;
  private String current;
  /**
   * Set to true only by pressing Accept; closing the window leaves it false.
   */
  private boolean accepted = false;
  private javax.swing.ButtonGroup buttonGroup1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanelOut;
  private javax.swing.JButton acceptButton;
  private javax.swing.JButton cancelButton;

  public DefaultPrinterDialog(java.awt.Frame parent, boolean modal,
          java.util.List<String> printers, String current) {
    super(parent, modal);
    // current is never null afterwards, because a null argument becomes the empty string.
    if (current != null) {
      this.current = current;
    } else {
      this.current = "";
    }
    this.printers = printers;
    // Sorts the caller's own list rather than a copy. getSelectedOption relies on this order
    // matching the order of the buttons.
    Collections.sort(this.printers);
    initComponents();
  }

  private void initComponents() {
    try {
    acceptButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    buttonGroup1 = new javax.swing.ButtonGroup();
    jPanel1 = new javax.swing.JPanel();
    jPanelOut = new GradientPanel();
    

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Sistema impresión Dalí");
    ((java.awt.Frame) (getOwner())).setIconImage(
            new javax.swing.ImageIcon(getClass().getResource("/images/iconoDali.png")).getImage());
    setResizable(false);
    jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(
            "Seleccione la impresora predeterminada"));
    jPanel1.setOpaque(false);
    acceptButton.setText("Aceptar");
    acceptButton.setMnemonic('A');
    acceptButton.addActionListener(this);
    getRootPane().setDefaultButton(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.setMnemonic('C');
    cancelButton.addActionListener(this);
    // Buttons are created in list order, so list.get(i) belongs to printers.get(i). A name equal
    // to current starts ticked, and if none matches, none is ticked. When names are duplicated,
    // both start ticked and the ButtonGroup keeps only the first one on.
    for (String printer : printers) {
      list.add(new javax.swing.JRadioButton(printer, printer.equals(current)));
    }
    for (javax.swing.JRadioButton b : list) {
      b.setOpaque(false);
    }
    org.jdesktop.layout.GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    GroupLayout.ParallelGroup pGroup = jPanel1Layout.createParallelGroup(GroupLayout.LEADING);
    // Each printer gets its own row, indented 26 px, and joins the group that keeps at most one
    // button ticked.
    for (javax.swing.JRadioButton radioButton : list) {
      pGroup.add(jPanel1Layout.createSequentialGroup().add(26, 26, 26).add(radioButton,
              GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE));
      buttonGroup1.add(radioButton);

    }
    jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
            jPanel1Layout.createSequentialGroup().add(pGroup)));

    org.jdesktop.layout.GroupLayout jPanel_OutLayout = new GroupLayout(jPanelOut);
    jPanelOut.setLayout(jPanel_OutLayout);
    jPanel_OutLayout.setHorizontalGroup(
            jPanel_OutLayout.createParallelGroup(GroupLayout.LEADING).add(
            jPanel_OutLayout.createSequentialGroup().add(
            jPanel_OutLayout.createParallelGroup(GroupLayout.LEADING).add(
            jPanel_OutLayout.createSequentialGroup().addContainerGap().add(jPanel1,
            GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(
            jPanel_OutLayout.createSequentialGroup().add(90, 90, 90).add(acceptButton).add(24, 24,
            24).add(cancelButton))).addContainerGap()));

    // Vertically the buttons stack with a small gap before each one that may stretch.
    GroupLayout.SequentialGroup group = jPanel1Layout.createSequentialGroup();
    for (javax.swing.JRadioButton radioButton : list) {
      group.addPreferredGap(LayoutStyle.RELATED, 3, Short.MAX_VALUE).add(radioButton,
              GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap();

    }
    jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
            group));

    jPanel_OutLayout.setVerticalGroup(
            jPanel_OutLayout.createParallelGroup(GroupLayout.LEADING).add(
            jPanel_OutLayout.createSequentialGroup().addContainerGap().add(jPanel1,
            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
            LayoutStyle.RELATED).add(
            jPanel_OutLayout.createParallelGroup(GroupLayout.LEADING).add(acceptButton,
            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
            cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
            GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    GroupLayout layoutcontent = new GroupLayout(getContentPane());
    getContentPane().setLayout(layoutcontent);
    layoutcontent.setHorizontalGroup(layoutcontent.createParallelGroup(GroupLayout.LEADING).add(
            jPanelOut, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    layoutcontent.setVerticalGroup(layoutcontent.createParallelGroup(GroupLayout.LEADING).add(
            jPanelOut, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

    this.setSize(500, 500);
    setLocationRelativeTo(null);
    this.setAlwaysOnTop(true);
    pack();
    } catch (Exception e) {
      logger.error("Exception creating default printer dialog.", e);
    }
  }

  /**
   * Returns null when the dialog was cancelled or closed, or when no button is ticked.
   */
  public String getSelectedOption() {
    if (accepted == true) {
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i).isSelected()) {
          return printers.get(i);
        }
      }
    }
    return null;
  }

  /**
   * Any source other than the Accept button counts as a cancel.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == acceptButton) {
      accepted = true;
    } else {
      accepted = false;
    }

    this.dispose();
  }
}
