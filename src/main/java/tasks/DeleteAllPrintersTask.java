/*
 * Uninstalls every installed printer in turn, passing false where the other tasks pass true. It
 * keeps going after a failure, tells the user of each failed uninstall and returns false if any
 * failed.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

import main.UserMessages;

import org.apache.log4j.Logger;

import printer.Printer;
import printer.PrintersManager;

/**
 * Uninstalls every Dalí printer.
 */
public class DeleteAllPrintersTask extends Task {

	private static Logger logger = Logger.getLogger(DeleteAllPrintersTask.class);

	@Override
	public String getDescription() {
		return "Eliminando impresoras Dalí...";
	}

	@Override
	public Boolean doInBackground() {
		clearAction();
		setProgress(0);
		List<Printer> printers = new ArrayList<Printer>(PrintersManager.getInstance().getPrinters());
		boolean result = true;
		for (Printer printer : printers) {
			addAction("Eliminando la impresora " + printer.getName() + "\n");
			if (!PrintersManager.getInstance().uninstallPrinter(printer, false)) {
				UserMessages.printerUninstallErrorMessage(printer.getName());
				result = false;
			}
			// The loop body runs only for a non-empty list, so size is never zero here. Integer
			// division: with 3 printers each step adds 33, reaching 99 before the final 100; with
			// more than 100 printers each step adds 0.
			setProgress(getProgress() + 100 / printers.size());
		}
		addAction("Impresoras eliminadas");
		setProgress(100);
		logger.debug(action);
		return result;
	}
}
