/*
 * Registers one thread per known printer with ThreadManager, adding a ready line for each printer
 * the manager accepts, and on Windows also starts the SNMP thread. Errors are shown to the user
 * and logged, and the task returns true in every case.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

import main.UserMessages;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import printer.Printer;
import printer.PrintersManager;

import threads.ThreadManager;

/**
 * Launch the threads for printers and supervision
 * 
 */
public class LaunchPrintersTask extends Task {

	/**
	 * log4j
	 */
	private static Logger logger = Logger.getLogger(LaunchPrintersTask.class);

	@Override
	public String getDescription() {
		return "Preparando impresoras Dalí...";
	}

	@Override
	public Boolean doInBackground() {
		setProgress(0);
		try {
			List<Printer> printers = new ArrayList<Printer>();
			// Iterates a copy, so later changes to the manager's collection do not affect the
			// loop.
			printers.addAll(PrintersManager.getInstance().getPrinters());

			clearAction();
			setProgress(30);
			for (Printer printer : printers) {
				// add the thread to the manager
				if (ThreadManager.getInstance().addThread(printer))
					addAction("Impresora '" + printer.getName() + "' lista\n");
				// Integer division: with 3 printers each step adds 23, ending at 99; above 70
				// printers each step adds 0. An empty list skips the loop, so there is no division
				// by zero.
				setProgress(getProgress() + (70 / printers.size()));
			}
			logger.debug(action);

			// Starts SNMP thread if OS==Windows
			if (OSUtil.isWin()) {
				ThreadManager.getInstance().launchSNMP();
			}
		} catch (Exception e) {
			UserMessages.errorLaunchingPrinters(e.getMessage());
			addAction("Excepción preparando las impresoras: " + e.getMessage());
			setProgress(100);
			logger.error(getAction(), e);
		}
		return true;
	}

}
