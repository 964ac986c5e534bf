/*
 * Puts the Dalí client's icon in the system tray, with a popup menu built from the same action map
 * the main window uses. All of it happens only in tray mode: the constructor builds the icon and
 * menu, fills the per-printer uninstall submenu, registers on the event bus and adds the icon to
 * the tray. The tray icon and the window take turns: "Abrir" posts GuiOpenRequest and removes the
 * icon, and GuiCloseRequest adds it back. Bus events also toggle the login and logout items,
 * rebuild the printer submenu, show balloon messages and remove the icon on exit.
 */
package gui;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gui.tray.MenuItemDali;
import gui.tray.MessageLevel;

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
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import main.UserMessages;

import printer.Printer;
import printer.PrintersManager;

import util.eventbus.EventBusFactory;
import util.events.BalloonMessageRequest;
import util.events.CloseSessionEvent;
import util.events.ExitRequest;
import util.events.GuiCloseRequest;
import util.events.GuiOpenRequest;
import util.events.PrinterInstalledEvent;
import util.events.PrinterUnistalledEvent;
import util.events.RefreshPrinterRequest;
import util.events.UserAuthenticationEvent;

public class ClienteDaliTray {
	private Map<MenuOption, MenuOptionData> actions;
	private boolean isWithSystemTray;
	private TrayIcon trayIcon;
	private SystemTray tray;
	private MenuItem login;
	private MenuItem logout;
	private Image imageIcon;
	private EventBus eventBus;
	/**
	 * Rebuilt by refreshPrinters as the "all printers" item, a separator, then one MenuItemDali
	 * per printer.
	 */
	private Menu deleteAllPrinters;
	private MenuItem allPrintersMenuItem;

	public ClienteDaliTray(Map<MenuOption, MenuOptionData> actions, boolean isWithSystemTray) {
		this.actions = actions;
		this.isWithSystemTray = isWithSystemTray;
		createSystemTray();
	}
	
