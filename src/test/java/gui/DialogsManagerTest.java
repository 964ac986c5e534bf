package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import messages.AuthMessage;
import messages.CancelOption;

import org.junit.Test;

import support.Gui;
import support.Session;

/**
 * The dialogs the program opens through DialogsManager, answered as a user would.
 */
public class DialogsManagerTest {

	@Test
	public void authDialogGivesTheTypedCredentialsOrNoneWhenCancelled() throws Exception {
		AtomicReference<AuthMessage> result = new AtomicReference<>();
		Thread asking = Gui.background(() -> result.set(DialogsManager.authDialog()));
		Session.answerLogin("ana", "ana123");
		asking.join(10000);
		assertEquals("ana", result.get().user);
		assertEquals("ana123", result.get().password);

		asking = Gui.background(() -> result.set(DialogsManager.authDialog()));
		Gui.answer(AuthDialog.class, d -> {
			Gui.find(d, JTextField.class, "user").setText("ana");
			Gui.button(d, "Cancelar").doClick();
		});
		asking.join(10000);
		assertNull(result.get().user);
	}

	@Test
	public void cancelReasonDialogGivesTheChosenReasonWithTheUsersText() throws Exception {
		CancelOption[] options = { new CancelOption(1, "Me he equivocado", null), new CancelOption(2, "Caro", null) };
		AtomicReference<CancelOption> result = new AtomicReference<>();
		Thread asking = Gui.background(() -> result.set(DialogsManager.cancelReasonDialog(options)));
		Gui.answer(CancelReasonsDialog.class, d -> {
			assertEquals(java.util.Arrays.asList("Me he equivocado", "Caro"), Gui.texts(d, JRadioButton.class));
			assertTrue(!Gui.button(d, "Aceptar").isEnabled());
			((JRadioButton) Gui.button(d, "Caro")).doClick();
			Gui.find(d, JTextField.class, "userText").setText("demasiadas páginas");
			Gui.button(d, "Aceptar").doClick();
		});
		asking.join(10000);
		assertEquals(2, result.get().code);
		assertEquals("demasiadas páginas", result.get().userText);
	}

	@Test(timeout = 15000)
	public void temporalMessageClosesByItself() {
		DialogsManager.info_noBalloon_temporal("Instalación finalizada correctamente. ");
	}
}
