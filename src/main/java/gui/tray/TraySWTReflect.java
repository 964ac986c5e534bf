/*
 * Shows the application's system tray icon and popup menu through SWT classes that are loaded at
 * run time from a library jar by a private class loader and driven entirely by reflection. The
 * constructor builds that loader, and createMenu starts a thread that creates the SWT display,
 * shell, tray item and menu, then stays in an event loop until the shell is disposed. Menu and
 * tray events reach this class's action methods on that thread, through listener objects bound to
 * those methods by name. Other threads never touch widgets directly: refreshPrinters,
 * authenticationDone, close and showBalloon only set fields, which the loop applies whenever it
 * goes idle, and showBalloon also wakes the sleeping display.
 */
package gui.tray;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import main.Main;
import main.UserMessages;
import main.Util;

import printer.Printer;
import printer.PrintersManager;

import util.eventbus.EventBusFactory;
import util.events.CloseSessionEvent;

import work.WorksManager;

/**
 * Uso de SWT mediante reflection. Las clases de SWT se cargan con un
 * classloader propio a partir de la libreria indicada, y el menu se abre
 * mediante un MenuDetectListener.
 */
public class TraySWTReflect extends Tray {

	/**
	 * SWT style bits kept as plain ints, since no SWT class is visible at compile time. One value
	 * can mean different things depending on the widget: 8 is POP_UP for a Menu and the warning
	 * icon for a ToolTip, and SWT reads it as its push style when it is given to a MenuItem.
	 * Likewise, 2 is both the separator style and the information icon.
	 */
	private static final int SWT_NONE = 0;
	private static final int SWT_POP_UP = 1 << 3;		
	private static final int SWT_BALLOON = (1 << 12);
	private static final int SWT_ICON_ERROR = 1 << 0;
	private static final int SWT_ICON_WARNING = 1 << 3;
	private static final int SWT_ICON_INFORMATION = 1 << 1;
	private static final int SWT_SEPARATOR = 1 << 1;
	private static final int SWT_CASCADE = 1 << 6;
	private static final int SWT_DROP_DOWN = 1 << 2;
	
	/**
	 * SWT objects are held as Object because their types exist only in the child loader; they are
	 * created in createMenuRun and used later from the UI thread.
	 */
	private Object display;	
    private Object menu;	
    private Object shell;
    private Object trayItem;
	/**
	 * Menu items kept so that their enabled state or submenu can change after the menu is built;
	 * the class of itemCerrar also serves as the MenuItem class when the printer submenu is
	 * rebuilt.
	 */
	private Object itemCerrar;
	private Object itemAutenticar;
	private Object itemDesinstalarImpresoras;
	private Object itemPred;	
	
	/**
	 * Selection listeners for the printer submenu, created once in the constructor and attached
	 * again to the items of each rebuilt submenu; they stay null if the SWT classes cannot be
	 * loaded.
	 */
	private EventListener printerListener;
	private EventListener allListener;
	
	/**
	 * Loader for the SWT jar; every SWT class lookup in this class goes through it, so all the
	 * reflected types come from the same loader.
	 */
	private URLClassLoader child;
	private String lib;
	/**
	 * Set by createMenu; when true, the install, uninstall-printers, check, default-printer and
	 * uninstall-application items are created disabled, and refreshPrintersAction leaves the
	 * default-printer item alone.
	 */
	private boolean isALA = false;
	
	
	/**
	 * Requests set from other threads and consumed by the event loop when it is idle; each handler
	 * clears its flag before doing the work.
	 */
	private boolean refreshPrinters = false;
	private boolean authenticationDone = false;	
	private boolean close = false;
	
	/**
	 * Pending balloon text and icon bit. The loop shows a non-null message and then clears it, so
	 * a second showBalloon call made before the loop runs replaces the first. tooltip holds the
	 * last balloon shown so that it can be disposed.
	 */
	private String balloon = null;
	private int balloonIcon;
	private Object tooltip;
	
