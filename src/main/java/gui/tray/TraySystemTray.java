/*
 * Builds and drives the desktop tray icon and its popup menu for session, job-list and printer
 * management. createMenu(boolean) records the ALA mode and, when a system tray exists, builds the
 * items, wires their listeners and adds the icon. After that, the printer submenu, the login and
 * logout items and the balloon messages change only through work queued on the AWT event thread,
 * by refreshPrinters, authenticationDone, close and showBalloon. The isALA flag must be set before
 * the items are created, because it decides which items start disabled.
 */
package gui.tray;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import main.Main;
import main.UserMessages;

import printer.Printer;
import printer.PrintersManager;

import util.eventbus.EventBusFactory;
import util.events.CloseSessionEvent;

import work.WorksManager;

public class TraySystemTray extends Tray {

	/**
	 * Handles the "Todas" entry that refreshPrintersAction() places at the top of the uninstall
	 * submenu.
	 */
	private ActionListener deleteAllListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			desinstalarTodasAction(e);
		}
	};

	/**
	 * Shared by every per-printer entry in the uninstall submenu; the click uninstalls that
	 * entry's printer through refreshPrintersAction(ActionEvent).
	 */
	private ActionListener deletePrinterListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			refreshPrintersAction(e);
		}
	};

	/**
	 * In ALA mode the printer-management items and the uninstall item are created disabled.
	 */
	private boolean isALA = false;

	private boolean refreshPrinters = false;
	private boolean authenticationDone = false;
	private boolean close = false;

	private String balloon = null;
	private int balloonIcon;
	private TrayIcon trayIcon;

	private MenuItem iniciarSesion;
	private MenuItem cerrarSesion;

	private Menu desinstalarImpresorasItem;

	private MenuItem listaTrabajos;
	private MenuItem instalarImpresoras;
	private MenuItem comprobarImpresoras;
	private MenuItem impresoraPredeterminada;
	private MenuItem desinstalarDali;
	private MenuItem acercaDe;
	private MenuItem reiniciar;
	private MenuItem salir;

	private MenuItem aboutItem;
	private Menu displayMenu;
	private MenuItem errorItem;
	private MenuItem warningItem;
	private MenuItem infoItem;
	private MenuItem noneItem;
	private MenuItem exitItem;

	@Override
	public void createMenu(boolean isAla) {
		isALA = isAla;

		// Without tray support no items are built, so the menu fields stay null.
		if (SystemTray.isSupported()) {
			createMenuSystemTray();
		}
	}

	private void createMenu() {

	}

	private ActionListener workListActionListener;

	/**
	 * Creates every item and wires its listener; createMenuSystemTray must call this before it
	 * fills the popup, because the popup adds these fields.
	 */
	private void initMenuOptions() {
		iniciarSesion = new MenuItem("Iniciar sesión");
		cerrarSesion = new MenuItem("Cerrar sesión");
		cerrarSesion.setEnabled(false);
		listaTrabajos = new MenuItem("Lista de trabajos");
		instalarImpresoras = new MenuItem("Instalar impresoras");
		desinstalarImpresorasItem = new Menu("Desinstalar impresoras");
		comprobarImpresoras = new MenuItem("Comprobar impresoras");
		impresoraPredeterminada = new MenuItem("Impresora predeterminada");
		desinstalarDali = new MenuItem("Desinstalar Dalí");
		acercaDe = new MenuItem("Acerca de...");
		reiniciar = new MenuItem("Reiniciar");
		salir = new MenuItem("Salir");

		aboutItem = new MenuItem("About");
		displayMenu = new Menu("Display");
		errorItem = new MenuItem("Error");
		warningItem = new MenuItem("Warning");
		infoItem = new MenuItem("Info");
		noneItem = new MenuItem("None");
		exitItem = new MenuItem("Exit");

		// Each check disables one item, so in ALA mode five items are greyed out and the user can
		// still log in, view jobs, read about, restart and quit.
		if (isALA)
			instalarImpresoras.setEnabled(false);
		if (isALA)
			desinstalarImpresorasItem.setEnabled(false);
		if (isALA)
			comprobarImpresoras.setEnabled(false);
		if (isALA)
			impresoraPredeterminada.setEnabled(false);
		if (isALA)
			desinstalarDali.setEnabled(false);

		// Kept in a field because the tray icon's own action event reuses it in
		// createMenuSystemTray.
		workListActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				workListAction(e);
			}
		};
		ActionListener action = event -> autenticarAction(event);
		iniciarSesion.addActionListener(action);
		cerrarSesion.addActionListener(event -> cerrarAction(event));
		listaTrabajos.addActionListener(workListActionListener);
		instalarImpresoras.addActionListener(event -> instalarImpresorasAction(event));
		desinstalarImpresorasItem.addActionListener(event -> desinstalarAction(event));
		comprobarImpresoras.addActionListener(event -> impresorasAction(event));
		impresoraPredeterminada.addActionListener(event -> predeterminadaAction(event));
		desinstalarDali.addActionListener(event -> desinstalarAction(event));
		acercaDe.addActionListener(event -> acercaAction(event));
		reiniciar.addActionListener(event -> reiniciarAction(event));
		// The icon is removed from the tray before salirAction runs, so it does not stay on screen
		// while the exit proceeds.
		salir.addActionListener(event -> {
			tray.remove(trayIcon);
			salirAction(event);
		});

		// One listener serves four items and chooses the balloon type by the clicked item's label.
		// For example, "Warning" shows a WARNING balloon, and a label matching none of the four
		// shows nothing.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItem item = (MenuItem) e.getSource();
				System.out.println(item.getLabel());
				if ("Error".equals(item.getLabel())) {
					trayIcon.displayMessage("Sun TrayIcon Demo", "This is an error message",
							TrayIcon.MessageType.ERROR);
				}
				else if ("Warning".equals(item.getLabel())) {
					trayIcon.displayMessage("Sun TrayIcon Demo", "This is a warning message",
							TrayIcon.MessageType.WARNING);
				}
				else if ("Info".equals(item.getLabel())) {
					trayIcon.displayMessage("Sun TrayIcon Demo", "This is an info message",
							TrayIcon.MessageType.INFO);
				}
				else if ("None".equals(item.getLabel())) {
					trayIcon.displayMessage("Sun TrayIcon Demo", "This is an ordinary message",
							TrayIcon.MessageType.NONE);
				}
			}
		};
		errorItem.addActionListener(listener);
		warningItem.addActionListener(listener);
		infoItem.addActionListener(listener);
		noneItem.addActionListener(listener);
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tray.remove(trayIcon);

				System.exit(0);
			}
		});

	}

	private SystemTray tray;

	private void createMenuSystemTray() {

		// The same check is made in createMenu(boolean), so this guard only matters if the method
		// is reached some other way.
		if (!SystemTray.isSupported()) {
			System.out.println("SystemTray is not supported");
			return;
		}
		initMenuOptions();

		final PopupMenu popup = new PopupMenu();
		trayIcon = new TrayIcon(createImage("/images/iconoDali.png", "tray icon"));

		trayIcon.setImageAutoSize(true);

		trayIcon.setToolTip("Cliente Dalí");

		// Stored in a field so the Salir and Exit handlers can later remove the icon from this
		// tray.
		tray = SystemTray.getSystemTray();

		popup.add(iniciarSesion);
		popup.add(cerrarSesion);
		popup.addSeparator();
		popup.add(listaTrabajos);
		popup.addSeparator();

		popup.add(instalarImpresoras);
		popup.add(desinstalarImpresorasItem);
		popup.add(comprobarImpresoras);
		popup.add(impresoraPredeterminada);
		popup.addSeparator();
		popup.add(desinstalarDali);
		popup.add(acercaDe);
		popup.addSeparator();
		popup.add(reiniciar);
		popup.add(salir);

		trayIcon.setPopupMenu(popup);

		// If the tray refuses the icon, the method returns early and Main.trayOK stays unchanged.
		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			System.out.println("TrayIcon could not be added.");
			return;
		}

		// Activating the icon itself opens the job list, the same as the "Lista de trabajos" item.
		trayIcon.addActionListener(workListActionListener);

		// Reached only after the icon was added successfully.
		Main.trayOK = true;
	}

	@Override
	public void refreshPrinters() {
		// The rebuild is queued on the AWT event thread because it changes menu contents.
		SwingUtilities.invokeLater(() -> refreshPrintersAction());
	}

	/**
	 * Rebuilds the uninstall submenu from scratch. It holds "Todas", a separator, and then one
	 * entry per printer in name order. Each entry stores the printer code, so a click identifies
	 * its printer by code rather than by label.
	 */
	private void refreshPrintersAction() {
		refreshPrinters = false;
		desinstalarImpresorasItem.removeAll();
		MenuItem todasItem = new MenuItem("Todas");
		todasItem.addActionListener(deleteAllListener);
		desinstalarImpresorasItem.add(todasItem);
		desinstalarImpresorasItem.addSeparator();
		List<Printer> printers = PrintersManager.getInstance().getPrinters();

		// Sorts in place the list that the manager returned, using the natural String ordering of
		// the names, so upper-case names sort before lower-case ones.
		Collections.sort(printers, new Comparator<Printer>() {

			@Override
			public int compare(Printer p1, Printer p2) {
				return p1.getName().compareTo(p2.getName());
			}
		});

		MenuItemDali<Integer> impresoraItem = null;
		for (Printer printer : printers) {
			impresoraItem = new MenuItemDali<Integer>(printer.getName());
			impresoraItem.setData(printer.getCode());
			impresoraItem.addActionListener(deletePrinterListener);
			desinstalarImpresorasItem.add(impresoraItem);
		}
	}

	/**
	 * Runs when a printer entry is clicked. It looks the printer up again by the stored code. On a
	 * successful uninstall it queues a submenu rebuild so the removed printer disappears from the
	 * menu. Any exception is logged rather than thrown into the AWT event thread.
	 */
	public void refreshPrintersAction(ActionEvent e) {
		try {
			Main.trayOK = true;
			@SuppressWarnings("unchecked")
			MenuItemDali<Integer> source = (MenuItemDali<Integer>) e.getSource();
			Printer printer = PrintersManager.getInstance().getPrinter(source.getData().intValue());
			if (printer != null) {
				if (PrintersManager.getInstance().uninstallPrinter(printer, true)) {
					refreshPrinters();
					UserMessages.printerUninstallOKMessage(printer.getName());
				}
				else {
					UserMessages.printerUninstallErrorMessage(printer.getName());
				}
			}
			else {
				// When no printer is found for the code, the error message shows the numeric code,
				// since there is no name to show.
				UserMessages.printerUninstallErrorMessage(source.getData().toString());
			}
		} catch (Exception ex) {
			logger.error("[TraySystemTray] Error in refresh printers action. ", ex);
		}

	}

	@Override
	public void authenticationDone() {
		// The item toggle is queued on the event thread, while the flag is set at once on the
		// calling thread.
		SwingUtilities.invokeLater(() -> authenticationDoneAction());
		authenticationDone = true;
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(() -> closeAction());
		close = true;
	}

	/**
	 * Restores the logged-out menu state, with login enabled and logout disabled.
	 */
	private void closeAction() {
		authenticationDone = false;
		cerrarSesion.setEnabled(false);
		iniciarSesion.setEnabled(true);
	}

	@Override
	public void exit() {

	}

	@Override
	public void cerrarAction(EventObject e) {
		// Logout is aborted only when unreleased jobs exist and the user declines the pending-jobs
		// prompt. With no pending jobs, the prompt is never shown.
		if ((WorksManager.getInstance().countWorksNotReleased() > 0) && !UserMessages.exitPendingWorks()) {
			return;
		}

		// Other components learn of the logout through the event bus. This method only updates the
		// two menu items.
		EventBusFactory.getInstance().getEventBus().post(new CloseSessionEvent());
		UserMessages.sessionClosedMessage();
		cerrarSesion.setEnabled(false);
		iniciarSesion.setEnabled(true);
	}

	/**
	 * Returns null and prints an error when the resource is not on the classpath.
	 */
	protected static Image createImage(String path, String description) {
		URL imageURL = TraySystemTray.class.getResource(path);

		if (imageURL == null) {
			System.err.println("Resource not found: " + path);
			return null;
		}
		else {
			return (new ImageIcon(imageURL, description)).getImage();
		}
	}

	/**
	 * Sets the logged-in menu state: logout is enabled and login is disabled.
	 */
	private void authenticationDoneAction() {
		authenticationDone = false;
		cerrarSesion.setEnabled(true);
		iniciarSesion.setEnabled(false);
	}

	@Override
	public boolean showBalloon(String msg, MessageLevel icon) {
		// Before the tray is built, nothing is shown, but the method still returns true.
		if (trayIcon != null) {
			// Any level other than ERROR, INFO or WARNING falls back to a plain NONE balloon.
			TrayIcon.MessageType type = TrayIcon.MessageType.NONE;
			if (icon == MessageLevel.ERROR) {
				type = TrayIcon.MessageType.ERROR;
			}
			else if (icon == MessageLevel.INFO) {
				type = TrayIcon.MessageType.INFO;
			}
			else if (icon == MessageLevel.WARNING) {
				type = TrayIcon.MessageType.WARNING;
			}
			final TrayIcon.MessageType type2 = type;
			// The display call runs on the event thread, and trayIcon is checked again there in
			// case it changed before the task ran.
			SwingUtilities.invokeLater(() -> {
				if (trayIcon != null) {
					trayIcon.displayMessage("Dalí", msg, type2);
				}
			});
		}
		return true;
	}
}
