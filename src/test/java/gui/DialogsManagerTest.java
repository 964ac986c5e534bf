/*
 * Runs each DialogsManager call on a background thread, since the call waits for the user.
 * Meanwhile the test thread finds the dialog it opens, acts on its components by name or text, and
 * then checks what the call returned. Results cross threads through an AtomicReference, and the
 * asking thread is joined with a ten-second limit.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import messages.AuthMessage;
import messages.CancelOption;
import messages.CopyShop;

import org.junit.Test;

import printer.Printer;
import support.Gui;
import support.Session;
import work.Work;

/**
 * The dialogs the program opens through DialogsManager, answered as a user would.
 */
public class DialogsManagerTest {

	@Test
	public void authDialogGivesTheTypedCredentialsOrNoneWhenCancelled() throws Exception {
		AtomicReference<AuthMessage> result = new AtomicReference<>();
		// The first round is answered through the Session helper. The second types a user and
		// presses Cancelar, which must give a null user even though text was typed.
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
			// Aceptar stays disabled until a reason is picked.
			assertTrue(!Gui.button(d, "Aceptar").isEnabled());
			((JRadioButton) Gui.button(d, "Caro")).doClick();
			Gui.find(d, JTextField.class, "userText").setText("demasiadas páginas");
			Gui.button(d, "Aceptar").doClick();
		});
		asking.join(10000);
		// Code 2 belongs to the second option, Caro, clicked above, and the typed text comes back
		// in userText.
		assertEquals(2, result.get().code);
		assertEquals("demasiadas páginas", result.get().userText);
	}

	/**
	 * Finds a button by the start of its text, for labels that carry HTML and further text; fails
	 * the test when none matches.
	 */
	private static AbstractButton buttonStarting(ConfirmWorkDialog d, String text) {
		for (AbstractButton b : Gui.buttons(d)) {
			if (b.getText().startsWith(text)) {
				return b;
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void confirmCountdownConfirmsOnlyAnOpenDialogWhoseYesCanBePressed() {
		// No while the countdown runs: the dialog stays rejected when the countdown would end
		Gui.background(() -> DialogsManager.confirmWorkDialog("Páginas: 2", null, "N", "NO", 1));
		ConfirmWorkDialog rejected = Gui.await(ConfirmWorkDialog.class);
		Gui.onEdt(() -> Gui.button(rejected, "No").doClick());
		// Waits three seconds, longer than the countdown passed as the last argument, before
		// checking the dialog is still unconfirmed.
		Gui.sleep(3000);
		assertFalse(rejected.getConfirmation());

		// not enough balance: voluntary payment ticked disables Yes, and resuming the countdown
		// from its label does not confirm past it
		Gui.background(() -> DialogsManager.confirmWorkDialog("Páginas: 2", "Páginas: 2", "N", "NP", 2));
		ConfirmWorkDialog noBalance = Gui.await(ConfirmWorkDialog.class, d -> d != rejected);
		Gui.onEdt(() -> buttonStarting(noBalance, "<html>Deseo pagar").doClick());
		assertFalse(Gui.button(noBalance, "Sí").isEnabled());
		java.util.List<JLabel> labels = new java.util.ArrayList<>();
		Gui.collect(noBalance, JLabel.class, labels);
		// Clicks every label that has a tooltip, which is how the test resumes the countdown from
		// its label.
		Gui.onEdt(() -> labels.stream().filter(l -> l.getToolTipText() != null).forEach(l -> l.dispatchEvent(
				new java.awt.event.MouseEvent(l, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false))));
		// Four seconds outlasts the countdown value of 2 passed above; the dialog must still be
		// open and unconfirmed.
		Gui.sleep(4000);
		assertTrue(noBalance.isShowing());
		assertFalse(noBalance.getConfirmation());
		// Closes the dialog with No so it does not outlive the test.
		Gui.onEdt(() -> Gui.button(noBalance, "No").doClick());
	}

	@Test
	public void directPrintGivesTheCopyShopChosenLast() throws Exception {
		// campus gets no code set while centro gets 2, so the asserted code shows which shop was
		// chosen.
		CopyShop campus = new CopyShop();
		campus.name = "Copistería Campus";
		CopyShop centro = new CopyShop();
		centro.code = 2;
		centro.name = "Reprografía Centro";
		Work work = new Work("trabajo.ps", new Printer(101));
		work.setShowData("Páginas: 2");
		work.setSecsToConfirm(0);
		work.setCopyShops(new CopyShop[] { campus, centro });
		AtomicReference<ConfirmWorkDialog.ConfirmWorkDialogResult> result = new AtomicReference<>();
		Thread asking = Gui.background(() -> result.set(DialogsManager.confirmWorkDialog(work)));
		Gui.answer(ConfirmWorkDialog.class, d -> {
			// Direct print is chosen first, then the shop in the combo box, then Sí; the result
			// must report direct print with centro's code.
			Gui.button(d, "<html>Impresión directa</html>").doClick();
			Gui.find(d, JComboBox.class, null).setSelectedItem(centro);
			Gui.button(d, "Sí").doClick();
		});
		asking.join(10000);
		assertTrue(result.get().isDirectPrint());
		assertEquals(2, result.get().getCopyShop().code);
	}

	/**
	 * No dialog is answered here: the test passes only if the call returns before the 15-second
	 * timeout, that is, if the temporal dialog closes by itself.
	 */
	@Test(timeout = 15000)
	public void temporalMessageClosesByItself() {
		DialogsManager.info_noBalloon_temporal("Instalación finalizada correctamente. ");
	}
}