	public TraySWTReflect(String lib) {
		super();
		
        logger.debug("[TraySWTReflect] Loading tray library " + lib);
        
		this.lib = lib;
		
	  	// The library is looked up as a resource of the context class loader, so lib is a
	  	// classpath resource name, not a file path.
	  	final URL [] urls = new URL [1];
		urls[0] = Thread.currentThread().getContextClassLoader().getResource(this.lib);	
		logger.debug("urls: " + urls[0]);
		
	    // URLClassLoader asks its parent first, so SWT classes come from the jar only when the
	    // parent cannot supply them.
	    child = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
	    
        try {        	
        	// Loading with initialization forces the SWT classes to load now, so a missing class
        	// is logged at construction.
        	Class.forName("org.eclipse.swt.widgets.Display", true, child);
        	Class<?> selectionListenerClass = Class.forName("org.eclipse.swt.events.SelectionListener", true, child);
        	//Cargamos los callbacks:
        	printerListener = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "refreshPrintersAction");        	
        	// Each listener routes widgetSelected to a method of this object by name; every
        	// printer item uses printerListener and every Todas item uses allListener.
        	allListener = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "desinstalarTodasAction");
        	
        } catch (ClassNotFoundException e) {
            logger.error("[TraySWTReflect] Error loading SWT lib ", e);            
        }
        
		
	}

	@Override
	public void createMenu(boolean isAla) {
		
		// Stored before the thread starts, because createMenuRun reads it while building the
		// items.
		isALA = isAla;
				
		 // The thread that runs createMenuRun creates the Display and so becomes the SWT UI
		 // thread; only that thread may change the widgets afterwards.
		 new Thread() {	           
				   @Override
				   public void run() {
					   createMenuRun();										           											
				   }
	        }.start(); 			
	}

	@Override
	public void authenticationDone() {
		// Only marks the request; the event loop then enables the close-session item and disables
		// the sign-in item on the UI thread.
		authenticationDone = true;
	}

	@Override
	public void close() {
		// Only marks the request; the loop's closeAction performs the reverse toggle.
		close = true;
	}

	
	
	
	private void closeAction() {
						
		// Runs on the UI thread from the idle branch of the event loop. It re-enables sign-in and
		// disables close-session, the same toggle that cerrarAction performs after the user closes
		// the session.
		close = false;
		
		try {
			itemCerrar.getClass().getMethod("setEnabled", boolean.class).invoke(itemCerrar, false);
			itemAutenticar.getClass().getMethod("setEnabled", boolean.class).invoke(itemAutenticar, true);			
		} catch (Exception e) {
			 logger.error("[TraySWTReflect] Error changing enabled options (cerrar y autenticar) ", e);
		}
					
	}
	
	/**
	 * Habilita la opcion de cerrar sesion y deshabilita la de iniciar sesion
	 * una vez que se ha autenticado un usuario.
	 */
	 private void authenticationDoneAction() {
			
		 // Cleared before the widget calls, so a request set while this method runs is kept for
		 // the next idle pass.
		 authenticationDone = false;
		 
		  try {		
			  itemCerrar.getClass().getMethod("setEnabled", boolean.class).invoke(itemCerrar, true);
			  itemAutenticar.getClass().getMethod("setEnabled", boolean.class).invoke(itemAutenticar, false);			
					
				
			} catch (Exception e) {
				 logger.error("[TraySWTReflect] Error changing enabled options (cerrar y autenticar) ", e);
			}			 
	  }
	
	@Override
	public void refreshPrinters() {			
		// Only marks the request; the event loop rebuilds the submenu, because widgets may be
		// changed only on the UI thread.
		refreshPrinters = true;		
	}

	/**
	 * Reconstruye el submenu de impresoras a desinstalar (se llama desde el bucle de eventos).
	 */
	private void refreshPrintersAction() {
												
		// Cleared first, so a request that arrives during the rebuild triggers another rebuild on
		// the next idle pass.
		refreshPrinters = false;
					
		try {
			
			Class<?> decorationsClass = Class.forName("org.eclipse.swt.widgets.Decorations", true, child);
        	Class<?> selectionListenerClass = Class.forName("org.eclipse.swt.events.SelectionListener", true, child);
			
			// IMPRESORAS A DESINSTALAR. The old submenu is detached and disposed, not left under the shell.
			Object oldSubmenu = itemDesinstalarImpresoras.getClass().getMethod("getMenu").invoke(itemDesinstalarImpresoras);
			// The cascade item is detached from its old submenu before that submenu is disposed.
			// Passing an Object array holding one null makes invoke pass null as the single
			// argument, instead of reading null as an empty argument array.
			itemDesinstalarImpresoras.getClass().getDeclaredMethod("setMenu", menu.getClass()).invoke(itemDesinstalarImpresoras, new Object[]{null});
			if (oldSubmenu != null) oldSubmenu.getClass().getMethod("dispose").invoke(oldSubmenu);

			// A cascade item's submenu is created with the drop-down style and the shell as its
			// parent, then attached to the item.
			Object submenu = menu.getClass().getConstructor(decorationsClass, int.class).newInstance(shell, SWT_DROP_DOWN);
			
			itemDesinstalarImpresoras.getClass().getDeclaredMethod("setMenu", menu.getClass()).invoke(itemDesinstalarImpresoras, submenu);

			// The first entry, Todas, is wired to allListener and followed by a separator.
			Object todas = itemCerrar.getClass().getConstructor(menu.getClass(), int.class).newInstance(submenu, SWT_POP_UP);				
			todas.getClass().getDeclaredMethod("setText", String.class).invoke(todas, "Todas");
			todas.getClass().getMethod("addSelectionListener", selectionListenerClass).invoke(todas, allListener);
			
			todas.getClass().getDeclaredConstructor(menu.getClass(),int.class).newInstance(submenu, SWT_SEPARATOR);

			// The printers are sorted in place by name with String.compareTo, so the order is case
			// sensitive: for example, Zeta sorts before alfa because upper-case letters come
			// first.
			List<Printer> printers = PrintersManager.getInstance().getPrinters();
			
			Collections.sort(printers, new Comparator<Printer>() {
				@Override
				public int compare(Printer p1, Printer p2) {
					return p1.getName().compareTo(p2.getName());
				}
			});

			for (Printer printer: printers) {
				Object item = itemCerrar.getClass().getConstructor(menu.getClass(), int.class).newInstance(submenu, SWT_POP_UP);							
				item.getClass().getDeclaredMethod("setText", String.class).invoke(item, printer.getName());
				// The printer code is stored as a String in the item's data, and
				// refreshPrintersAction(EventObject) reads it back and parses it: code 12 is
				// stored as "12" and parsed back to 12.
				item.getClass().getMethod("setData", Object.class).invoke(item, printer.getCode() + "");
				item.getClass().getMethod("addSelectionListener", selectionListenerClass).invoke(item, printerListener);
			}
			

			//Impresora predeterminada. No se puede seleccionar si no hay impresoras
			if(itemPred != null && (printers == null || printers.size() <= 0) && isALA==false) {
				// Outside ALA mode, the default-printer item is enabled only when at least one
				// printer exists; in ALA mode it keeps the disabled state set in createMenuRun.
				itemPred.getClass().getDeclaredMethod("setEnabled", boolean.class).invoke(itemPred, false);
			} else if(isALA==false && itemPred != null) {
				itemPred.getClass().getDeclaredMethod("setEnabled", boolean.class).invoke(itemPred, true);
			}
					
		} catch (Exception e) {
			logger.error("[TraySWTReflect] Error changing the list of printers submenu ", e);
		}				
	}
	
	/**
	 * Builds the tray icon and menu, then runs the SWT event loop on the calling thread until the
	 * shell is disposed, so it does not return while the tray is shown. Any reflective failure
	 * ends the method through the catch, which logs it.
	 */
	private void createMenuRun(){
	
		// All SWT types are resolved through the child loader; calling Display.getDefault on this
		// thread makes it the display's UI thread.
		try {						
        	// Cargamos las clases que vamos a usar con el classloader del hijo:
            Class displayClass = Class.forName("org.eclipse.swt.widgets.Display", true, child);            
            Class shellClass = Class.forName("org.eclipse.swt.widgets.Shell", true, child);
            Class trayClass = Class.forName("org.eclipse.swt.widgets.Tray", true,child);
            Class trayItemClass = Class.forName("org.eclipse.swt.widgets.TrayItem", true, child);
            Class deviceClass = Class.forName("org.eclipse.swt.graphics.Device", true, child);
            Class imageClass = Class.forName("org.eclipse.swt.graphics.Image", true, child);
            Class menuClass = Class.forName("org.eclipse.swt.widgets.Menu", true, child);
            Class decorationsClass = Class.forName("org.eclipse.swt.widgets.Decorations", true, child);
            Class menuItemClass = Class.forName("org.eclipse.swt.widgets.MenuItem", true, child);
            Class menuDetectListenerClass = Class.forName("org.eclipse.swt.events.MenuDetectListener", true, child);
            Class selectionListenerClass = Class.forName("org.eclipse.swt.events.SelectionListener", true, child);
            Class toolTipClass = Class.forName("org.eclipse.swt.widgets.ToolTip", true, child);
            
                                                           
            // Mostraremos el icono del sistema en la barra de tareas
            display = displayClass.getDeclaredMethod("getDefault").invoke(displayClass);            
            // getSystemTray returns null where the platform has no tray; the method then returns
            // before any item or the loop is set up.
            Object tray = displayClass.getDeclaredMethod("getSystemTray").invoke(display);             
            // The shell is never opened; it only parents the popup menu, the rebuilt submenus and
            // the balloon tooltips.
            shell =  shellClass.getDeclaredConstructor(displayClass).newInstance(display);
            
            if (tray == null) return;       	            
           
            trayItem = trayItemClass.getDeclaredConstructor(trayClass, int.class).newInstance(tray, SWT_NONE);
             	
            //Preparamos el icono            	
            InputStream icon = Main.class.getResourceAsStream("/images/iconoDali.png");
            Object image = imageClass.getDeclaredConstructor(deviceClass, InputStream.class).newInstance(display, icon);
            // The image reads the stream in its constructor, so the stream can be closed right
            // after.
            icon.close();
        	trayItemClass.getDeclaredMethod("setImage", imageClass).invoke(trayItem, image);
            trayItemClass.getMethod("setToolTipText", String.class).invoke(trayItem, "Cliente Dalí");
           
            // When Util reports isAticaVersion, this replaces the tooltip text set just above.
            if (Util.getInstance().isAticaVersion()) {            	
            	trayItemClass.getMethod("setToolTipText", String.class).invoke(trayItem, "Cliente Dalí ATICA");
            }
            
            
            // The popup menu is parented by the hidden shell; rightListener makes it visible on a
            // right click.
            menu = menuClass.getDeclaredConstructor(decorationsClass, int.class).newInstance(shell, SWT_POP_UP);             
		             
            //AUTENTICAR            
            itemAutenticar = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemAutenticar, "Iniciar sesión");
            
            EventListener autenticar = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "autenticarAction");
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemAutenticar, autenticar);
            
            
            //CERRAR                    
            itemCerrar = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemCerrar, "Cerrar sesión");
            
            EventListener cerrar = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "cerrarAction");
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemCerrar, cerrar);
            
            // Close-session starts disabled; authenticationDoneAction enables it once a user signs
            // in, and closeAction or cerrarAction disables it again.
            menuItemClass.getDeclaredMethod("setEnabled", boolean.class).invoke(itemCerrar, false);
           
            // Separator items have no text or listener; they only split the menu into groups.
            menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_SEPARATOR);            
            
            
            //WORK LIST
            Object itemWorks = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemWorks, "Lista de trabajos");

            EventListener works = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "workListAction");
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemWorks, works);
            
            menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_SEPARATOR);
            
            //INSTALAR IMPRESORAS            
            Object itemInstalarImpresoras = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemInstalarImpresoras, "Instalar impresoras");
            
            EventListener instalarImpresoras = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "instalarImpresorasAction");
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemInstalarImpresoras, instalarImpresoras);
            
            // In ALA mode the printer and uninstall items are still created, but they are
            // disabled.
            if (isALA == true) menuItemClass.getDeclaredMethod("setEnabled", boolean.class).invoke(itemInstalarImpresoras, false);
                          
                                   
            //IMPRESORAS A DESINSTALAR            
            itemDesinstalarImpresoras = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_CASCADE);
            // This cascade item gets its submenu only when refreshPrintersAction first runs; until
            // then it has none.
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemDesinstalarImpresoras, "Desinstalar impresoras");
                        
            if (isALA == true) {
            	menuItemClass.getDeclaredMethod("setEnabled", boolean.class).invoke(itemDesinstalarImpresoras, false);
            }
            
            
            //CHECK IMPRESORAS            
            Object itemImpresoras = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemImpresoras, "Comprobar impresoras");
            
            EventListener impresoras = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "impresorasAction");            
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemImpresoras, impresoras);
            
            if (isALA == true) menuItemClass.getDeclaredMethod("setEnabled", boolean.class).invoke(itemImpresoras, false);
            
            //IMPRESORA PREDETERMINADA
            itemPred = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemPred, "Impresora predeterminada");
            
            EventListener impresoraPred = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "predeterminadaAction");            
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemPred, impresoraPred);
            
            if (isALA == true) menuItemClass.getDeclaredMethod("setEnabled", boolean.class).invoke(itemPred, false);
            

            //SEPARADOR  
            menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_SEPARATOR);
            
            //DESINSTALAR           
            Object itemDesinstalar = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemDesinstalar, "Desinstalar Dalí");
            
            EventListener desinstalar = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "desinstalarAction");            
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemDesinstalar, desinstalar);
            
            if (isALA == true) menuItemClass.getDeclaredMethod("setEnabled", boolean.class).invoke(itemDesinstalar, false);
            
            
            //ACERCA DE
            Object itemAcerca = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemAcerca, "Acerca de...");
            
            EventListener acerca = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "acercaAction");            
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemAcerca, acerca);
                           
            
            //SEPARADOR            
            menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_SEPARATOR);
          
            
            //REINICIAR
            Object itemReiniciar = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemReiniciar, "Reiniciar");
            
            EventListener reiniciar = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "reiniciarAction");            
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemReiniciar, reiniciar);
             
            
            //SALIR
            Object itemSalir = menuItemClass.getDeclaredConstructor(menuClass, int.class).newInstance(menu, SWT_POP_UP);
            menuItemClass.getDeclaredMethod("setText", String.class).invoke(itemSalir, "Salir");
                       
            EventListener salir = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "salirAction");            
            menuItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(itemSalir, salir);
            
        
            // A right click on the tray icon fires menuDetected, which is bound to rightListener
            // and shows the menu; a plain selection of the icon opens the work list instead.
            EventListener menuClick = (EventListener) GenericListener.create(menuDetectListenerClass, "menuDetected", this, "rightListener");
            trayItemClass.getMethod("addMenuDetectListener", menuDetectListenerClass).invoke(trayItem, menuClick);
                       
            EventListener leftClick = (EventListener) GenericListener.create(selectionListenerClass, "widgetSelected", this, "workListAction");
            trayItemClass.getMethod("addSelectionListener", selectionListenerClass).invoke(trayItem, leftClick);                        
                                               
			//ya se ha cargado el menu
            Main.trayOK = true;
			
			//Lanza el bucle de gestion de eventos independiente:              
            boolean dispatch = (boolean) displayClass.getDeclaredMethod("readAndDispatch").invoke(display);
            do {
            	dispatch = (boolean) displayClass.getDeclaredMethod("readAndDispatch").invoke(display);         	
            	// readAndDispatch returns false once no event is pending. Only then are the
            	// pending requests applied and the thread put to sleep until the next event or a
            	// wake call from showBalloon.
            	if (!dispatch) {       
              	
            		// Requests are applied in a fixed order: printer submenu, sign-in state, close
            		// state, then balloon. When both authenticationDone and close are pending,
            		// closeAction runs last, so its toggle wins.
            		if (refreshPrinters) {		        				
            			refreshPrintersAction();		        	
            		}
            		
            		if (authenticationDone) {
            			authenticationDoneAction();
            		}
            		
            		if (close) {
            			closeAction();		        	
            		}
		        				        		       
            		if (balloon != null) {

            			// With the error icon the style is SWT_BALLOON | SWT_ICON_ERROR = 4096 | 1
            			// = 4097. Attaching the tooltip to the tray item makes the balloon appear
            			// next to the tray icon. The tooltip it replaces is disposed.
            			if (tooltip != null) toolTipClass.getMethod("dispose").invoke(tooltip);
            			// With the warning icon the style is 4096 | 8 = 4104, and with the
            			// information icon it is 4096 | 2 = 4098.
            			tooltip = toolTipClass.getDeclaredConstructor(shellClass, int.class).newInstance(shell, (SWT_BALLOON | balloonIcon));
            			toolTipClass.getDeclaredMethod("setMessage", String.class).invoke(tooltip, balloon);
            			toolTipClass.getDeclaredMethod("setText", String.class).invoke(tooltip, "Cliente Dalí");
            			
            			trayItemClass.getDeclaredMethod("setToolTip", toolTipClass).invoke(trayItem, tooltip);            					
            			toolTipClass.getDeclaredMethod("setVisible", boolean.class).invoke(tooltip, true);  				          			
            			
            			// Clearing the message means each message the loop reads is shown once.
            			balloon = null;
            		}	                
            		
            		// Blocks until an OS event arrives or another thread calls wake, so the loop
            		// does not spin while idle.
            		displayClass.getDeclaredMethod("sleep").invoke(display);             		             		
            	}
            } while (!(boolean) shellClass.getMethod("isDisposed").invoke(shell));

            // Reached after the shell is disposed, which ends the loop.
            Main.trayOK = true;            
		
        } catch (Exception e) {
        	// The flag is set on failure as well as on success.
        	Main.trayOK = true;
             logger.error("[TraySWTReflect] Error creating tray menu.", e);             
        }    
	}	

	
	/**
	 * Listener de pulsacion del boton derecho del raton sobre el icono del portaelciones del sistema. 
	 * @param e
	 */
	public void rightListener(EventObject e) {
	
		try {					
			
			// Runs on the UI thread as the MenuDetectListener handler; it marks the tray as ready
			// and shows the popup menu built in createMenuRun.
			Main.trayOK = true;			
							
			menu.getClass().getDeclaredMethod("setVisible", boolean.class).invoke(menu, true);
						
			} catch (Exception e1) {
				 logger.error("[TraySWTReflect] Error setting menu to visible.", e1);
			}
	
		}
	
	
	@Override
	public boolean showBalloon(String msg, MessageLevel icon) {
		
		// Only stores the message; the loop builds and shows the balloon. The return value is
		// always true, even when waking the display fails.
		balloon = msg;
		// Error and warning map to their own icon bits; any other level, including null, gets the
		// information icon.
		if (icon == MessageLevel.ERROR) {
			balloonIcon = SWT_ICON_ERROR;
		}
		else if (icon == MessageLevel.WARNING) {
			balloonIcon = SWT_ICON_WARNING;
		}
		else {
			balloonIcon = SWT_ICON_INFORMATION;
		}
		
		//Despertamos del sleepwaiting (ver createMenuRun)
		try {
            // wake interrupts Display.sleep in the loop, so the balloon appears without waiting
            // for another event; failures here are ignored.
            Class<?> displayClass = Class.forName("org.eclipse.swt.widgets.Display", true, child);            
			displayClass.getDeclaredMethod("wake").invoke(display);
		} catch (Exception e) {
		}					
		
		return true;
	}
	
	
	/**
	 * Handler for the close-session item, run on the UI thread. When unreleased works exist, the
	 * user is asked first and a refusal cancels the close; when there are none, no question is
	 * asked.
	 */
	@Override
	public void cerrarAction(EventObject e) {

				
		// Comprobar si hay algún trabajo pendiente
		if (WorksManager.getInstance().countWorksNotReleased() > 0 && !UserMessages.exitPendingWorks()){				
			return;
		}		
		// The close is posted on the event bus before the user message and the menu toggle.
		EventBusFactory.getInstance().getEventBus().post(new CloseSessionEvent());		
		UserMessages.sessionClosedMessage();
		
		try {
			itemCerrar.getClass().getMethod("setEnabled", boolean.class).invoke(itemCerrar, false);
			itemAutenticar.getClass().getMethod("setEnabled", boolean.class).invoke(itemAutenticar, true);			
		} catch (Exception e1) {
			 logger.error("[TraySWTReflect] Error changing enabled options in tray menu (cerrar y autenticar) ", e1);
		}						
	}

	/**
	 * Desinstala la impresora seleccionada en el submenu de impresoras a desinstalar.
	 * @param e
	 */
	public void refreshPrintersAction(EventObject e) {
		try {
			Main.trayOK = true;
			
			Class<?> menuItemClass = Class.forName("org.eclipse.swt.widgets.MenuItem", true, child);
			// The source is the clicked submenu item; its data holds the printer code as text, set
			// by refreshPrintersAction().
			String printerCode = (String)menuItemClass.getMethod("getData").invoke(e.getSource());
			
			Printer printer = PrintersManager.getInstance().getPrinter(Integer.parseInt(printerCode));
			if (printer != null) {
				// After a successful uninstall, refreshPrinters only raises the flag. This handler
				// runs on the UI thread inside readAndDispatch, so the loop rebuilds the submenu
				// after the handler returns.
				if (PrintersManager.getInstance().uninstallPrinter(printer, true)) {
					refreshPrinters();
					UserMessages.printerUninstallOKMessage(printer.getName());	
				}
				else {
					UserMessages.printerUninstallErrorMessage(printer.getName());
				}
			} 
			else {
				// An unknown code leads to the error message with the code itself, since there is
				// no printer name to show.
				UserMessages.printerUninstallErrorMessage(printerCode);
			}
			
		} catch (Exception e1) {			
			logger.error("[TraySWTReflect] Error in refresh printers action. ", e1);			
		}
	}

	@Override
	public void exit() {
		
		try {								
			// Asks the display to close; any reflective failure is ignored.
			Class<?> displayClass = Class.forName("org.eclipse.swt.widgets.Display", true, child);				
			displayClass.getDeclaredMethod("close").invoke(display);				
		} catch (Exception e) {
		}			
	}		

}
