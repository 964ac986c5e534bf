/*
 * Builds and shows the client's Swing dialogs through static methods, and each dialog-based method
 * reads the user's choice once setVisible returns and hands it back. The balloon methods first try
 * a tray balloon through TrayActions.showBalloon and fall back to a dialog only when that call
 * returns false. Plain option-pane messages share one static hidden JDialog as their owner. That
 * owner is made visible, centred and kept on top before the pane opens, then disposed afterwards.
 * The unit picker also reads and updates the default unit stored by PrintersManager.
 */
package gui;

import gui.tray.MessageLevel;
import gui.tray.TrayActions;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import messages.AdminUnit;
import messages.AuthMessage;
import messages.CancelOption;

import printer.PrintersManager;

import work.Work;

/**
 * Clase que se encarga de crear todas las ventanas gráficas del cliente Dalí.
 */
public class DialogsManager {

	/**
	 * Shared owner for the JOptionPane messages, set visible, centred and always on top before
	 * each pane so the pane opens in front. It is disposed after every message and shown again for
	 * the next one.
	 */
	private static final JDialog dialog = new JDialog();

	/**
	 * Turns the login dialog's outcome into an AuthMessage: user and password when not canceled,
	 * otherwise the no-argument AuthMessage. The getters are read after dispose, once setVisible
	 * has returned.
	 */
	public static AuthMessage authDialog() {
		AuthDialog authDialog = new AuthDialog(null, true);
		authDialog.setVisible(true);
		authDialog.dispose();
		AuthMessage message;
		if (!authDialog.isCanceled()) {
			message = new AuthMessage(authDialog.getUser(),
					authDialog.getPassword());
		} else {
			message = new AuthMessage();
		}
		return message;
	}

	/**
	 * Asks which charging unit to use, putting a placeholder of code -1 at index 0 ahead of the
	 * given units. Returns the chosen unit, or null if the user cancels.
	 */
	public static AdminUnit authDialog_askForUnit(AdminUnit[] units) {
		// The login dialog serves as parent so the input panes appear over it; it is disposed just
		// before returning.
		AuthDialog authDialog = new AuthDialog(null, false);
		authDialog.setVisible(true);
		AdminUnit[] options = new AdminUnit[units.length + 1];
		options[0] = new AdminUnit(-1, "Seleccione unidad");
		System.arraycopy(units, 0, options, 1, units.length);
		AdminUnit defaultUnit = options[0];
		int code = PrintersManager.getInstance().getDefaultUnit();
		// The preselection is the placeholder unless the stored default is positive and matches a
		// unit, e.g. units with codes 3 and 7 and a stored default of 7 preselect unit 7.
		if (code > 0) {
			// The loop does not stop at a match, so if several units share the code, the last one
			// is preselected.
			for (AdminUnit u : units) {
				if (u.code == code) {
					defaultUnit = u;
				}
			}
		}
		AdminUnit unit = (AdminUnit) JOptionPane.showInputDialog(authDialog,
				"Seleccione la unidad de cobro: ", "Sistema impresión Dalí",
				JOptionPane.QUESTION_MESSAGE, null, options, defaultUnit);
		// Asks again while the placeholder, or any unit with a negative code, is chosen; a cancel
		// returns null and ends the loop.
		while (unit != null && unit.code < 0) {
			JOptionPane.showMessageDialog(authDialog,
					"Debe seleccionar alguna de las unidades de cobro",
					"Sistema impresión Dalí", JOptionPane.ERROR_MESSAGE);
			unit = (AdminUnit) JOptionPane.showInputDialog(authDialog,
					"Seleccione la unidad de cobro: ",
					"Sistema impresión Dalí", JOptionPane.QUESTION_MESSAGE,
					null, options, defaultUnit);
		}
		// Saves the choice as the new default only when it differs from the stored one, so the
		// next call preselects it.
		if (unit != null && code != unit.code) {
			PrintersManager.getInstance().setDefaultUnit(unit.code);
		}
		authDialog.dispose();
		return unit;
	}

	public static CancelOption cancelReasonDialog(CancelOption[] options) {
		CancelReasonsDialog cancelDialog = new CancelReasonsDialog(null, true,
				options);
		cancelDialog.setVisible(true);
		cancelDialog.dispose();
		return cancelDialog.getSelectedOption();
	}

	/**
	 * Returns three flags: confirmation at index 0, pending mode at index 1 and voluntary mode at
	 * index 2. When the voluntary value is null, index 2 keeps the array default of false instead
	 * of failing on unboxing.
	 */
	public static boolean[] confirmWorkDialog(String message,
			String message_alt, String releaseMode, String voluntaryMode, int secs) {
		ConfirmWorkDialog confirmDialog = new ConfirmWorkDialog(null, true,
				message, message_alt, releaseMode, voluntaryMode, secs);
		confirmDialog.setVisible(true);
		boolean[] result = new boolean[3];
		result[0] = confirmDialog.getConfirmation();
		result[1] = confirmDialog.getPendingMode();
		if (confirmDialog.getVoluntaryMode() != null) {
			result[2] = confirmDialog.getVoluntaryMode();
		}
		return result;
	}

