/*
 * Builds a table of menu actions, each pairing a label, an enabled flag and an optional listener.
 * The same map is handed to both the window GUI and the tray GUI, so both act through one set of
 * listeners. When isAla is true, the install, uninstall and printer-check entries are built
 * disabled. Whether the front ends may minimise depends on system tray support and the printer
 * properties. Main.trayOK is set once both front ends are created.
 */
package gui;

import gui.tray.TrayActions;

import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import main.Main;
import main.UserMessages;

import printer.PrintersManager;
import printer.PrintersPropertiesManager;

import util.eventbus.EventBusFactory;
import util.events.CloseSessionEvent;
import util.events.ExitRequest;

import work.WorksManager;

public class GuiManager {

	protected final static String EXIT_TEXT = "Salir";
	protected final static String RESTART_TEXT = "Reiniciar";
	protected final static String LOGOUT_TEXT = "Cerrar sesión";
	protected final static String LOGIN_TEXT = "Iniciar sesión";
	protected final static String CHECK_PRINTERS_TEXT = "Comprobar impresoras";
	protected final static String UNISTALL_PRINTERS_TEXT = "Desinstalar impresoras";
	protected final static String ALL_PRINTERS_TEXT = "Todas";
	protected final static String UNISTALL_TEXT = "Desinstalar Dalí";
	protected final static String WORKLIST_TEXT = "Lista de trabajos";
	protected final static String DEFAULT_PRINTER_TEXT = "Impresora predeterminada";
	protected final static String ABOUT_TEXT = "Acerca de...";
	protected final static String INSTALL_PRINTERS_TEXT = "Instalar impresoras";

	/**
	 * Read when the actions are built; changing it through setAla does not rebuild the map.
	 */
	private boolean isAla;
	private Map<MenuOption,MenuOptionData> actions;
	
	
	public GuiManager(boolean isAla) {
		this.isAla = isAla;
		this.actions = initActions(isAla);		
		new ClienteDaliGui(isAla, actions, isMinimizable());
		new ClienteDaliTray(actions, isMinimizable());	
		Main.trayOK = true;
	}
	
	public void createGui() {
		
	}
	
	public boolean isAla() {
		return isAla;
	}

	public void setAla(boolean isAla) {
		this.isAla = isAla;
	}
	
	/**
	 * Stores the new map in the field as well as returning it, so the constructor's assignment
	 * refers to the same map.
	 */
	private Map<MenuOption,MenuOptionData> initActions(boolean isAla) {
		actions = new HashMap<>();
		
		actions.put(MenuOption.LOGIN, new MenuOptionData(LOGIN_TEXT, true, ((ActionEvent e) -> {
			Main.trayOK = true;
			TrayActions.setAuthentication(true);
		})));
		
		// Asks for confirmation only when some works are not released, and a false answer leaves
		// the session open. Otherwise a CloseSessionEvent is posted on the event bus and the user
		// is told the session closed.
		actions.put(MenuOption.LOGOUT, new MenuOptionData(LOGOUT_TEXT, false, ((ActionEvent e) -> {			
			  if (WorksManager.getInstance().countWorksNotReleased() > 0) {
				  if(!UserMessages.exitPendingWorks()) {
					  return;
				  }					
			  }

			  EventBusFactory.getInstance().getEventBus().post(new CloseSessionEvent());
			  UserMessages.sessionClosedMessage();
		  })));
		
		actions.put(MenuOption.WORK_LIST, new MenuOptionData(WORKLIST_TEXT, true, ((ActionEvent e) -> {
			  DialogsManager.workListDialog();			 		  
		  })));
					
		actions.put(MenuOption.INSTALL_PRINTERS, new MenuOptionData(INSTALL_PRINTERS_TEXT, !isAla, ((ActionEvent e) -> {			  
			  TrayActions.setInstallPrinters(true);			  
		  })));
		
		// The only entry built without a listener, so its Optional is empty.
		actions.put(MenuOption.UNINSTALL_PRINTERS, new MenuOptionData(UNISTALL_PRINTERS_TEXT, !isAla, null));

		actions.put(MenuOption.ALL_PRINTERS, new MenuOptionData(ALL_PRINTERS_TEXT, true, ((ActionEvent e) -> {
			TrayActions.setDeleteAllPrinters(true);
		})));
					
		actions.put(MenuOption.CHECK_PRINTERS, new MenuOptionData(CHECK_PRINTERS_TEXT, !isAla, ((ActionEvent e) -> {			  
			  TrayActions.setCheckPrinters(true);			  
		  })));

		actions.put(MenuOption.DEFAULT_PRINTER, (new MenuOptionData(DEFAULT_PRINTER_TEXT, true, (e) -> {
			PrintersManager.getInstance().setDefaultPrinter();
		} )));
					
		actions.put(MenuOption.UNISTALL, new MenuOptionData(UNISTALL_TEXT, !isAla, ((ActionEvent e) -> {			 			  
			  TrayActions.setRemoveDali(true);			  			  
		  })));
					
		actions.put(MenuOption.ABOUT, new MenuOptionData(ABOUT_TEXT, true, ((ActionEvent e) -> {
			  UserMessages.about();
		  })));
		
		actions.put(MenuOption.RESTART, new MenuOptionData(RESTART_TEXT, true, (ActionEvent e) -> { 
				Main.restart(); 
			}));

		// The ExitRequest is posted on the event bus before Main.exit is called.
		actions.put(MenuOption.EXIT, new MenuOptionData(EXIT_TEXT, true, ((ActionEvent e) -> {
				EventBusFactory.getInstance().getEventBus().post(new ExitRequest());        									        	      	   
				Main.exit();			  
		 })));
		
		return actions;	
	}	
		

	/**
	 * True only when the platform supports a system tray and the properties report isTray but not
	 * isSwtTry. A new PrintersPropertiesManager is created on every call.
	 */
	protected boolean isMinimizable() {
		PrintersPropertiesManager ppm = new PrintersPropertiesManager();
		return SystemTray.isSupported() && !ppm.isSwtTry() && ppm.isTray();
	}

}
