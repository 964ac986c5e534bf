/*
 * macOS dock implementation of Tray: createMenu builds an AWT popup menu and installs it as the
 * dock menu through com.apple.eawt.Application, and each item's listener calls the matching Tray
 * action. Items whose state changes later are kept in fields. authenticationDone and close swap
 * the login and logout items, and refreshPrinters rebuilds the uninstall submenu from
 * PrintersManager and enables or disables the default-printer item. In ALA mode several printer
 * and uninstall items stay disabled. There is no balloon support, and exit does nothing.
 */
package gui.tray;

import com.apple.eawt.Application;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import main.PropertiesManager;
import main.UserMessages;
import main.Util;

import printer.Printer;
import printer.PrintersManager;

import util.eventbus.EventBusFactory;
import util.events.CloseSessionEvent;

import work.WorksManager;

public class TrayDockMac extends Tray {
	        
    /**
     * These fields are assigned only in createMenu, so refreshPrinters and authenticationDone must
     * not run before it.
     */
    private MenuItem menuItemCerrar;
    private MenuItem menuItemAutenticar;
    private MenuItem menuItemPred;
    private Menu menuDesinstalarImpresoras;
    
    @Override
    public void createMenu(boolean isAla) {

		// Stored in the inherited flag so that refreshPrinters can apply the same ALA rule later.
		isALA = isAla;

		// The about-menu name depends on Util.inNet for the two ATICA addresses read from
		// PropertiesManager.
		if (Util.getInstance().inNet(
				PropertiesManager.getIpATICA(),
				PropertiesManager.getIpATICA_other())) {
    	
	    	// Asignar atributos especiales
	    	System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Cliente Dalí ATICA");
    	} else {
    		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Cliente Dalí");
    	}
    	Application app = new Application();

        //create a new frame
        JFrame frame=new JFrame("Cliente Dalí");
        app.setDockIconImage(new ImageIcon(getClass().getResource("/images/iconoDali.png")).getImage());
        //create a popup menu
        final PopupMenu popupMenu=new PopupMenu("Cliente Dalí");
        
        // Each listener only forwards the event to the inherited Tray action of the same meaning,
        // so behaviour is changed in Tray or TrayActions, not here.
        MenuItem menuItemSalir = new MenuItem(SALIR_TEXT);
        menuItemSalir.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	salirAction(e);
            }
        });
        MenuItem menuItemReiniciar = new MenuItem(REINICIAR_TEXT);
        menuItemReiniciar.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	reiniciarAction(e);
            }
        });
        MenuItem menuItemAcerca = new MenuItem(ACERCA_TEXT);
        menuItemAcerca.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	acercaAction(e);
            }
        });
        MenuItem menuItemDesinstalar = new MenuItem(DESINSTALAR_TEXT);
        menuItemDesinstalar.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	desinstalarAction(e);
            }
        });
        // In ALA mode (isALA, set above), the Dalí uninstall, printer check, default printer,
        // uninstall printers and install entries are shown but disabled.
        if (isALA) {
        	menuItemDesinstalar.setEnabled(false);
        }        
        
        MenuItem menuItemImpresoras = new MenuItem(IMPRESORAS_TEXT);
        menuItemImpresoras.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	impresorasAction(e);
            }
        });
        if (isALA) {
        	menuItemImpresoras.setEnabled(false);
        }
        
        menuItemPred = new MenuItem(PREDERTERMINADA_TEXT);
        menuItemPred.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	predeterminadaAction(e);
            }
        });
        if (isALA) {
        	menuItemPred.setEnabled(false);
        }        

        // Created empty; refreshPrinters fills its entries.
        menuDesinstalarImpresoras = new Menu(DESINSTALAR_IMPRESORAS_TEXT);
        if (isALA) {
        	menuDesinstalarImpresoras.setEnabled(false);
        }
         
        MenuItem menuItemWorkList = new MenuItem(WORKLIST_TEXT);
        menuItemWorkList.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	workListAction(e);
            }
        });
        
        MenuItem menuInstalarImpresoras = new MenuItem(INSTALAR_IMPRESORA_TEXT);
        menuInstalarImpresoras.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	instalarImpresorasAction(e);
            }
        });
        if (isALA) {
        	menuInstalarImpresoras.setEnabled(false);
        }   
        
        menuItemCerrar = new MenuItem(CERRAR_TEXT);
        menuItemCerrar.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	cerrarAction(e);
            }
        });
        // Logout starts disabled and login enabled; authenticationDone and close swap them.
        menuItemCerrar.setEnabled(false);
        
        menuItemAutenticar = new MenuItem(AUTENTICAR_TEXT);
        menuItemAutenticar.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	autenticarAction(e);
            }
        });                
        
        // The order here is the order shown in the dock menu, with separators grouping the
        // session, work list, printer, application and exit entries.
        popupMenu.add(menuItemAutenticar);
        popupMenu.add(menuItemCerrar);   
        popupMenu.addSeparator();
        popupMenu.add(menuItemWorkList);
        popupMenu.addSeparator();
        popupMenu.add(menuInstalarImpresoras);
        popupMenu.add(menuDesinstalarImpresoras);
        popupMenu.add(menuItemImpresoras);
        popupMenu.add(menuItemPred);
        popupMenu.addSeparator();
        popupMenu.add(menuItemDesinstalar);
        popupMenu.add(menuItemAcerca);
        popupMenu.addSeparator();
        popupMenu.add(menuItemReiniciar);
        popupMenu.add(menuItemSalir);
        
        // The frame is visible only while the popup is attached and set as the dock menu, and is
        // then hidden again.
        frame.setVisible(true);
        frame.add(popupMenu);
        app.setDockMenu(popupMenu);
        frame.setVisible(false);
    }

    /**
     * Rebuilds the uninstall submenu from scratch on each call: a Todas entry, a separator, then
     * one entry per printer from PrintersManager. With ALA off, two printers give four children
     * and enable the default-printer item; zero printers give two children and disable it.
     */
    @Override
    public void refreshPrinters() {
    	
        // Desinstalar todas
    	menuDesinstalarImpresoras.removeAll();
        MenuItem item = new MenuItem(TODAS_TEXT);
        item.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	desinstalarTodasAction(e);
            }
        });
        menuDesinstalarImpresoras.add(item);
        menuDesinstalarImpresoras.addSeparator();
        
        List<Printer> printers = PrintersManager.getInstance().getPrinters();
        // printer is final so that each listener keeps its own Printer.
        for (final Printer printer : printers) {
            item = new MenuItem(printer.getName());
            item.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                	// desinstala la impresora
                	if (PrintersManager.getInstance().uninstallPrinter(printer, true)) {
                		// On success only the clicked entry is removed, found through the event
                		// source; on failure the entry stays.
                		menuDesinstalarImpresoras.remove((MenuItem)e.getSource());
                		UserMessages.printerUninstallOKMessage(printer.getName());
                	} else {
                		UserMessages.printerUninstallErrorMessage(printer.getName());
                	}                	
                }
            });
            menuDesinstalarImpresoras.add(item);
        }
        
    	// si hay impresoras habilito la opcion de impresora predeterminada
        if ((printers != null && printers.size() > 0) 
        	|| isALA) {
        	if(!isALA) {
        	    menuItemPred.setEnabled(true);
        	}
        } else {
        	menuItemPred.setEnabled(false);
        }
    }

	@Override
	public void authenticationDone() {
        menuItemCerrar.setEnabled(true);
        menuItemAutenticar.setEnabled(false);
	}

	/**
	 * Restores the logged-out menu state; failures are only logged, so callers carry on.
	 */
	@Override
	public void close() {
		try {
            menuItemCerrar.setEnabled(false);
            menuItemAutenticar.setEnabled(true);
        } catch (Exception e1) {
           logger.error("Error changing enabled options in tray menu ", e1);
        }        
	}

	@Override
	public void exit() {
		// nothing to do
	}

	/**
	 * The dock offers no balloon here: nothing is shown and false is returned.
	 */
	@Override
	public boolean showBalloon(String msg, MessageLevel icon) {
		return false;
	}

	/**
	 * If there are unreleased works, the user must confirm first, and declining leaves the session
	 * open and the menu unchanged. Otherwise a CloseSessionEvent is posted on the event bus, the
	 * user is told, and close() re-enables the login item.
	 */
	@Override
	public void cerrarAction(EventObject e) {
		
		if (WorksManager.getInstance().countWorksNotReleased() > 0) {
			if (!UserMessages.exitPendingWorks()) {
				return;
			}
		}		        		
		// Cerrar sesión de usuario (sin cerrar la app)
		EventBusFactory.getInstance().getEventBus()
			.post(new CloseSessionEvent());
		UserMessages.sessionClosedMessage();
		close();	

	}

}
