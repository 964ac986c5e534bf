package support;

import gui.AuthDialog;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import tasks.TaskManager;
import work.WorksManager;

/**
 * Logs a stand-in user in through TaskManager, as the program does, and runs the start's printers
 * check, which asks for the login when no printer is installed.
 */
public final class Session {

	private Session() {
	}

	public static void login(String user, String password) {
		WorksManager.getInstance();
		Thread login = Gui.background(() -> TaskManager.getInstance().authentication());
		answerLogin(user, password);
		try {
			login.join(20000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static void answerLogin(String user, String password) {
		Gui.answer(AuthDialog.class, d -> {
			Gui.find(d, JTextField.class, "user").setText(user);
			Gui.find(d, JPasswordField.class, "password").setText(password);
			Gui.button(d, "Aceptar").doClick();
		});
	}

	/** Main's printers check at start, in the background as the dialogs it shows need. */
	public static Thread printersChecking() {
		return Gui.background(() -> {
			try {
				java.lang.reflect.Method check = main.Main.class.getDeclaredMethod("printersChecking");
				check.setAccessible(true);
				check.invoke(null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
