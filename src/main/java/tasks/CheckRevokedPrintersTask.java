/*
 * Asks the server for the revoked printer codes and uninstalls each installed printer whose code
 * is among them, telling the user of each success or failure. A missing reply or code list ends
 * the task with false before anything is removed.
 */
package tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import main.ServerCommunicator;
import main.UserMessages;

import messages.PrintersRevocationResponse;

import org.apache.log4j.Logger;

import printer.Printer;
import printer.PrintersManager;

/**
 * Uninstalls the installed printers whose codes the server has revoked.
 */
public class CheckRevokedPrintersTask extends Task {

	private static Logger logger = Logger.getLogger(CheckRevokedPrintersTask.class);

	@Override
	public String getDescription() {
		return "Comprobando impresoras revocadas...";
	}

	@Override
	public Boolean doInBackground() {
		clearAction();
		addAction("Obteniendo las impresoras revocadas\n");
		setProgress(0);
		PrintersRevocationResponse response = ServerCommunicator.getInstance().getRevokedPrinters();
		if (response == null || response.codigos == null) {
			addAction("No se obtuvieron impresoras revocadas\n");
			setProgress(100);
			logger.error(action);
			return false;
		}
		setProgress(40);
		// contains compares boxed Integers with equals, so each printer's code matches by value.
		List<Integer> revoked = Arrays.asList(response.codigos);
		// Walks a copy of the installed printers, so uninstalling inside the loop does not change
		// the list being walked.
		for (Printer printer : new ArrayList<Printer>(PrintersManager.getInstance().getPrinters())) {
			if (revoked.contains(printer.getCode())) {
				addAction("Eliminando la impresora revocada " + printer.getName() + "\n");
				if (PrintersManager.getInstance().uninstallPrinter(printer, true)) {
					UserMessages.printerUninstallOKMessage(printer.getName());
				} else {
					UserMessages.printerUninstallErrorMessage(printer.getName());
				}
			}
		}
		addAction("Impresoras revocadas comprobadas");
		setProgress(100);
		return true;
	}
}
