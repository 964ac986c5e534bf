/*
 * Builds a login dialog on a GradientPanel: a two-by-two grid of labelled user and password fields
 * sits above centred Aceptar and Cancelar buttons. The canceled flag starts true, and only Aceptar
 * clears it before disposing. Cancelar, the window's close box and any other disposal therefore
 * all read as a cancel. Callers show the dialog, wait for it to be disposed, and then read
 * isCanceled, getUser and getPassword. The component names let tests find the fields and buttons.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Asks the user's name and password. Closing the window counts as cancelling.
 */
public class AuthDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	private JTextField userField = new JTextField(20);
	private JPasswordField passwordField = new JPasswordField(20);
	private boolean canceled = true;

	public AuthDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Sistema impresión Dalí");
		setResizable(false);

		JPanel panel = new GradientPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JPanel fields = new JPanel(new GridLayout(2, 2, 6, 6));
		fields.setOpaque(false);
		fields.setBorder(BorderFactory.createTitledBorder("Identifíquese en Dalí"));
		userField.setName("user");
		passwordField.setName("password");
		fields.add(new JLabel("Usuario:"));
		fields.add(userField);
		fields.add(new JLabel("Contraseña:"));
		fields.add(passwordField);
		panel.add(fields, BorderLayout.CENTER);

		JButton acceptButton = new JButton("Aceptar");
		acceptButton.setName("acceptButton");
		acceptButton.addActionListener(e -> {
			canceled = false;
			dispose();
		});
		JButton cancelButton = new JButton("Cancelar");
		cancelButton.setName("cancelButton");
		cancelButton.addActionListener(e -> dispose());
		// Pressing Enter in either field fires Aceptar, so typing the password and pressing Enter
		// logs in.
		getRootPane().setDefaultButton(acceptButton);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.setOpaque(false);
		buttons.add(acceptButton);
		buttons.add(cancelButton);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);

		pack();
		setLocationRelativeTo(null);
		setAlwaysOnTop(true);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public String getUser() {
		return userField.getText();
	}

	/**
	 * Builds a new String from the char array the field returns; an empty field gives an empty
	 * string, not null.
	 */
	public String getPassword() {
		return new String(passwordField.getPassword());
	}
}
