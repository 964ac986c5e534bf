/*
 * Fetches the user's printers from the server with the session token and reconciles them with
 * those installed through PrintersManager. When the server reports no session, the token is
 * cleared and an AuthenticationTask runs inline before the printers are asked for again. Installed
 * printers are matched by code. Unmatched server printers are split into new and previously
 * ignored ones and shown in one dialog. The chosen ones are installed and started as threads,
 * while new printers left unchosen are recorded as ignored.
 */
package tasks;

import gui.DialogsManager;

import java.util.ArrayList;
import java.util.List;

import main.ServerCommunicator;
import main.UserMessages;

import messages.PrintersResponse;
import messages.TokenMessage;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import printer.Printer;
import printer.PrintersManager;

import threads.ThreadManager;

import work.WorksManager;

/**
 * Compares the user's printers on the server with the installed ones and offers those not
 * installed. With justNewPrinters true ("Comprobar impresoras") installed printers are also updated
 * and those the server no longer offers are removed, and only new printers are offered. With false
 * ("Instalar impresoras") the printers the user ignored before are offered again with the new ones.
 */
public class CheckPrintersTask extends Task {

	private static Logger logger = Logger.getLogger(CheckPrintersTask.class);

	private boolean justNewPrinters;

	public CheckPrintersTask(boolean justNewPrinters) {
		this.justNewPrinters = justNewPrinters;
	}

	@Override
	public String getDescription() {
		return "Comprobando impresoras Dalí...";
	}

	@Override
	public Boolean doInBackground() {
		clearAction();
		addAction("Obteniendo las impresoras del usuario\n");
		setProgress(0);
		PrintersManager manager = PrintersManager.getInstance();
		try {
			PrintersResponse response;
			while (true) {
				// Repeats only while the reply says there is no session; each repeat needs a fresh
				// login, and cancelling that login ends the task. A null code also leaves the loop
				// and is rejected just below.
				response = ServerCommunicator.getInstance().getPrinters(new TokenMessage(
						WorksManager.getInstance().getToken(), manager.installJustGroupPrinters(), OSUtil.getOS()));
				if (response == null) {
					UserMessages.communicationErrorMessage();
					addAction("Error en la conexión. Respuesta nula\n");
					setProgress(100);
					return false;
				}
				if (response.code == null || response.code != PrintersResponse.ERROR_NO_SESION) {
					break;
				}
				WorksManager.getInstance().setToken("");
				if (!new AuthenticationTask().doInBackground()) {
					addAction("Autenticación cancelada por el usuario");
					setProgress(100);
					return false;
				}
			}
			// ERROR_NO_IMPRESORAS goes on like OK. If the list then comes back empty, no installed
			// printer is matched, so with justNewPrinters all of them are uninstalled.
			if (response.code == null || (response.code != PrintersResponse.OK
					&& response.code != PrintersResponse.ERROR_NO_IMPRESORAS)) {
				DialogsManager.error_noBalloon(response.message);
				addAction("Error obteniendo las impresoras: " + response.message);
				setProgress(100);
				return false;
			}
			List<messages.Printer> serverPrinters = new ArrayList<messages.Printer>();
			if (response.impresoras != null) {
				for (messages.Printer serverPrinter : response.impresoras) {
					serverPrinters.add(serverPrinter);
				}
			}
			setProgress(20);

			List<Integer> installedCodes = new ArrayList<Integer>();
			// Walks a copy of the installed printers, so uninstalling through the manager inside
			// the loop does not touch the list being walked.
			for (Printer printer : new ArrayList<Printer>(manager.getPrinters())) {
				messages.Printer serverPrinter = find(serverPrinters, printer.getCode());
				if (serverPrinter != null) {
					installedCodes.add(printer.getCode());
					if (justNewPrinters) {
						update(printer, serverPrinter);
					}
				} else if (justNewPrinters) {
					addAction("Eliminando la impresora " + printer.getName() + "\n");
					if (manager.uninstallPrinter(printer, true)) {
						UserMessages.printerUninstallOKMessage(printer.getName());
					}
				}
			}
			setProgress(50);

			// Ignored codes are offered again only when justNewPrinters is false. For example,
			// server printers 1, 2 and 3 with 1 installed and 3 ignored give newNames [2]; with
			// Instalar impresoras they also give ignoredNames [3].
			List<Integer> ignoredCodes = manager.getIgnoredPrinters();
			List<String> ignoredNames = new ArrayList<String>();
			List<String> newNames = new ArrayList<String>();
			for (messages.Printer serverPrinter : serverPrinters) {
				if (installedCodes.contains(serverPrinter.codigo)) {
					continue;
				}
				if (!ignoredCodes.contains(serverPrinter.codigo)) {
					newNames.add(serverPrinter.descripcion);
				} else if (!justNewPrinters) {
					ignoredNames.add(serverPrinter.descripcion);
				}
			}
			// Comprobar impresoras ends quietly when nothing is on offer, while Instalar
			// impresoras tells the user there is nothing to install.
			if (newNames.isEmpty() && ignoredNames.isEmpty()) {
				if (!justNewPrinters) {
					UserMessages.noPrintersToInstall();
				}
				addAction("No hay impresoras para instalar");
				setProgress(100);
				return true;
			}

			List<String> selected = DialogsManager.printersToInstallDialog(ignoredNames, newNames, justNewPrinters);
			// A null answer counts as nothing selected, so every printer offered as new is then
			// recorded as ignored.
			if (selected == null) {
				selected = new ArrayList<String>();
			}
			setProgress(60);
			// Selection is matched by description, so two server printers with the same
			// description are both installed or both left out.
			for (messages.Printer serverPrinter : serverPrinters) {
				boolean ignored = ignoredCodes.contains(serverPrinter.codigo);
				if (selected.contains(serverPrinter.descripcion)) {
					addAction("Instalando la impresora " + serverPrinter.descripcion + "\n");
					Printer printer = manager.installPrinter(serverPrinter);
					if (printer != null) {
						ThreadManager.getInstance().addThread(printer);
						if (ignored) {
							// A printer installed from the ignored list is removed from that list
							// by the position getIgnoredNumber gives for its code.
							manager.deleteIgnoredPrinter(manager.getIgnoredNumber(serverPrinter.codigo));
						}
					}
				} else if (newNames.contains(serverPrinter.descripcion)) {
					// Only printers offered as new are recorded; already ignored ones left
					// unchosen stay as they were.
					manager.addIgnoredPrinter(serverPrinter.codigo);
				}
			}
			addAction("Impresoras comprobadas");
			setProgress(100);
			logger.debug(action);
			return true;
		} catch (Exception e) {
			addAction("Error comprobando las impresoras: " + e.getMessage());
			setProgress(100);
			logger.error(action, e);
			return false;
		}
	}