	public static ConfirmWorkDialog.ConfirmWorkDialogResult confirmWorkDialog(Work work) {
		ConfirmWorkDialog confirmDialog = new ConfirmWorkDialog(null, true,
				work);
		confirmDialog.setVisible(true);
		return confirmDialog.retrieveResults();
	}

	/**
	 * Appends a newline to the text and passes false as the last flag, where the temporal variants
	 * pass true.
	 */
	public static void daliSimpleMessage_noBalloon(String message) {
		SimpleMessageDialog dialog = new SimpleMessageDialog(null, true,
				message + "\n", false);
		dialog.setVisible(true);
		dialog.dispose();
	}
	
	public static String defaultPrinterDialog(List<String> printers, String current) {
		DefaultPrinterDialog dialog = new DefaultPrinterDialog(null, true, printers, current);
		dialog.setVisible(true);
		return dialog.getSelectedOption();		
	}

	/**
	 * Uses the tray balloon when showBalloon returns true; otherwise it falls back to the
	 * shared-owner error pane.
	 */
	public static void error_balloon(String message) {
		if (TrayActions.showBalloon(message, MessageLevel.ERROR)) {
			return;
		}
		error_noBalloon(message);
	}

	public static void error_noBalloon(String message) {
		dialog.setVisible(true);
		dialog.setLocationRelativeTo(null);
		dialog.setAlwaysOnTop(true);
		JOptionPane.showMessageDialog(dialog, message,
				"Sistema impresión Dalí", JOptionPane.ERROR_MESSAGE);
		dialog.dispose();
	}

	public static void info_balloon(String message) {
		if (TrayActions.showBalloon(message, MessageLevel.INFO)) {
			return;
		}
		info_noBalloon(message);
	}

	/**
	 * Unlike info_balloon, the fallback is a SimpleMessageDialog built with the true flag. Both
	 * the message and the fallback are also printed to standard output.
	 */
	public static void info_balloon_temporal(String message) {
		System.out.println("[info_balloon_temporal] " + message);
		if (TrayActions.showBalloon(message, MessageLevel.INFO)) {
			return;
		}
		System.out.println("[info_balloon_temporal] lo mostramos");
		SimpleMessageDialog dialog = new SimpleMessageDialog(null, true,
				message + "\n", true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	public static void info_noBalloon(String message) {
		dialog.setVisible(true);
		dialog.setLocationRelativeTo(null);
		dialog.setAlwaysOnTop(true);
		JOptionPane.showMessageDialog(dialog, message,
				"Sistema impresión Dalí", JOptionPane.INFORMATION_MESSAGE);
		dialog.dispose();
	}

	public static void info_noBalloon_temporal(String message) {
		SimpleMessageDialog dialog = new SimpleMessageDialog(null, true,
				message + "\n", true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	public static List<String> printersToInstallDialog(
			List<String> ignoredPrinters, List<String> newPrinters,
			boolean showInfo) {
		PrintersToInstallDialog dialog = new PrintersToInstallDialog(null,
				true, ignoredPrinters, newPrinters, showInfo);
		dialog.setVisible(true);
		return dialog.getSelectedOption();
	}

	public static void warning_balloon(String message) {
		if (TrayActions.showBalloon(message, MessageLevel.WARNING)) {
			return;
		}
		dialog.setVisible(true);
		dialog.setLocationRelativeTo(null);
		dialog.setAlwaysOnTop(true);
		JOptionPane.showMessageDialog(dialog, message,
				"Sistema impresión Dalí", JOptionPane.WARNING_MESSAGE);
		dialog.dispose();
	}

	/**
	 * Unlike the other temporal variants, the message is passed without an added newline.
	 */
	public static void warning_balloon_temporal(String message) {
		if (TrayActions.showBalloon(message, MessageLevel.WARNING))
			return;
		SimpleMessageDialog dialog = new SimpleMessageDialog(null, true,
				message, true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	public static void warning_noBalloon(String message) {
		dialog.setVisible(true);
		dialog.setLocationRelativeTo(null);
		dialog.setAlwaysOnTop(true);
		JOptionPane.showMessageDialog(dialog, message,
				"Sistema impresión Dalí", JOptionPane.WARNING_MESSAGE);
		dialog.dispose();
	}

	public static void workListDialog() {
		WorkListDialog dialog = new WorkListDialog(null, true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Returns true only for Yes; choosing No or closing the pane both give false.
	 */
	public static boolean yesno(String message) {
		dialog.setVisible(true);
		dialog.setLocationRelativeTo(null);
		dialog.setAlwaysOnTop(true);
		int option = JOptionPane.showConfirmDialog(dialog, message,
				"Sistema impresión Dalí", JOptionPane.YES_NO_OPTION);
		dialog.dispose();
		if (option == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}
}
