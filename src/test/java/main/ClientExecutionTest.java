/*
 * Runs a whole print path against CUPS and a local test server. A job sent with lp is picked up by
 * the printers' listeners, queued in WorksManager, confirmed through the dialogs and followed to
 * its end. The tests share the WorksManager singleton, the server and the printer set up once in
 * start, and they run in name order, so each one relies on what the earlier ones left: b releases
 * the work a queued, c follows it, f logs out the session b opened and g logs in again. waitFor
 * polls because the works change on the program's own threads.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gui.CancelReasonsDialog;
import gui.ClienteDaliGui;
import gui.ConfirmWorkDialog;
import gui.DialogsManager;
import gui.GuiManager;
import gui.PrintersToInstallDialog;
import gui.WorkListDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JRadioButton;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import printer.Printer;
import printer.PrintersPropertiesManager;
import standin.DaliStandIn;
import support.Cups;
import support.Gui;
import support.Session;
import support.StandInServer;
import tasks.TaskManager;
import work.Work;
import work.WorkState;
import work.WorksManager;

/**
 * A job printed with lp to a Dalí printer goes through the client to the stand-in server, as
 * Main.runProgram joins the parts: the printers' listeners, the window and tray, ClientExecution.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientExecutionTest {

	private static DaliStandIn server;
	private static final WorksManager works = WorksManager.getInstance();

	@BeforeClass
	public static void start() {
		// Cleaning first drops any CUPS queues or printers file left by an earlier run, so the
		// checks start from a single printer.
		Cups.clean();
		server = StandInServer.start(new File("target/none.jar"));
		// The queue prints to port 9101, the port recorded for the printer with code 101 just
		// below, and a_ expects the received job to carry that code.
		Cups.lpadmin("-p", "Aula1-Laser", "-E", "-v", "socket://127.0.0.1:9101", "-P", "stubs/standin.ppd");
		new PrintersPropertiesManager().newInstalledPrinter(
				new Printer(101, 9101, "Aula1-Laser", "1.0", "1", "10.0.1.21", "127.0.0.1"));
		new GuiManager(false);
		TaskManager.getInstance().launchPrinters();
	}

	@AfterClass
	public static void stop() {
		server.stop();
		Cups.clean();
	}

	private static void print() {
		Cups.run("/usr/bin/lp", "-d", "Aula1-Laser", "-t", "Apuntes", "src/test/resources/apuntes.ps");
	}

	/**
	 * Polls every 200 ms for up to 45 s, and fails with "timed out" once the deadline passes while
	 * the condition is still false.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 45000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Gui.sleep(200);
		}
	}


	@Test
	public void a_printedJobIsReceivedAndQueued() {
		print();
		// The work is only queued here, not released, because no ClientExecution runs yet to
		// confirm it.
		waitFor(() -> works.countWorksNotReleased() == 1);
		Work work = works.firstWork();
		assertEquals(101, work.getPrinter().getCode());
		assertTrue(new File(work.getPath()).length() > 0);
	}

	@Test
	public void b_loginRegisterSendAndConfirm() {
		// ClientExecution.run waits on the login and on the dialogs, so it runs on a daemon thread
		// while this thread answers them in turn.
		Gui.background(() -> new ClientExecution().run());
		Session.answerLogin("ana", "ana123");
		// after the login the user's other printers are offered
		Gui.answer(PrintersToInstallDialog.class, d -> Gui.button(d, "Cancelar").doClick());
		Gui.answer(ConfirmWorkDialog.class, d -> {
			assertTrue(Gui.texts(d).contains("Páginas: 2"));
			Gui.button(d, "Sí").doClick();
		});
		waitFor(() -> works.countWorksReleased() == 1);
		Work work = works.getReleasedWorks().get(0);
		assertEquals(WorkState.RELEASED, work.getState());
		// "I" is what the server records for a released job, while d and e expect a state starting
		// with "A" after a refusal or a cancel.
		assertEquals("I", server.state(work.getJobId()));
	}

	@Test
	public void c_timerFollowsTheJobToItsEnd() {
		Work work = works.getReleasedWorks().get(0);
		waitFor(() -> work.getState() == WorkState.PRINTING);
		// a printing job can't be cancelled, and the user is told so
		Gui.background(() -> works.cancelWork(work));
		String message = Gui.answerPane("No puede cancelarse", 0);
		assertTrue(message, message.contains("Imprimiendo"));
		waitFor(() -> works.countWorksEnded() == 1);
		assertEquals(WorkState.DONE, work.getState());
		assertEquals(2, work.getPages());
		assertEquals("0.10", work.getPrice());
	}

	@Test
	public void d_jobNotConfirmedAsksTheReason() {
		print();
		ConfirmWorkDialog dialog = Gui.await(ConfirmWorkDialog.class);
		// The job id is read before the answer, because the refused work then leaves the
		// not-released list (the wait below is for 0).
		String jobId = works.firstWork().getJobId();
		Gui.onEdt(() -> Gui.button(dialog, "No").doClick());
		Gui.answer(CancelReasonsDialog.class, d -> {
			((JRadioButton) Gui.button(d, "El coste es demasiado alto")).doClick();
			Gui.find(d, JTextField.class, "userText").setText("solo quería una página");
			Gui.button(d, "Aceptar").doClick();
		});
		waitFor(() -> works.countWorksNotReleased() == 0);
		// The server keeps the refusal as "A", then the chosen reason, then the user's text,
		// separated by spaces.
		assertEquals("A El coste es demasiado alto solo quería una página", server.state(jobId));
	}

	@Test
	public void e1_jobLargerThanTheSizeLimitIsRefused() {
		// A limit of 100 refuses the print, and the pane shows the limit as "(0Mb)".
		// NAME_ASCENDING runs e1_ before e_, because '1' sorts before '_'.
		util.Config.getInstance().setMaxSize(100);
		print();
		assertTrue(Gui.answerPane("tamaño máximo", 0).contains("(0Mb)"));
		waitFor(() -> works.countWorksNotReleased() == 0);
		// Reset to 0, the value the later tests in this class print with.
		util.Config.getInstance().setMaxSize(0);
	}

	@Test
	public void e_workListCancelsAPendingJob() {
		print();
		Gui.answer(ConfirmWorkDialog.class, d -> {
			// This option sends the job to the release station, so the list shows it as "En
			// liberador", a state in which it can still be cancelled.
			Gui.button(d, "Imprimir desde estación de liberación").doClick();
			Gui.button(d, "Sí").doClick();
		});
		waitFor(() -> works.countWorksReleased() == 1);
		Work work = works.getReleasedWorks().get(0);
		Gui.background(() -> DialogsManager.workListDialog());
		WorkListDialog list = Gui.await(WorkListDialog.class);
		JTable table = Gui.find(list, JTable.class, null);
		// The newest work is expected in the last row. The list also holds the work that ended in
		// c.
		int row = table.getRowCount() - 1;
		assertEquals("En liberador", table.getValueAt(row, WorkListDialog.Columns.STATE_COLUMN.ordinal()));
		// Editing the cancel cell cancels the work. Its row then reads "Anulado", its cancel cell
		// turns null and the server records "A".
		Gui.onEdt(() -> table.editCellAt(row, WorkListDialog.Columns.CANCEL_COLUMN.ordinal()));
		assertEquals("Anulado", table.getValueAt(row, WorkListDialog.Columns.STATE_COLUMN.ordinal()));
		assertNull(table.getValueAt(row, WorkListDialog.Columns.CANCEL_COLUMN.ordinal()));
		assertEquals(WorkState.CANCEL, work.getState());
		assertEquals("A", server.state(work.getJobId()));
		Gui.onEdt(list::dispose);
	}

	@Test
	public void f_logoutDropsTheSessionAndSwapsTheMenu() {
		ClienteDaliGui window = Gui.frame(ClienteDaliGui.class);
		JMenuItem login = Gui.menuItem(window, "Iniciar sesión");
		JMenuItem logout = Gui.menuItem(window, "Cerrar sesión");
		assertTrue(logout.isEnabled());
		javax.swing.SwingUtilities.invokeLater(logout::doClick);
		// the click, then the menu change it queues
		Gui.onEdt(() -> { });
		Gui.onEdt(() -> { });
		// On failure the message shows the works still held. Logout must leave the token as "" and
		// the count of ended works at 0.
		assertEquals(works.firstWork() + " " + works.getReleasedWorks(), "", works.getToken());
		assertEquals(0, works.countWorksEnded());
		assertTrue(login.isEnabled());
		assertFalse(logout.isEnabled());
	}

	@Test
	public void g_expiredSessionAsksToLogInAgain() {
		// A token the server won't take, so sending the job must ask for the login again before
		// the confirmation.
		works.setToken("caducado");
		print();
		Session.answerLogin("ana", "ana123");
		Gui.answer(ConfirmWorkDialog.class, d -> Gui.button(d, "Sí").doClick());
		waitFor(() -> works.countWorksReleased() == 1);
		assertEquals("I", server.state(works.getReleasedWorks().get(0).getJobId()));
	}

}
