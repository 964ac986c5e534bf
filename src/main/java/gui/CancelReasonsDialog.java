/*
 * Shows one radio button per server option, all in one ButtonGroup so at most one is chosen,
 * followed by a free-text field and an Aceptar button. Aceptar stays disabled until some radio
 * button fires an action, so it can be pressed only with a reason chosen. On accept, the index of
 * the selected button picks the option at the same index in options. A new CancelOption is then
 * built with that option's code and text plus the typed text. Callers show the dialog, then read
 * getSelectedOption.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import messages.CancelOption;

/**
 * Asks why a job is not confirmed: one of the server's options and, optionally, a text of the
 * user. The choice is kept only when accepted.
 */
public class CancelReasonsDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	private CancelOption[] options;
	/**
	 * Filled in the same order as options, so index i here matches index i there; accept depends
	 * on that pairing.
	 */
	private List<JRadioButton> buttons = new ArrayList<JRadioButton>();
	private JTextField textField = new JTextField(30);
	private CancelOption selectedOption;

	public CancelReasonsDialog(Frame parent, boolean modal, CancelOption[] options) {
		super(parent, modal);
		this.options = options;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Sistema impresión Dalí");
		setResizable(false);

		JPanel panel = new GradientPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JPanel reasons = new JPanel();
		reasons.setLayout(new BoxLayout(reasons, BoxLayout.Y_AXIS));
		reasons.setOpaque(false);
		reasons.setBorder(BorderFactory.createTitledBorder("Indique el motivo por el que no imprime el trabajo"));
		final JButton acceptButton = new JButton("Aceptar");
		acceptButton.setName("acceptButton");
		acceptButton.setEnabled(false);
		ButtonGroup group = new ButtonGroup();
		for (CancelOption option : options) {
			JRadioButton button = new JRadioButton(option.showText);
			button.setOpaque(false);
			button.addActionListener(e -> acceptButton.setEnabled(true));
			group.add(button);
			buttons.add(button);
			reasons.add(button);
		}
		textField.setName("userText");
		reasons.add(textField);
		panel.add(reasons, BorderLayout.CENTER);

		acceptButton.addActionListener(e -> accept());
		getRootPane().setDefaultButton(acceptButton);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
		south.setOpaque(false);
		south.add(acceptButton);
		panel.add(south, BorderLayout.SOUTH);
		setContentPane(panel);

		pack();
		setLocationRelativeTo(null);
		setAlwaysOnTop(true);
	}

	private void accept() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				// A new option is built rather than the server's entry being changed. With options
				// (1, "A") and (2, "B"), choosing B and typing "x" gives CancelOption(2, "B",
				// "x").
				selectedOption = new CancelOption(options[i].code, options[i].showText, textField.getText());
			}
		}
		dispose();
	}

	/**
	 * The chosen option carrying the user's text, or null when the dialog was closed.
	 */
	public CancelOption getSelectedOption() {
		return selectedOption;
	}
}