	/**
	 * With tray mode off, every field stays null and nothing is registered on the bus, so none of
	 * the handlers run.
	 */
	private void createSystemTray() {
		if (isWithSystemTray()) {
			eventBus = EventBusFactory.getInstance().getEventBus();
			Optional<URL> imageURL = Optional.ofNullable(getClass().getResource("/images/iconoDali.png"));
			imageIcon = imageURL.map(url -> new ImageIcon(url, "Cliente Dali").getImage()).orElse(null);
			tray = SystemTray.getSystemTray();
			// Builds one AWT MenuItem per action entry, with the same text, enabled flag and
			// optional listener the window's menu uses.
			Map<MenuOption, MenuItem> items = actions.entrySet().parallelStream().collect(Collectors.toMap(Map.Entry::getKey, (Map.Entry<MenuOption, MenuOptionData> e) -> {
				MenuItem item = new MenuItem();
				MenuOptionData data = e.getValue();
				data.getListener().ifPresent((l) -> {
					item.addActionListener(l);
				});
				item.setLabel(data.getText());
				item.setEnabled(data.isEnabled());
				return item;
			}));
			
			PopupMenu popup = new PopupMenu();
			
			login = items.get(MenuOption.LOGIN);
			popup.add(login);
			
			logout = items.get(MenuOption.LOGOUT);
			popup.add(logout);
			
			popup.addSeparator();
			popup.add(items.get(MenuOption.WORK_LIST));
			popup.addSeparator();
			popup.add(items.get(MenuOption.INSTALL_PRINTERS));
			// The submenu takes its label and enabled flag straight from the action data; no item
			// built for UNINSTALL_PRINTERS is placed in the popup.
			deleteAllPrinters = new Menu(actions.get(MenuOption.UNINSTALL_PRINTERS).getText());
			deleteAllPrinters.setEnabled(actions.get(MenuOption.UNINSTALL_PRINTERS).isEnabled());
			allPrintersMenuItem = items.get(MenuOption.ALL_PRINTERS);
			deleteAllPrinters.add(allPrintersMenuItem);
			popup.add(deleteAllPrinters);
			popup.add(items.get(MenuOption.CHECK_PRINTERS));
			popup.add(items.get(MenuOption.DEFAULT_PRINTER));
			popup.addSeparator();
			popup.add(items.get(MenuOption.UNISTALL));
			popup.add(items.get(MenuOption.ABOUT));
			
			popup.addSeparator();
			popup.add(items.get(MenuOption.RESTART));
			popup.add(items.get(MenuOption.EXIT));

			popup.addSeparator();

			// Opens the window and takes the icon out of the tray; the window's close or minimize
			// handling posts GuiCloseRequest, which puts the icon back.
			MenuItem defaultItem = new MenuItem("Abrir");
			defaultItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					getEventBus().post(new GuiOpenRequest());
					getTray().remove(getTrayIcon());
				}
			});
			popup.add(defaultItem);

			trayIcon = new TrayIcon(imageIcon, "Cliente Dali", popup);
			trayIcon.setImageAutoSize(true);
			// Activating the tray icon itself runs the work-list listener, when there is one.
			getActions().get(MenuOption.WORK_LIST).getListener().ifPresent((l) -> {
				trayIcon.addActionListener(l);
			});
			// The submenu is filled and the handlers are registered before the icon enters the
			// tray.
			refreshPrinters();
			getEventBus().register(this);
			// If adding fails, the error is only printed; the icon is added next when a
			// GuiCloseRequest arrives.
			try {
				getTray().add(getTrayIcon());
			} catch (AWTException e1) {
				e1.printStackTrace();
			}
		} 
	}

	
	@Subscribe
	public void onUserAuthentication(UserAuthenticationEvent event) {
		event.getToken().ifPresent((token) -> {
			SwingUtilities.invokeLater(() -> {
				login.setEnabled(false);
				logout.setEnabled(true);	
			});
		});
	}
	
	
	@Subscribe
	public void onCloseSessionEvent(CloseSessionEvent event) {
		SwingUtilities.invokeLater(() -> {
			login.setEnabled(true);
			logout.setEnabled(false);
		});
	}
	
	/**
	 * Runs on the event dispatch thread; a failure to add the icon is ignored.
	 */
	@Subscribe
	public void onGuiCloseRequest(GuiCloseRequest event) {
		SwingUtilities.invokeLater(() -> {
			try {
				getTray().add(getTrayIcon());
			} catch (AWTException e) {}
		});
	}
	
	/**
	 * Takes the icon out of the tray when the application is asked to exit.
	 */
	@Subscribe
	public void onExitRequest(ExitRequest request) {
		getTray().remove(getTrayIcon());
	}
	
	@Subscribe
	public void onBallonMessageRequest(BalloonMessageRequest request) {
		showBalloon(request.getMessage(), request.getLevel());
	}
	
	@Subscribe
	public void onPrinterUnistalledEvent(PrinterUnistalledEvent event) {
		refreshPrinters();
	}

	@Subscribe
	public void onRefreshPrintersRequest(RefreshPrinterRequest request) {
		refreshPrinters();
	}

	@Subscribe
	public void onPrinterInstalledEvent(PrinterInstalledEvent event) {
		refreshPrinters();
	}
	
	/**
	 * Sorts printers by name and stores each printer's code in the MenuItemDali's data, which the
	 * shared listener reads back. Example: printers B (code 7) and A (code 3) give All, separator,
	 * A, B; choosing B calls deletePrinter(7).
	 */
	private void refreshPrinters()  {
		List<Printer> printers = PrintersManager.getInstance().getPrinters().stream()
				.sorted(Comparator.comparing(Printer::getName)).collect(Collectors.toList());
		
		ActionListener listener = (e) -> {
			Integer code = (Integer) ((MenuItemDali)e.getSource()).getData();
			deletePrinter(code);
		};
		this.deleteAllPrinters.removeAll();
		deleteAllPrinters.add(allPrintersMenuItem);
		deleteAllPrinters.addSeparator();
		printers.forEach((printer) -> {
			MenuItemDali<Integer> item = new MenuItemDali<>(printer.getName());
			item.addActionListener(listener);
			item.setData(printer.getCode());
			deleteAllPrinters.add(item);
		});
	}
	
	/**
	 * Unknown codes are reported with the number as the name; on success the submenu is rebuilt
	 * before the OK message.
	 */
	private void deletePrinter(Integer printerCode) {
		Printer printer = PrintersManager.getInstance().getPrinter(printerCode);
		if (printer != null) {
			if (PrintersManager.getInstance().uninstallPrinter(printer, true)) {
				refreshPrinters();
				UserMessages.printerUninstallOKMessage(printer.getName());
			} else {
				UserMessages.printerUninstallErrorMessage(printer.getName());
			}
		} else {
			UserMessages.printerUninstallErrorMessage(printerCode.toString());
		}
	}
	
	/**
	 * Maps ERROR, INFO and WARNING to the tray message types; any other level shows with no icon.
	 * Without a tray icon nothing is shown, yet the method still returns true.
	 */
	public boolean showBalloon(String msg, MessageLevel icon) {
		if (trayIcon != null) {
			TrayIcon.MessageType type = TrayIcon.MessageType.NONE;
			if (icon == MessageLevel.ERROR) {
				type = TrayIcon.MessageType.ERROR;
			} else if (icon == MessageLevel.INFO) {
				type = TrayIcon.MessageType.INFO;
			} else if (icon == MessageLevel.WARNING) {
				type = TrayIcon.MessageType.WARNING;
			}
			final TrayIcon.MessageType type2 = type;
			SwingUtilities.invokeLater(() -> {
				getTrayIcon().displayMessage("Dalí", msg, type2);
			});
		}
		return true;
	}

	
	public boolean isWithSystemTray() {
		return isWithSystemTray;
	}
	public void setWithSystemTray(boolean isWithSystemTray) {
		this.isWithSystemTray = isWithSystemTray;
	}
	public TrayIcon getTrayIcon() {
		return trayIcon;
	}
	public void setTrayIcon(TrayIcon trayIcon) {
		this.trayIcon = trayIcon;
	}
	public SystemTray getTray() {
		return tray;
	}
	public void setTray(SystemTray tray) {
		this.tray = tray;
	}
	public Map<MenuOption, MenuOptionData> getActions() {
		return actions;
	}
	public EventBus getEventBus() {
		return eventBus;
	}
	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}
}
