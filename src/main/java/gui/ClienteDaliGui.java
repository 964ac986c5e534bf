/*
 * Shows a log table of messages and a menu bar for the Dalí client, and keeps both in step with
 * events on the shared Guava event bus. The constructor builds the table, loads the icon,
 * registers the window on the bus and calls createMenu, which turns the action map into menu items
 * and fills the per-printer uninstall submenu through refreshPrinters. Login and session events
 * toggle the login and logout items, printer events rebuild the submenu, and message requests add
 * rows to the log. Closing or minimizing posts GuiCloseRequest and, in tray mode, hides the
 * window; GuiOpenRequest shows it again.
 */
package gui;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import main.UserMessages;

import printer.Printer;
import printer.PrintersManager;

import util.eventbus.EventBusFactory;
import util.events.CloseSessionEvent;
import util.events.GuiCloseRequest;
import util.events.GuiOpenRequest;
import util.events.MessageRequest;
import util.events.PrinterInstalledEvent;
import util.events.PrinterUnistalledEvent;
import util.events.RefreshPrinterRequest;
import util.events.UserAuthenticationEvent;

public class ClienteDaliGui extends JFrame {
	private static final long serialVersionUID = 2278242811209975050L;
	
	protected static final String EXIT_TEXT = "Salir";
	protected static final String RESTART_TEXT = "Reiniciar";
	protected static final String LOGOUT_TEXT = "Cerrar sesión";
	protected static final String LOGIN_TEXT = "Iniciar sesión";
	protected static final String CHECK_PRINTERS_TEXT = "Comprobar impresoras";
	protected static final String UNISTALL_PRINTERS_TEXT = "Desinstalar impresoras";
	protected static final String ALL_PRINTERS_TEXT = "Todas";
	protected static final String UNISTALL_TEXT = "Desinstalar Dalí";
	protected static final String WORKLIST_TEXT = "Lista de trabajos";
	protected static final String DEFAULT_PRINTER_TEXT = "Impresora predeterminada";
	protected static final String ABOUT_TEXT = "Acerca de...";
	protected static final String INSTALL_PRINTERS_TEXT = "Instalar impresoras";
	
	/**
	 * Row cap for the log table: onMessageRequest inserts at the top and drops the bottom row once
	 * the count passes this.
	 */
	public static final int MAX_ROWS = 50;

	/**
	 * Supplies the text, enabled flag and optional listener for each menu entry; createMenu looks
	 * up a fixed set of MenuOption keys in it.
	 */
	private Map<MenuOption, MenuOptionData> actions;
	
	private JMenuItem login;
	private JMenuItem logout;
	private JMenuItem allPrintersMenuItem;
	/**
	 * Rebuilt by refreshPrinters as the shared "all printers" item, a separator, then one item per
	 * printer.
	 */
	private JMenu deleteAllPrinters;
	
	/**
	 * Posts such as GuiCloseRequest go through getEventBus(), but the constructor registers
	 * subscribers on the factory's bus directly, so setEventBus changes only where this window
	 * posts.
	 */
	private EventBus eventBus = EventBusFactory.getInstance().getEventBus();
	
	private Image imageIcon;
	private boolean withSystemTray;
	
	private TableModel tableModel;
	
	private JTable table;

