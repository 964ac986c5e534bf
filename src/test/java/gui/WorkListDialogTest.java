/*
 * Opens the work list on a background thread while no work exists, so the dialog starts with no
 * table. It then queues, releases and ends one work through WorksManager and presses the
 * "Actualizar" button on the event thread. The refresh must build the table with one row whose
 * name column shows the ended work.
 */
package gui;

import static org.junit.Assert.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Test;

import printer.Printer;
import support.Gui;
import work.Work;
import work.WorkState;
import work.WorksManager;

/**
 * The list of the session's works, opened from the menus through DialogsManager.
 */
public class WorkListDialogTest {

	@Test
	public void refreshShowsTheWorksThatEndedAfterTheListOpenedEmpty() {
		Gui.background(DialogsManager::workListDialog);
		WorkListDialog list = Gui.await(WorkListDialog.class);
		// Gui.find returns null when no component of the type exists, so this asserts that the
		// empty list has no table at all.
		assertEquals(null, Gui.find(list, JTable.class, null));

		WorksManager works = WorksManager.getInstance();
		works.addWork("target/trabajo.ps", new Printer(101, 9101, "Aula1-Laser"));
		Work work = works.firstWork();
		work.setName("Apuntes");
		works.releaseWork(work);
		works.endWork(work, WorkState.DONE, "0.10", 2);
		for (AbstractButton b : Gui.buttons(list)) {
			if ("Actualizar".equals(b.getToolTipText())) {
				Gui.onEdt(b::doClick);
			}
		}
		JTable table = Gui.find(list, JTable.class, null);
		assertEquals(1, table.getRowCount());
		assertEquals("Apuntes", table.getValueAt(0, WorkListDialog.Columns.NAME_COLUMN.ordinal()));
		Gui.onEdt(list::dispose);
	}
}