	/**
	 * Brings an installed printer in line with the server: driver, incidents profile, address and
	 * SNMP forwarding.
	 */
	private void update(Printer printer, messages.Printer serverPrinter) {
		PrintersManager manager = PrintersManager.getInstance();
		// The driver, profile and address are each applied only when the server sends a value that
		// differs from the local one; SNMP forwarding is passed on whenever the server sends it.
		if (serverPrinter.versionDriver != null && !serverPrinter.versionDriver.equals(printer.getDriverVersion())) {
			addAction("Actualizando la impresora " + printer.getName() + "\n");
			manager.updatePrinter(printer, serverPrinter);
		}
		if (serverPrinter.versionPerfil != null && !serverPrinter.versionPerfil.equals(printer.getProfileVersion())) {
			manager.setProfileVersion(printer, serverPrinter.versionPerfil);
		}
		if (serverPrinter.direccion != null && !serverPrinter.direccion.equals(printer.getAddress())) {
			manager.setAddress(printer, serverPrinter.direccion);
		}
		if (serverPrinter.clienteRedirigeSnmp != null) {
			manager.updateSnmp(printer, serverPrinter.clienteRedirigeSnmp);
		}
	}

	private messages.Printer find(List<messages.Printer> serverPrinters, int code) {
		for (messages.Printer serverPrinter : serverPrinters) {
			// Entries with a null code are skipped, so unboxing codigo for the comparison cannot
			// throw.
			if (serverPrinter.codigo != null && serverPrinter.codigo == code) {
				return serverPrinter;
			}
		}
		return null;
	}
}