	public ClienteDaliGui(boolean isAla, Map<MenuOption, MenuOptionData> actions, boolean withSystemTray) {
		super("Cliente Dalí");
		this.actions = actions;
		this.withSystemTray = withSystemTray;
		
		setLayout(new BorderLayout());
		
		// Column 0 holds the level icon, column 1 the Date and column 2 the text; onMessageRequest
		// fills rows in this order.
		this.tableModel = new DefaultTableModel();
		DefaultTableModel dtm = (DefaultTableModel) this.tableModel;
		dtm.addColumn("");
		dtm.addColumn("Fecha");
		dtm.addColumn("Mensaje");
		
		table = new JTable(this.tableModel); 
		table.getColumnModel().getColumn(0).setCellRenderer(new IconCellRendered());
		table.getColumnModel().getColumn(0).setMaxWidth(20);
		
		table.getColumnModel().getColumn(1).setPreferredWidth(125);
		table.getColumnModel().getColumn(1).setMaxWidth(125);
		
		table.getColumnModel().getColumn(1).setCellRenderer(new DateCellRenderer());
        table.setDefaultRenderer(Date.class, new DateCellRenderer());	
		add(new JScrollPane(table) , BorderLayout.CENTER);
		
	    // Set the look and feel.
	   
        try {
        	System.out.println("setting look and feel");
        	// A failure here is only printed; the window is still built.
        	UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        } catch (Exception e) {
            System.out.println("Unable to set LookAndFeel");
        }
        EventBusFactory.getInstance().getEventBus().register(this);
		// If the image resource is absent, imageIcon stays null and the frame keeps the platform's
		// default icon.
		Optional<URL> imageURL = Optional.ofNullable(getClass().getResource("/images/iconoDali.png"));
		imageIcon = imageURL.map(url -> new ImageIcon(url, "Cliente Dali").getImage()).orElse(null);
		setIconImage(imageIcon);
		createMenu();
		// With DO_NOTHING_ON_CLOSE set below, the close button never disposes the frame; it posts
		// GuiCloseRequest, which the tray uses to show its icon again, and then either hides the
		// window (tray mode) or minimizes it.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				getEventBus().post(new GuiCloseRequest());
				if (isWithSystemTray()) {
					setVisible(false);
				} else {
					setState(JFrame.ICONIFIED);
				}
			}
		});
		// Any state that includes iconified, alone or combined with maximized, counts as closing
		// the window; the normal and maximized states make it visible again.
		addWindowStateListener(e -> {
			if (e.getNewState() == JFrame.ICONIFIED) {
				getEventBus().post(new GuiCloseRequest());
				if (isWithSystemTray()) {
					setVisible(false);
				}
			}
			if (e.getNewState() == (Frame.MAXIMIZED_BOTH | Frame.ICONIFIED)) {
				getEventBus().post(new GuiCloseRequest());
				if (isWithSystemTray()) {
					setVisible(false);
				}
			}
			if (e.getNewState() == (Frame.MAXIMIZED_BOTH)) {
				setVisible(true);
			}
			if (e.getNewState() == (Frame.NORMAL)) {
				setVisible(true);
			}			
		});
		// pack() at the end resizes the frame to its preferred size, replacing this 300x200 size.
		setSize(300, 200);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setVisible(true);
		// In tray mode the window starts minimized; the state listener above then posts
		// GuiCloseRequest and hides it, so only the tray icon remains.
		if (isWithSystemTray()) {
			setState(JFrame.ICONIFIED);
		}
		pack(); 
	}
	
	private void createMenu() {
		JMenuBar menuBar = new JMenuBar();
		// Builds one JMenuItem per action entry, wiring the listener only when one is present;
		// each item is built on its own, so the parallel stream shares no state.
		Map<MenuOption, JMenuItem> items = actions.entrySet().parallelStream().collect(Collectors.toMap(Map.Entry::getKey, (Map.Entry<MenuOption, MenuOptionData> e) -> {
			JMenuItem item = new JMenuItem();
			MenuOptionData data = e.getValue();
			data.getListener().ifPresent((listener) -> {
				item.addActionListener(listener);
			});
			item.setText(data.getText());
			item.setEnabled(data.isEnabled());
			return item;
		}));
		JMenu menu = new JMenu();
		menu.setText("Usuario");
		// Kept in fields so the authentication and session handlers can switch their enabled state
		// later.
		login = items.get(MenuOption.LOGIN); 
		menu.add(login);
		logout = items.get(MenuOption.LOGOUT);
		menu.add(logout);
		menu.addSeparator();
		
		menu.add(items.get(MenuOption.WORK_LIST));
		
		menu.addSeparator();
		menu.add(items.get(MenuOption.RESTART));
		menu.add(items.get(MenuOption.EXIT));
		menuBar.add(menu);
		menu = new JMenu("Impresoras");
		menu.add(items.get(MenuOption.INSTALL_PRINTERS));
		// Only the UNINSTALL_PRINTERS item's text and enabled flag are used, for the submenu. The
		// item itself and any listener on it never appear in the menu.
		deleteAllPrinters = new JMenu(items.get(MenuOption.UNINSTALL_PRINTERS).getText());
		deleteAllPrinters.setEnabled(items.get(MenuOption.UNINSTALL_PRINTERS).isEnabled());
		allPrintersMenuItem = items.get(MenuOption.ALL_PRINTERS);
		deleteAllPrinters.add(allPrintersMenuItem);
		menu.add(deleteAllPrinters);
		menu.add(items.get(MenuOption.CHECK_PRINTERS));
		menu.add(items.get(MenuOption.DEFAULT_PRINTER));
		menuBar.add(menu);
		menu = new JMenu("Cliente Dalí");
		menu.add(items.get(MenuOption.UNISTALL));
		menu.add(items.get(MenuOption.ABOUT));
		menuBar.add(menu);
		// Must run after deleteAllPrinters and allPrintersMenuItem are assigned above, because
		// refreshPrinters rebuilds that submenu around that item.
		refreshPrinters();
		setJMenuBar(menuBar);
	}
	

	/**
	 * Lists printers sorted by name and rebuilds the submenu from scratch, storing each printer's
	 * code as the "code" client property that the one shared listener reads back. Example:
	 * printers B (code 7) and A (code 3) give All, separator, A, B; choosing B calls
	 * deletePrinter(7).
	 */
	private void refreshPrinters()  {
		List<Printer> printers = PrintersManager.getInstance().getPrinters().stream()
				.sorted(Comparator.comparing(Printer::getName)).collect(Collectors.toList());
		
		ActionListener listener = (e) -> {
			Integer code = (Integer) ((JMenuItem)e.getSource()).getClientProperty("code");
			deletePrinter(code);
		};
		this.deleteAllPrinters.removeAll();
		deleteAllPrinters.add(allPrintersMenuItem);
		deleteAllPrinters.addSeparator();
		printers.forEach((printer) -> {
			JMenuItem item = new JMenuItem(printer.getName());
			item.addActionListener(listener);
			item.putClientProperty("code", printer.getCode());
			deleteAllPrinters.add(item);
		});
	}
	
	
	/**
	 * Looks the printer up again by code at click time. An unknown code is reported with its
	 * number as the name; on success the submenu is rebuilt before the OK message is shown.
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
	 * Only an event that carries a token switches the items; an event with an empty token leaves
	 * them as they are. Changes go through invokeLater so the Swing items are touched on the event
	 * dispatch thread.
	 */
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
	 * Calls refreshPrinters directly on the thread that delivers the event, with no invokeLater.
	 */
	@Subscribe
	public void onRefreshPrintersRequest(RefreshPrinterRequest request) {
		refreshPrinters();
	}
	@Subscribe
	public void onPrinterInstalledEvent(PrinterInstalledEvent event) {
		refreshPrinters();
	}
	
	
	/**
	 * Adds the newest message at row 0, with an icon looked up in UIManager by the level's icon
	 * key. Example: with 50 rows present, the insert makes 51 and the last row, the oldest, is
	 * removed.
	 */
	@Subscribe
	public void onMessageRequest(MessageRequest request) {
		SwingUtilities.invokeLater(() -> {
			DefaultTableModel dtm = (DefaultTableModel) tableModel;
			dtm.insertRow(0, new Object[] { UIManager.getIcon(request.getLevel().getIcon()) , new Date(), request.getMessage()});
			if (dtm.getRowCount() > MAX_ROWS) {
				dtm.removeRow(dtm.getRowCount() - 1);
			}
		});
	}
	
	@Subscribe
	public void onPrinterUnistalledEvent(PrinterUnistalledEvent event) {
		refreshPrinters();
	}
	
	/**
	 * setExtendedState(NORMAL) restores a minimized frame; setVisible alone would leave it
	 * iconified.
	 */
	@Subscribe
	public void onGuiOpenRequest(GuiOpenRequest request) {
		setVisible(true);
		setExtendedState(JFrame.NORMAL);
	}

	public boolean isWithSystemTray() {
		return withSystemTray;
	}

	public void setWithSystemTray(boolean withSystemTray) {
		this.withSystemTray = withSystemTray;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}
}
