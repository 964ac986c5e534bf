/*
 * Builds a message dialog on a GradientPanel. The text goes into an HTML label with the program's
 * icon, above one Aceptar button that disposes the dialog. When temporal is true, a one-shot Swing
 * timer disposes the dialog after TEMPORAL_MILLIS, whether or not the user has answered.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * A message with an accept button. The text may hold HTML and line breaks. A temporal dialog
 * closes by itself after a few seconds.
 */
public class SimpleMessageDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Five seconds; the timer fires only once because setRepeats is false.
	 */
	private static final int TEMPORAL_MILLIS = 5000;

	public SimpleMessageDialog(Frame parent, boolean modal, String message, boolean temporal) {
		super(parent, modal);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Sistema impresión Dalí");
		setResizable(false);

		JPanel panel = new GradientPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// Wrapping the message in html tags lets it carry markup, and each newline becomes a line
		// break: "a\nb" becomes "<html>a<br>b</html>".
		JLabel label = new JLabel("<html>" + message.replace("\n", "<br>") + "</html>");
		label.setName("message");
		label.setIcon(new ImageIcon(getClass().getResource("/images/iconoDali.png")));
		panel.add(label, BorderLayout.CENTER);

		JButton acceptButton = new JButton("Aceptar");
		acceptButton.setName("acceptButton");
		acceptButton.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(acceptButton);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.setOpaque(false);
		buttons.add(acceptButton);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);

		if (temporal) {
			Timer timer = new Timer(TEMPORAL_MILLIS, e -> dispose());
			timer.setRepeats(false);
			timer.start();
		}
		pack();
		setLocationRelativeTo(null);
		setAlwaysOnTop(true);
	}
}
