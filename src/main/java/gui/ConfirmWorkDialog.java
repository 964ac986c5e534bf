/*
 * Shows a confirmation window for a print job and stores the user's answers for the caller to read
 * after it closes. A constructor formats the message texts and stores the modes, then
 * initComponents builds the widgets, wires their listeners, lays them out and starts a one-second
 * countdown that presses Yes by itself when it runs out. The voluntary-payment checkbox either
 * swaps the message text or, in mode "NP", disables Yes and pauses the countdown. The direct-print
 * checkbox unlocks a list of copy shops. Yes, No and closing the window all end in dispose, which
 * stops the timer, and the caller then reads retrieveResults or the single getters.
 */
package gui;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import messages.CopyShop;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import work.Work;

public class ConfirmWorkDialog extends javax.swing.JDialog {
  
  private static final long serialVersionUID = 1L;
  private Logger logger = Logger.getLogger(ConfirmWorkDialog.class);
  private String message = "";
  private String message_alt = "";
  /**
   * "N" hides the release checkbox, "F" shows it ticked and locked, and any other value shows it
   * enabled and unticked.
   */
  private String releaseMode = "N";
  /**
   * "NO" hides the voluntary checkbox and keeps the main message; any other value shows the
   * checkbox and starts with message_alt.
   */
  private String voluntaryMode = "NO";
  /**
   * Stays false until Yes is pressed or the countdown runs out; No and closing the window leave it
   * false.
   */
  private boolean confirmation;
  /**
   * Seconds left. timerEvent counts it down, and a change of the voluntary checkbox outside mode
   * "NP" resets it to secs_original.
   */
  private int secs;
  private int secs_original;
  /**
   * Created only when the starting secs is above zero, so it stays null otherwise; every use is
   * either guarded or reachable only after a tick.
   */
  private javax.swing.Timer timer;
  private java.awt.Image iconStop;
  private java.awt.Image iconStart;
  /**
   * Null unless direct print is ticked. It is taken from the combo when the box is ticked and read
   * again in retrieveResults.
   */
  private CopyShop selectedCopyShop;
  /**
   * Set only by the Work constructor. It is null from the other constructor, which turns off every
   * copy-shop widget.
   */
  private CopyShop[] copyshops;
  private javax.swing.JLabel messageLabel;
  private javax.swing.JLabel secondsLabel;
  private javax.swing.JButton noButton;
  private javax.swing.JCheckBox releaseModeCheckBox;
  private javax.swing.JCheckBox voluntaryCheckBox;
  private javax.swing.JLabel voluntaryLabel;
  private javax.swing.JButton yesButton;
  private ItemListener itemListener;
  private ActionListener yesListener;
  private ActionListener noListener;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JCheckBox directPrintCheckBox;
  private javax.swing.JComboBox copyShopsComboBox;

  public ConfirmWorkDialog(java.awt.Frame parent, boolean modal, String message, String message_alt, String releaseMode, String voluntaryMode, int secs) {
    super(parent, modal);
    // The message must not be null. Each newline starts a new paragraph, and every '-' is indented
    // by four non-breaking spaces. For example, "A\n-b" becomes
    // "<html><p>A<p>&nbsp;&nbsp;&nbsp;&nbsp;-b</b></html>".
    this.message = "<html><p>" + message.replaceAll("\n", "<p>").replaceAll("-","&nbsp;&nbsp;&nbsp;&nbsp;-") + "</b></html>";
    // A null alternative text falls back to the main text, so both labels end up holding the same
    // HTML.
    if (message_alt==null) message_alt = message; 
    this.message_alt = "<html><p>" + message_alt.replaceAll("\n", "<p>").replaceAll("-","&nbsp;&nbsp;&nbsp;&nbsp;-") + "</b></html>";

    this.secs = secs;
    secs_original = secs;
    if (releaseMode != null)
      this.releaseMode = releaseMode;
    if (voluntaryMode != null)
      this.voluntaryMode = voluntaryMode;
    initComponents();
  }
  /**
   * Works like the other constructor but takes the texts, countdown, modes and copy shops from the
   * Work; it is the only way to get copy shops shown.
   */
  public ConfirmWorkDialog(java.awt.Frame parent, boolean modal, Work work) {
    super(parent, modal);
    this.message =
            "<html><p>" + work.getShowData().replaceAll("\n", "<p>").replaceAll("-",
            "&nbsp;&nbsp;&nbsp;&nbsp;-") + "</b></html>";
    if (work.getShowDataAlt() == null) {
      message_alt = message;
    } else {
      this.message_alt =
              "<html><p>" + work.getShowDataAlt().replaceAll("\n", "<p>").replaceAll("-",
              "&nbsp;&nbsp;&nbsp;&nbsp;-") + "</b></html>";
    }
    this.secs = work.getSecsToConfirm();
    secs_original = secs;
    if (work.getReleaseMode() != null)
      this.releaseMode = work.getReleaseMode();
    if (work.getVoluntaryMode() != null)
      this.voluntaryMode = work.getVoluntaryMode();
    this.copyshops = work.getCopyShops();
    logger.debug("copyShops received : " + copyshops);
    initComponents();
  }

