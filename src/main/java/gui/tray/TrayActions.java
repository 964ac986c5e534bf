/*
 * Static bridge between the tray menu and the client: configure stores the Tray, the static
 * wrappers forward to it, and five request flags raised by Tray's handlers are consumed by
 * trayActions. Balloon messages bypass the tray and are posted as BalloonMessageRequest events on
 * the shared event bus.
 */
package gui.tray;

import main.Main;
import main.UserMessages;

import ixbedor.OSUtil;

import printer.PrintersManager;

import tasks.TaskManager;

import util.eventbus.EventBusFactory;
import util.events.BalloonMessageRequest;

import work.WorksManager;

public class TrayActions {

	private static boolean checkPrinters = false;
	private static boolean deleteAllPrinters = false;
	private static boolean installPrinters = false;
	private static boolean authentication = false;
	private static boolean removeDali = false;

	private static Tray systemTray;

	public static void configure(Tray aSystemTray) {
		systemTray = aSystemTray;
	}
	
	/**
	 * Unlike exit and refreshPrinters, this has no null check, so configure must run first.
	 */
	public static void createMenu(boolean isALA) {
		systemTray.createMenu(isALA);
	}
	
	public static void exit() {
		if (systemTray != null)
			systemTray.exit();
	}

	public static void refreshPrinters() {
		if (systemTray != null)
			systemTray.refreshPrinters();
	}
	
	public static void setAuthentication(boolean authentication) {
		TrayActions.authentication = authentication;
	}

	public static void setCheckPrinters(boolean checkPrinters) {
		TrayActions.checkPrinters = checkPrinters;
	}

	public static void setDeleteAllPrinters(boolean deleteAllPrinters) {
		TrayActions.deleteAllPrinters = deleteAllPrinters;
	}

	public static void setInstallPrinters(boolean installPrinters) {
		TrayActions.installPrinters = installPrinters;
	}

	public static void setRemoveDali(boolean removeDali) {
		TrayActions.removeDali = removeDali;
	}

	public static boolean showBalloon(String msg, MessageLevel icon) {
		System.out.println("[showBalloon] " + msg);
		EventBusFactory.getInstance().getEventBus()
			.post(new BalloonMessageRequest(msg, icon));
		System.out.println("[showBalloon] ok");
		return true;
	}

	
	/**
	 * Handles requests in a fixed order, and each flag is cleared before its work, so a request
	 * runs once even when it stops early. A return skips the remaining flags for this pass only:
	 * with checkPrinters and installPrinters both set, an empty token and a failed login,
	 * checkPrinters is cleared and installPrinters is still set on the next call.
	 */
	public static void trayActions() {
		if (checkPrinters) {
			checkPrinters = false;
			// A non-empty token skips the login attempt; with an empty token, a failed login
			// aborts the pass.
			if (WorksManager.getInstance().getToken().equals("") && !TaskManager.getInstance().authentication()) {
				return;
			}			
			TaskManager.getInstance().checkRevokedPrinters();
			TaskManager.getInstance().checkPrinters();
			PrintersManager.clear();
		}
		
		if (authentication) {    
        	authentication = false;
        	// A failed login does not return here, so later flags are still handled; printers are
        	// checked only after a successful login outside ALA mode.
        	if (TaskManager.getInstance().authentication() && !Main.isAla) {
        		TaskManager.getInstance().checkRevokedPrinters();
        		TaskManager.getInstance().checkPrinters();
            	PrintersManager.clear();
        	}
        }
		
		if (deleteAllPrinters) {
			deleteAllPrinters = false;
			if (!UserMessages.printersUninstallConfirmMessage()) {
				return;
			}
			
			TaskManager.getInstance().deleteAllPrinters();
			
			UserMessages.uninstallOKMessage();
		}

		if (installPrinters) {
			installPrinters = false;
			if (WorksManager.getInstance().getToken().equals("") && !TaskManager.getInstance().authentication()) {
				return;
			}
			TaskManager.getInstance().checkRevokedPrinters();
			TaskManager.getInstance().checkPrinters(false);
        	PrintersManager.clear();
        }
		if (removeDali) {
			removeDali = false;
			if (!UserMessages.removeDaliConfirmMessage()) {
				return;
			}
			
			TaskManager.getInstance().removeDali();
			OSUtil.selfDelete();
			Main.exit();
		}
	}
}
