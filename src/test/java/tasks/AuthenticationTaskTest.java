/*
 * Runs TaskManager.authentication on a background thread while the test thread answers its Swing
 * dialogs one by one, so the blocking login can be stepped through. The first test walks through a
 * refused password, then a good one and the choice of a unit. The second test cancels the login.
 * The server is started once for the class, and the printers file is deleted first, so no unit has
 * been chosen beforehand.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.AuthDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;

import messages.AdminUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DaliStandIn;
import support.Gui;
import support.Session;
import support.StandInServer;
import util.Config;
import work.WorksManager;

/**
 * The login as the program runs it, against the stand-in server.
 */
public class AuthenticationTaskTest {

	private static DaliStandIn server;

	@BeforeClass
	public static void startServer() {
		// None of these tests download the jar, so a file that does not exist is enough here.
		server = StandInServer.start(new File("target/none.jar"));
		// no unit chosen before
		new File(ixbedor.OSUtil.getInstallPath() + "installPrinters.properties").delete();
		// as Main.runProgram does before any login
		WorksManager.getInstance();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void refusedLoginAsksAgainThenTheUnitIsChosen() throws Exception {
		AtomicBoolean result = new AtomicBoolean();
		// authentication blocks until its dialogs are answered, so it runs off the test thread,
		// and its result is kept in an AtomicBoolean to be read after the join.
		Thread login = Gui.background(() -> result.set(TaskManager.getInstance().authentication()));

		Session.answerLogin("luis", "wrong");
		// The refusal's text is the message the server sends back when the user is unknown or the
		// password does not match.
		assertEquals("Usuario o contraseña incorrectos", Gui.answerPane("incorrectos", 0));
		Session.answerLogin("luis", "luis123");
		// the placeholder is refused, then a unit of the user is taken
		Gui.answerPane("unidad de cobro", 0);
		Gui.answerPane("Debe seleccionar", 0);
		// The unit pane shown again is found by its message text, so its combo box can be driven
		// directly.
		javax.swing.JOptionPane pane = Gui.pane(Gui.await(javax.swing.JDialog.class,
				d -> Gui.pane(d) != null && String.valueOf(Gui.pane(d).getMessage()).contains("unidad de cobro")));
		// The combo box and the button are touched on the event dispatch thread, as Swing
		// requires.
		Gui.onEdt(() -> {
			JComboBox<?> units = Gui.find(pane, JComboBox.class, null);
			// Index 2 is expected to be "Biblioteca General"; this breaks if the server's unit
			// list or the list's leading placeholder entry changes.
			units.setSelectedIndex(2);
			assertEquals("Biblioteca General", ((AdminUnit) units.getSelectedItem()).name);
			Gui.buttons(pane)[0].doClick();
		});
		login.join(20000);

		assertTrue(result.get());
		assertFalse(WorksManager.getInstance().getToken().isEmpty());
		// These values come from the server's login answer and the unit chosen above; the expected
		// numbers follow the server's data file.
		assertEquals(50, Config.getInstance().getMaxSizeInMb());
		assertEquals(9, printer.PrintersManager.getInstance().getDefaultUnit());
	}

	@Test
	public void cancelledLoginGivesFalse() throws Exception {
		// It starts as true, so a false at the end proves that authentication returned false, and
		// not merely that the thread never finished within the 20 seconds.
		AtomicBoolean result = new AtomicBoolean(true);
		Thread login = Gui.background(() -> result.set(TaskManager.getInstance().authentication()));
		Gui.answer(AuthDialog.class, d -> Gui.button(d, "Cancelar").doClick());
		login.join(20000);
		assertFalse(result.get());
	}
}
