/*
 * Abstract base for a platform tray or dock menu: subclasses build the menu and toggle its items,
 * while the shared handlers here turn menu clicks into work. Login, printer check, printer
 * install, delete-all and uninstall clicks only raise flags in TrayActions, and that work happens
 * when TrayActions.trayActions() next runs. Exit, restart, about, work list and default printer
 * act at once. The label constants give subclasses their menu texts.
 */
package gui.tray;

import gui.DialogsManager;

import java.util.EventObject;

import main.Main;
import main.UserMessages;

import org.apache.log4j.Logger;

import printer.PrintersManager;

public abstract class Tray {

	protected static final Logger logger = Logger.getLogger(Tray.class);
	
	protected static final String SALIR_TEXT = "Salir";
    protected static final String REINICIAR_TEXT = "Reiniciar";
    protected static final String CERRAR_TEXT = "Cerrar sesión";
    protected static final String AUTENTICAR_TEXT = "Iniciar sesión";
    protected static final String IMPRESORAS_TEXT = "Comprobar impresoras";
    protected static final String DESINSTALAR_IMPRESORAS_TEXT = "Desinstalar impresoras";
    protected static final String TODAS_TEXT = "Todas";
    protected static final String DESINSTALAR_TEXT = "Desinstalar Dalí";
    protected static final String WORKLIST_TEXT = "Lista de trabajos";	
    protected static final String PREDERTERMINADA_TEXT = "Impresora predeterminada";
    protected static final String ACERCA_TEXT = "Acerca de...";
    protected static final String INSTALAR_IMPRESORA_TEXT = "Instalar impresoras";
    
    /**
     * ALA mode flag, assigned by the subclass in createMenu and used there to disable printer and
     * uninstall items.
     */
    protected boolean isALA = false;
	
	public abstract void createMenu(boolean isALA);
    public abstract void refreshPrinters();
    public abstract void authenticationDone();
    public abstract void close();
    public abstract void exit();    
    public abstract boolean showBalloon(String msg, MessageLevel icon);
    
    /**
     * Also sets Main.trayOK before queueing the login; none of the handlers here uses the event
     * argument.
     */
    public void autenticarAction(EventObject e) {
        Main.trayOK = true;        
        TrayActions.setAuthentication(true);
    }

    public void salirAction(EventObject e) {
        Main.exit();
    }

    public void reiniciarAction(EventObject e) {
        Main.restart();
    }

    public void impresorasAction(EventObject e) {   	
    	TrayActions.setCheckPrinters(true);
    }

    public void desinstalarTodasAction(EventObject e) {
    	TrayActions.setDeleteAllPrinters(true);
    }

    public void instalarImpresorasAction(EventObject e) {    	
    	TrayActions.setInstallPrinters(true);
    }

    public void desinstalarAction(EventObject e) {
    	TrayActions.setRemoveDali(true);
    }

    public void acercaAction(EventObject e) {
        UserMessages.about();
    }

    public void workListAction(EventObject e) {
        DialogsManager.workListDialog();
    }

    public void predeterminadaAction(EventObject e) {        
        PrintersManager.getInstance().setDefaultPrinter();
    }
    
    public abstract void cerrarAction(EventObject e);
    
}