  /**
   * Builds and lays out every widget, then starts the countdown. Any exception is logged, and the
   * dialog is left with whatever had been built by then.
   */
  private void initComponents() {
    try {
      // Controls both whether the release checkbox enters the layout and the height given to the
      // message further down.
      boolean showReleaseMode = !(("N").equals(releaseMode));
      messageLabel = new javax.swing.JLabel();
      secondsLabel = new javax.swing.JLabel();
      releaseModeCheckBox = new javax.swing.JCheckBox();
      voluntaryCheckBox = new javax.swing.JCheckBox();
      voluntaryLabel = new javax.swing.JLabel();
      yesButton = new javax.swing.JButton();
      noButton = new javax.swing.JButton();
      jPanel1 = new GradientPanel();
      directPrintCheckBox = new JCheckBox();

      // Copy-shop widgets are set up only for a non-empty list; otherwise copyShopsComboBox stays
      // null and is never added to the layout.
      if (showCopyshops()) {
        directPrintCheckBox.setText("<html>Impresión directa</html>");
        // A ChangeListener fires on every model change of the box, such as rollover or press, not
        // only on ticking, so it reads the combo again each time. The combo is enabled only while
        // the box is ticked.
        directPrintCheckBox.addChangeListener(new ChangeListener() {

          @Override
          public void stateChanged(ChangeEvent e) {
            JCheckBox cb = (JCheckBox)e.getSource();
            if (cb.isSelected()) {
              copyShopsComboBox.setEnabled(true);
              selectedCopyShop = (CopyShop) copyShopsComboBox.getSelectedItem();
            } else {
              copyShopsComboBox.setEnabled(false);
              selectedCopyShop = null;
            }
          }
        });
        
        DefaultComboBoxModel<CopyShop> dcbm = new DefaultComboBoxModel<CopyShop>();
        for (CopyShop copyShop : copyshops) {
          dcbm.addElement(copyShop);
        }
        copyShopsComboBox = new JComboBox<CopyShop>(dcbm);
        // Starts disabled because direct print starts unticked.
        copyShopsComboBox.setEnabled(false);
        copyShopsComboBox.setEditable(false);

      }


      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Sistema impresión Dalí");
      setResizable(false);
      secondsLabel.setText("");
      secondsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      secondsLabel.setBackground(java.awt.Color.ORANGE);
      secondsLabel.setOpaque(true);
      secondsLabel.setToolTipText("Haga click para pausar o reanudar la cuenta atrás.");
      iconStop = new ImageIcon(getClass().getResource("/images/cancel.png")).getImage().getScaledInstance(15, 15, Image.SCALE_DEFAULT);
      iconStart = new ImageIcon(getClass().getResource("/images/refresh.png")).getImage().getScaledInstance(15, 15, Image.SCALE_DEFAULT);
      secondsLabel.setIcon(new ImageIcon(iconStop));
      secondsLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      // The label becomes visible only inside timerEvent, so it can be clicked only once the timer
      // exists. Each click toggles the pause: grey with the start icon when stopped, orange with
      // the stop icon when running.
      secondsLabel.addMouseListener(new MouseListener() {

        public void mouseClicked(MouseEvent e) {
          if (timer.isRunning()) {
            timer.stop();
            secondsLabel.setBackground(java.awt.Color.GRAY);
            secondsLabel.setIcon(new ImageIcon(iconStart));
          } else {
            timer.start();
            secondsLabel.setBackground(java.awt.Color.ORANGE);
            secondsLabel.setIcon(new ImageIcon(iconStop));
          }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
      });
      // The first text is the main message when the voluntary checkbox is hidden; otherwise it is
      // the alternative, which matches the checkbox starting unticked.
      if (voluntaryMode.equals("NO")) {
        messageLabel.setText(message);
      } else {
        messageLabel.setText(message_alt);
      }
      ImageIcon icon = new ImageIcon(getClass().getResource("/images/DaliLogo.png"));
      messageLabel.setIcon(new ImageIcon(icon.getImage().getScaledInstance(210, 90, Image.SCALE_DEFAULT)));
      messageLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      messageLabel.setVerticalTextPosition(SwingConstants.TOP);
      messageLabel.setIconTextGap(-700);
      voluntaryLabel.setText("<html><font color=\"red\">No dispone de saldo suficiente para realizar el pago voluntario del trabajo.</font><br>Puede comprar saldo Dali en SUMA: portal.example (Inicio » Suma Extracurricular » Dalí).</html>");
      releaseModeCheckBox.setText("Imprimir desde estación de liberación");
      // For "F" the box is forced on, so getPendingMode returns true. For "N" it stays hidden and
      // unticked, so it returns false.
      if (releaseMode.equals("N")) {
        releaseModeCheckBox.setVisible(false);
      } else if (releaseMode.equals("F")) {
        releaseModeCheckBox.setEnabled(false);
        releaseModeCheckBox.setSelected(true);
      }
      voluntaryCheckBox.setText("<html>" + "Deseo pagar con mi saldo Dalí (trabajo personal)." + "<br>"
              + "<font size=\"2\"> Se aplicarán los precios públicos aprobados en Consejo de Gobierno del 30-09-2011" + "</font></html>");
      itemListener = new ItemListener() {

        public void itemStateChanged(ItemEvent changeEvent) {
          // "NP": not enough balance for a voluntary payment
          if (voluntaryMode.equals("NP")) {
            // Ticking the box in mode "NP" shows the no-balance notice and disables Yes; unticking
            // hides the notice and enables Yes again.
            if (changeEvent.getStateChange() == ItemEvent.SELECTED) {
              voluntaryLabel.setVisible(true);
              yesButton.setEnabled(false);
            } else {
              yesButton.setEnabled(true);
              voluntaryLabel.setVisible(false);
            }
            // The countdown is stopped on any change in this mode and stays paused until the
            // label is clicked. If it runs out while Yes is disabled, timerEvent confirms nothing.
            if (timer != null) {
              timer.stop();
            }
            secondsLabel.setBackground(java.awt.Color.GRAY);
            secondsLabel.setIcon(new ImageIcon(iconStart));
          } else {
            // Outside "NP", ticking shows the main message and unticking shows the alternative.
            // The notice below appears only while the timer runs, and the next tick overwrites it
            // with the new count.
            if (voluntaryCheckBox.isSelected()) {
              messageLabel.setText(message);
            } else {
              messageLabel.setText(message_alt);
            }
            secs = secs_original;
            if (timer != null && timer.isRunning()) {
              secondsLabel.setText("... reiniciando cuenta atrás  ");
            }
          }
        }
      };
      voluntaryCheckBox.addItemListener(itemListener);
      voluntaryCheckBox.setOpaque(false);
      // In mode "NO" the checkbox stays hidden, which makes getVoluntaryMode return null.
      if (voluntaryMode.equals("NO")) {
        voluntaryCheckBox.setVisible(false);
      }
      yesButton.setText("Sí");
      yesButton.setMnemonic('S');
      yesButton.setName("yesButton");
      // Pressing Enter presses Yes, which confirms the job.
      this.getRootPane().setDefaultButton(yesButton);
      yesListener = new ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent evt) {
          bYesActionPerformed(evt);
        }
      };
      yesButton.addActionListener(yesListener);
      noButton.setText("No");
      noButton.setMnemonic('N');
      noButton.setName("noButton");
      noListener = new ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent evt) {
          bNoActionPerformed(evt);
        }
      };
      noButton.addActionListener(noListener);

      // One horizontal column holds all rows: Yes is offset 254 px after the container gap, No is
      // 360 px from the edge, the message is 690 px wide and the seconds bar 700 px wide.
      GroupLayout layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(layout);

      GroupLayout.ParallelGroup par = layout.createParallelGroup(GroupLayout.LEADING);
      GroupLayout.ParallelGroup parTemp = layout.createParallelGroup(GroupLayout.LEADING);
      parTemp.add(layout.createSequentialGroup().add(254, 254, 254).add(yesButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
              GroupLayout.PREFERRED_SIZE));
      // The release checkbox joins the column only when it is shown, and the same test below adds
      // its vertical row.
      if (showReleaseMode) {
        parTemp.add(releaseModeCheckBox);
      }
      parTemp.add(voluntaryCheckBox).add(voluntaryLabel);

      par.add(
              layout.createSequentialGroup().addContainerGap().add(
              parTemp));

      par.add(layout.createSequentialGroup().add(360, 360, 360).add(noButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
              GroupLayout.PREFERRED_SIZE));
      if (showCopyshops()) {
        par.add(
                layout.createSequentialGroup().addContainerGap().add(
                directPrintCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).add(20, 20, 20).add(copyShopsComboBox, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
      }
      par.add(

              layout.createSequentialGroup().addContainerGap().add(
              messageLabel, GroupLayout.PREFERRED_SIZE, 690, GroupLayout.PREFERRED_SIZE));
      par.add(secondsLabel, GroupLayout.PREFERRED_SIZE, 700, GroupLayout.PREFERRED_SIZE);
      layout.setHorizontalGroup(par);

      // The message loses 30 px of height when the release checkbox takes a row, so it gets 220
      // instead of 250.
      int size = showReleaseMode ? 220 : 250;
      GroupLayout.ParallelGroup ver = layout.createParallelGroup(GroupLayout.LEADING);
      GroupLayout.SequentialGroup vsec = layout.createSequentialGroup();
      vsec.add(secondsLabel).add(11, 11, 11).add(messageLabel, GroupLayout.PREFERRED_SIZE, size, GroupLayout.PREFERRED_SIZE);
      if (showReleaseMode) {
        vsec.addPreferredGap(LayoutStyle.UNRELATED).add(releaseModeCheckBox);
      }
      vsec.addPreferredGap(LayoutStyle.UNRELATED).add(voluntaryCheckBox).addPreferredGap(LayoutStyle.UNRELATED).add(voluntaryLabel);

      if (showCopyshops()) {
        vsec.addPreferredGap(LayoutStyle.UNRELATED).add(layout.createParallelGroup().add(directPrintCheckBox).add(copyShopsComboBox, 21, 21, 21));
      }
      // Yes and No share the bottom row, placed after a gap that prefers 30 px and may stretch.
      vsec.addPreferredGap(LayoutStyle.RELATED, 30, Short.MAX_VALUE).add(
              layout.createParallelGroup(GroupLayout.LEADING).add(noButton, GroupLayout.PREFERRED_SIZE,
              GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(yesButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
              GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
      ver.add(vsec);
      layout.setVerticalGroup(ver);
      

      GroupLayout layoutcontent = new GroupLayout(getContentPane());
      getContentPane().setLayout(layoutcontent);
      // The content pane holds only the gradient panel, fixed at 700 px wide.
      layoutcontent.setHorizontalGroup(layoutcontent.createParallelGroup(GroupLayout.LEADING).add(
              jPanel1, 700, 700, 700));
      layoutcontent.setVerticalGroup(layoutcontent.createParallelGroup(GroupLayout.LEADING).add(
              jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

      // No timer is made for zero or negative secs, so such a dialog never confirms by itself and
      // never shows the seconds bar.
      if (secs > 0) {
        timer = new Timer(1000, new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            timerEvent(e);
          }
        });

        timer.start();
      }
      setSize(500, 500);
      setLocationRelativeTo(null);
      this.toFront();
      this.setAlwaysOnTop(true);
      // pack sets the final size from the layouts and replaces the 500 x 500 set above.
      pack();
      // These two labels are hidden only after pack, so the packed height already has room for
      // them when they appear later.
      voluntaryLabel.setVisible(false);
      secondsLabel.setVisible(false);
    } catch (Exception e) {
      logger.error("Exception creating confirm work dialog.", e);
    }
  }

  /**
   * Yes and No store the answer before dispose, so getConfirmation can read it after the dialog
   * has closed.
   */
  private void bYesActionPerformed(java.awt.event.ActionEvent evt) {
    confirmation = true;
    this.dispose();
  }

  private void bNoActionPerformed(java.awt.event.ActionEvent evt) {
    confirmation = false;
    this.dispose();
  }

  /**
   * Stops the countdown with the dialog, whether it is answered or closed, so a later tick
   * cannot confirm it.
   */
  @Override
  public void dispose() {
    if (timer != null) {
      timer.stop();
    }
    super.dispose();
  }

  public boolean getConfirmation() {
    return confirmation;
  }

  /**
   * True when the release checkbox is ticked. It is always true for "F" and always false for "N",
   * where the box stays hidden and unticked.
   */
  public boolean getPendingMode() {
    return releaseModeCheckBox.isSelected();
  }

  /**
   * Returns null when the voluntary checkbox was hidden (mode "NO"); otherwise returns whether it
   * is ticked.
   */
  public Boolean getVoluntaryMode() {
    if (voluntaryCheckBox.isVisible()) {
      return (voluntaryCheckBox.isSelected());
    }
    return null;
  }

  /**
   * Runs on each one-second tick. With secs = 3 the label shows 2, 1 and 0 on the first three
   * ticks, and the fourth tick stops the timer and presses Yes, so confirmation comes after about
   * secs + 1 seconds.
   */
  private void timerEvent(ActionEvent evt) {
    if (secs <= 0) {
      timer.stop();
      // Yes is disabled while voluntary payment lacks balance ("NP"); then nothing is confirmed.
      if (yesButton.isEnabled()) {
        bYesActionPerformed(evt);
      }
    } else {
      secs--;
      secondsLabel.setText("... " + secs + " s. para confirmar automáticamente  ");
      secondsLabel.setVisible(true);
    }
  }

  /**
   * Collects the answers into a ConfirmWorkDialogResult; a hidden voluntary checkbox counts as
   * false.
   */
  public ConfirmWorkDialogResult retrieveResults() {
    boolean voluntary = getVoluntaryMode() != null ? getVoluntaryMode().booleanValue() : false;
    // directPrintCheckBox is always created, so this also works without copy shops. It is then
    // unselected and selectedCopyShop is null. Otherwise the shop is the one the combo shows now,
    // which the user may have changed after ticking direct print.
    if (selectedCopyShop != null) {
      selectedCopyShop = (CopyShop) copyShopsComboBox.getSelectedItem();
    }
    return new ConfirmWorkDialogResult(getConfirmation(), getPendingMode(), 
        voluntary, directPrintCheckBox.isSelected(), selectedCopyShop);
  }

  /**
   * Copy shops are shown only for a non-null, non-empty array, and every copy-shop step checks
   * this.
   */
  private boolean showCopyshops() {
    return (copyshops != null && copyshops.length > 0);
  }
  
  /**
   * A plain holder for the dialog's answers. Because it is an inner class, it can be built only
   * through a dialog instance.
   */
  public class ConfirmWorkDialogResult {
    private boolean confirmation;
    private boolean pendingMode;
    private boolean voluntaryMode;
    private boolean directPrint;
    private CopyShop copyShop;
    
    public ConfirmWorkDialogResult() {
    }

    public ConfirmWorkDialogResult(boolean confirmation, boolean pendingMode, 
        boolean voluntaryMode, boolean directPrint, CopyShop copyShop) {
      super();
      this.confirmation = confirmation;
      this.pendingMode = pendingMode;
      this.voluntaryMode = voluntaryMode;
      this.directPrint = directPrint;
      this.copyShop = copyShop;
    }

    public boolean isConfirmation() {
      return confirmation;
    }

    public void setConfirmation(boolean confirmation) {
      this.confirmation = confirmation;
    }

    public boolean isPendingMode() {
      return pendingMode;
    }

    public void setPendingMode(boolean pendingMode) {
      this.pendingMode = pendingMode;
    }

    public boolean isVoluntaryMode() {
      return voluntaryMode;
    }

    public void setVoluntaryMode(boolean voluntaryMode) {
      this.voluntaryMode = voluntaryMode;
    }

    public boolean isDirectPrint() {
      return directPrint;
    }

    public void setDirectPrint(boolean directPrint) {
      this.directPrint = directPrint;
    }

    public CopyShop getCopyShop() {
      return copyShop;
    }

    public void setCopyShop(CopyShop copyShop) {
      this.copyShop = copyShop;
    }
  }

}
