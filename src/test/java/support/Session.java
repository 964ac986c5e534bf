package support;

import gui.AuthDialog;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import tasks.TaskManager;
import work.WorksManager;

/**
 * Logs a stand-in user in through TaskManager, as the program does.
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
}
