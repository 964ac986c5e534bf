/*
 * Runs in name order against one shared window and the first system tray icon: start builds a
 * GuiManager and finds its ClienteDaliGui frame. Each test then drives the tray menu, window
 * events or menu items and polls for the effect. State carries over between tests: a opens the
 * window and the icon goes away, b reads the message table, c hides the window back to the tray,
 * and d and e use the icon and the about item.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import main.UserMessages;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import support.Gui;

/**
 * The window and the tray icon that GuiManager builds, with a tray host (trayer).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClienteDaliGuiTest {

	private static ClienteDaliGui window;

	@BeforeClass
	public static void start() {
		new GuiManager(false);
		window = Gui.frame(ClienteDaliGui.class);
	}

	/**
	 * Returns null when no icon is in the tray, which the tests use to tell that the window is
	 * shown instead.
	 */
	private static TrayIcon icon() {
		TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
		return icons.length == 0 ? null : icons[0];
	}

	/**
	 * Polls up to 100 times at 100 ms intervals, about ten seconds, then asserts the condition so
	 * that a timeout fails the test.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Gui.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void a_theTrayIconsAbrirOpensTheWindow() {
		waitFor(() -> icon() != null);
		PopupMenu popup = icon().getPopupMenu();
		// Abrir is expected to be the last item of the popup menu.
		MenuItem open = popup.getItem(popup.getItemCount() - 1);
		assertEquals("Abrir", open.getLabel());
		Gui.onEdt(() -> open.getActionListeners()[0].actionPerformed(new ActionEvent(open, 0, "Abrir")));
		waitFor(() -> window.isVisible() && icon() == null);
	}

	@Test
	public void b_messagesAreListedNewestFirstWithIconAndDate() {
		UserMessages.sessionClosedMessage();
		UserMessages.daliExecutionOKDialog();
		Gui.onEdt(() -> { });
		JTable table = Gui.find(window.getContentPane(), JTable.class, null);
		// each message is listed, and so is its balloon
		assertEquals("Sistema de impresión Dalí listo para ser usado. ", table.getValueAt(0, 2));
		// Two messages give four rows, newest first, so the earlier message sits at row 2, after
		// the later one and its balloon.
		assertEquals("Sesión cerrada correctamente", table.getValueAt(2, 2));
		assertNotNull(table.getValueAt(0, 0));
		assertTrue(table.getValueAt(0, 1) instanceof Date);
		// the icon column's renderer keeps nothing of the cell it drew before
		javax.swing.table.TableCellRenderer icons = table.getColumnModel().getColumn(0).getCellRenderer();
		// A text cell is drawn first so that the following calls would show any icon or text left
		// over from it.
		icons.getTableCellRendererComponent(table, "texto", false, false, 1, 0);
		JLabel cell = (JLabel) icons.getTableCellRendererComponent(table, table.getValueAt(0, 0), false, false, 0, 0);
		assertEquals("", cell.getText());
		cell = (JLabel) icons.getTableCellRendererComponent(table, "texto", false, false, 1, 0);
		assertNull(cell.getIcon());
	}

	@Test
	public void c_closingHidesTheWindowToTheTray() {
		Gui.onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !window.isVisible() && icon() != null);
	}

	@Test
	public void d_activatingTheIconOpensTheWorkList() {
		// Fired with invokeLater so the test thread stays free to answer the dialog the listener
		// opens.
		SwingUtilities.invokeLater(() -> icon().getActionListeners()[0].actionPerformed(new ActionEvent(icon(), 0, "")));
		Gui.answer(WorkListDialog.class, d -> {
			assertTrue(Gui.texts(d).contains("No hay trabajos en la sesión actual"));
			d.dispose();
		});
	}

	@Test
	public void e_aboutShowsTheVersion() {
		SwingUtilities.invokeLater(Gui.menuItem(window, "Acerca de...")::doClick);
		Gui.answer(SimpleMessageDialog.class, d -> {
			assertTrue(Gui.texts(d).contains("Versión del cliente: <i>v3.0.0"));
			Gui.button(d, "Aceptar").doClick();
		});
	}
}
