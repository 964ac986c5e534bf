package printer;

import gui.DialogsManager;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ServerSocketFactory;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

import main.Main;
import main.PropertiesManager;
import main.ServerCommunicator;
import main.UserMessages;
import main.Util;

import messages.PrinterProfileMessage;
import messages.PrinterProfileResponse;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import threads.ThreadManager;

import util.eventbus.EventBusFactory;
import util.events.PrinterInstalledEvent;
import util.events.PrinterUnistalledEvent;

import work.WorksManager;

/**
 * Class that joins all the information from the printers read from the
 * configuration file and from the server. It manages the list of the printers,
 * installations and uninstallations of these and the default one.
 */
public final class PrintersManager {

    // Singleton structure
    private static PrintersManager INSTANCE = null;

    // Logger
    private static final Logger logger = Logger.getLogger(PrintersManager.class);

    // Days to consider a printer as old
    private final static int daysToBeOld = 50;
    // Max printers that a user can have
    private final static int maxPrinters = 200;
    // Port to start looking a "free port" (for new printers)
    private static int startPort = PropertiesManager.getSocketStartPort();

    static {
	// Since Java 9 the print services first listed are kept and a printer added later is not
	// found by name: have them listed again at each look-up
	System.setProperty("sun.java2d.print.polling", "false");
    }

    // List of installed printers
    private List<Printer> printers;
    // Printers properties manager
    private PrintersPropertiesManager properties;

    /**
     * 
     * Method that clears the properties of the instance
     * 
     */
    public synchronized static void clear() {
	if (INSTANCE != null) {
	    if (INSTANCE.properties != null) {
		INSTANCE.properties = null;
	    }
	}
	System.gc();
    }

    /**
     * 
     * Method that creates the instance of the class. It creates a
     * PrintersManager if doesn't exist
     * 
     */
    private static synchronized void createInstance() {
	if (INSTANCE == null) {
	    INSTANCE = new PrintersManager();
	}
    }

    /**
     * 
     * Method that returns the PrintersManager instance
     * 
     * @return (PrintersManager) Instance
     */
    public static synchronized PrintersManager getInstance() {
	if (INSTANCE == null) {
	    createInstance();
	}

	return INSTANCE;
    }

    /**
     * 
     * Method that adds a new printer that has not been found by the server
     * 
     * @param code
     *            (int) Code of the new printer
     * @return (boolean) If the addition has been successful
     */
    public synchronized boolean addIgnoredPrinter(int code) {
	int i = 0;

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return false;
	}

	for (i = 0; i < maxPrinters; i++) {
	    if (properties.getIgnoredCode(i) < 0) {
		return properties.newIgnoredPrinter(code, i);
	    }

	}
	logger.error("[PrintersManager] No free number to assign a new ignored printer, i=" + i + ", maxPrinters="
		+ maxPrinters);
	return false;
    }

    /**
     * 
     * Method that adds a new installed printer in the list
     * 
     * @param printer
     *            (Printer) Printer to add
     */
    private void addPrinter(Printer printer) {
	if (printers == null) {
	    printers = new ArrayList<Printer>(0);
	}

	printers.add(printer);
    }

    /**
     * 
     * Method that checks if the user must always authenticate on daemon
     * 
     * @return (boolean) If the authentication is mandatory or not
     */
    public boolean authenticateAlways() {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    return false;
	}

	return properties.authenticateAlways();
    }

    /**
     * 
     * Method that checks if the used version of the client is the same that the
     * one in the database
     * 
     * @param clientVersion
     *            (String) Version of the client
     * @return (boolean) If the versions are identical or not
     */
    public boolean checkClientVersion(String clientVersion) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return false;
	}

	return properties.checkClientVersion(clientVersion);
    }

    /**
     * 
     * Method that restores the list of the installed printers in the daemon
     * 
     */
    public synchronized void checkPrinters() {
	getPrinters();
	getIgnoredPrinters();
    }

    /**
     * 
     * Method that checks the timestamp of a system printer
     * 
     * @param printer
     *            (Printer) Printer to check
     */
    private synchronized void checkTimestamp(Printer printer) {

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return;
	}
	Long longTime = properties.getTimestamp(printer);
	if (longTime != null) {

	    Date timestamp = new Date(longTime);
	    Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.DAY_OF_MONTH, -daysToBeOld);

	    logger.info("[PrintersManager] Printer \"" + printer.getName() + "\" checking timestamp (" + timestamp + ")");

	    if (!Main.isAla) {
		if (timestamp.before(cal.getTime())) {
		    if (uninstallPrinter(printer, true)) {
			UserMessages.printerUninstallOKMessage(printer.getName());
		    }
		}
	    }
	} else {
	    // NEW PRINTER
	    logger.info("[PrintersManager] Printer \"" + printer.getName() + "\" NEW timestamp to actual time");
	    properties.updateTimestamp(printer);
	}
    }

    /**
     * 
     * Method that returns the number of installed printers
     * 
     * @return (int) Number of installed printers
     */
    public int count() {
	// Read once: another thread may set the list to null meanwhile
	List<Printer> list = printers;
	if (list != null) {
	    return list.size();
	}

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return 0;
	}

	return properties.count();
    }

    /**
     * 
     * Method that deletes a printer from the ignored list
     * 
     * @param number
     *            (int) Printer number
     */
    public synchronized void deleteIgnoredPrinter(int number) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return;
	}

	properties.removeIgnoredPrinter(number);
    }

    /**
     * 
     * Method that checks if a printer exists in the system
     * 
     * @param name
     *            (String) Name of the printer
     * @return (boolean) If printer exists in the system
     */
    public boolean existPrinterInSystem(String name) {
	// Gets the system printers in an attribute palette
	AttributeSet aset = new HashAttributeSet();
	aset.add(new PrinterName(name, null));
	PrintService[] services = PrintServiceLookup.lookupPrintServices(null, aset);

	if (services.length == 0) {
	    return false;
	}
	return true;
    }

    /**
     * 
     * Method that returns the default unit of measurement for printings
     * 
     * @return (int) Default unit
     */
    public int getDefaultUnit() {

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return -1;
	}

	return properties.getDefaultUnit();
    }

    /**
     * 
     * Method that returns an unused port
     * 
     * @return (int) Free port
     */
    private int getFreePort() {
	int port = 0;
	int i = 0;
	ServerSocket listen;
	ServerSocketFactory ssf = ServerSocketFactory.getDefault();

	String busyPorts = "";

	if (startPort <= 0) {
	    startPort = PropertiesManager.getSocketStartPort();
	}

	port = startPort;

	// Search for a free port
	for (i = 0; i <= maxPrinters; i++) {
	    try {
		listen = ssf.createServerSocket(port);
		listen.close();
		if (properties.getInstalledName(port) == null) {
		    break;
		}

		busyPorts += port + "(found in props),";
		port++;
	    } catch (Exception e) {
		// Port not free
		busyPorts += port + "(exc when listening),";
		port++;
	    }
	}

	if (i <= maxPrinters) {
	    logger.debug("[PrintersManager] Free port found: " + port);
	} else {
	    logger.error("[PrintersManager] No free port found, i=" + i + ", busy ports: " + busyPorts);
	    port = -1;
	}

	return port;
    }

    /**
     * 
     * Method that returns the printer number in the ignored list
     * 
     * @param code
     *            (int) Code of the searched printer
     * @return (int) Printer number or -1 on error
     */
    public int getIgnoredNumber(int code) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return -1;
	}

	return properties.getIgnoredNumber(code);
    }

    /**
     * 
     * Method that returns the list of the printers that the server doesn't
     * found that are installed in the system
     * 
     * @return (List<Integer>) List of printers that it is not possible to find
     *         on the server
     */
    public synchronized List<Integer> getIgnoredPrinters() {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return null;
	}

	List<Integer> igprinters = new ArrayList<Integer>();

	// Gets the number of not found printers.
	int numPrinters = properties.countIgnored();

	// ...and checks the printers registered one by one
	logger.info("[PrintersManager] Num of ignored printers: " + numPrinters);
	int i = 0, code = 0;
	while (numPrinters > 0) {
	    /*
	     * Numbering printers from zero
	     */
	    code = properties.getIgnoredCode(i);
	    if (code >= 0) {
		numPrinters--;

		Long longTime = properties.getTimestamp(i);
		if (longTime != null) {

		    Date timestamp = new Date(longTime);
		    Calendar cal = Calendar.getInstance();
		    cal.add(Calendar.DAY_OF_MONTH, -daysToBeOld);
		    logger.info("[PrintersManager] Printer code \"" + code + "\" checking timestamp (" + timestamp + ")");

		    if (!Main.isAla) {
			if (timestamp.before(cal.getTime())) {
			    properties.removeIgnoredPrinter(i);
			    i++;
			    continue;
			}
		    }
		} else {
		    // NEW PRINTER
		    logger.info("[PrintersManager] Printer code \"" + code + "\" NEW timestamp to actual time");
		    properties.updateTimestamp(i);
		}
		igprinters.add(code);
	    }
	    i++;
	}

	return igprinters;
    }

    /**
     * 
     * Method that return the printer with the specified port
     * 
     * @param port
     *            (int) Port of the searched printer
     * @return (Printer) Printer if exists, null on error
     */
    public Printer getInstalledPrinter(int port) {

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    return null;
	}

	return properties.getInstalledPrinter_byPort(port);
    }

    /**
     * 
     * Method that returns the indicated printer
     * 
     * @param code
     *            (int) Code of the printer
     * @return (Printer) Wanted printer, null if it is not installed
     */
    public synchronized Printer getPrinter(int code) {
	int index;

	if (printers != null) {
	    index = printers.indexOf(new Printer(code));
	    if (index >= 0) {
		return printers.get(index);
	    }
	}

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return null;
	}

	// Bring it from properties
	return properties.getInstalledPrinter_byCode(code);
    }

    /**
     * 
     * Method that returns the list of the printers installed in the system
     * 
     * @return (List<Printer>) List of printers installed
     */
    public synchronized List<Printer> getPrinters() {
	int numPrinters;

	if (printers != null) {
	    return printers;
	}

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return null;
	}

	printers = new ArrayList<Printer>(0);
	// Gets the number of installed printers.
	numPrinters = properties.count();

	// ...and checks the printers registered one by one
	logger.info("[PrintersManager] Num of printers: " + numPrinters);

	// The same ports getFreePort gives: from startPort to startPort + maxPrinters
	int port = startPort;
	String name;
	Printer printer = null;
	for (int i = 0; i <= maxPrinters; i++) {
	    if (properties == null) {
		properties = new PrintersPropertiesManager();
	    }
	    try {
		if (numPrinters == 0) {
		    break;
		}
		name = properties.getInstalledName(port);
		if (name != null) {
		    --numPrinters;

		    if (!existPrinterInSystem(name)) {
			logger.info("[PrintersManager] Printer does not exist in system: " + name);
			properties.removeInstalledPrinter(port);
		    } else {
			printer = properties.getInstalledPrinter_byPort(port);
			if (printer != null) {
			    addPrinter(printer);
			    checkTimestamp(printer);
			}
		    }
		}

	    } catch (Exception e) {
		logger.error("[PrintersManager] Exception in method getPrinters from PrintersManager.", e);
	    }
	    port++;
	}

	return printers;
    }

    /**
     * Method that returns if we have the SIL configured as manual or
     * automatically
     * 
     * 
     * @return (boolean) If printers are manual or not
     */
    public boolean getPrintersManualMode() {

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    return false;
	}

	return properties.getPrintersManualMode();
    }

    /**
     * 
     * Method that returns the silence mode
     * 
     * @return (String) Silence mode
     */
    public String getSilenceMode() {

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return null;
	}

	return properties.getSilenceMode();
    }

    /**
     * 
     * Method that install the string list of group printers service sent by
     * parameter
     * 
     * @return (String) Printers installed names
     */
    public String installJustGroupPrinters() {

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return null;
	}

	return properties.installJustGroupPrinters();
    }

    /**
     * 
     * Method that adds an unknown printer, that is now in the system
     * 
     * @param serverPrinter
     *            (Printer) New system printer to install
     * @return (Printer) Installed printer, or null on error
     */
    public synchronized Printer installPrinter(messages.Printer serverPrinter) {
	boolean puertoInstalado = false;
	int intentosInstalarPuerto = 0;

	if (serverPrinter.driver == null) {
	    OSUtil.sendDriverError("No se ha devuelto driver desde el servidor", serverPrinter);
	    return null;
	}

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return null;
	}

	String path = OSUtil.getInstallPath();
	path += "driver";

	// First delete, and then create the folder
	Util.getInstance().deleteFolder(path);
	File folder;
	try {
	    folder = new File(path);
	    boolean created = folder.mkdir();

	    if (created) {

		String driverZip = "driver.zip";

		// Descarga el driver
		try {
		    URL url = new URL(serverPrinter.driver);
		    boolean copiado = Util.getInstance().copyFile(url, new File(path + OSUtil.getFileSeparator() + driverZip));
		    if (!copiado) {
			return null;
		    }
		} catch (Exception e) {
		    OSUtil.sendDriverError("Error cargando la URL del driver. Excepci\u00f3n producida: " + e.getMessage(), serverPrinter);
		    return null;
		}

		/*
		 * Obtenemos un puerto libre. Si en la instalacion en ese puerto
		 * lo indica, pedimos otro. Intentamos hasta 9 veces.
		 */
		int port = 0;
		startPort = 0;
		Printer printer = null;

		do {
		    intentosInstalarPuerto++;

		    logger.debug("N\u00ba Intento instalacion puerto " + intentosInstalarPuerto);
		    // Gets a free port
		    port = getFreePort();
		    startPort = port;
		    logger.info("Comprobamos si podemos instalar en el puerto " + port);

		    if (port <= 0) {
			UserMessages.freePortNotFoundMessage();
			return null;
		    }

		    boolean exists = false;
		    // Creating the printer in the system and the port
		    printer = new Printer(serverPrinter.codigo, port, serverPrinter.descripcion, serverPrinter.modelo,
			    serverPrinter.versionDriver, serverPrinter.versionPerfil, serverPrinter.driver, serverPrinter.direccion,
			    Util.getInstance().transformPortToIp(port), serverPrinter.clienteRedirigeSnmp);

		    logger.debug("Datos de la impresora instalada \n" + "codigo " + printer.getCode() + "puerto " + printer.getPort()
			    + "descripcion " + printer.getDescription() + "modelo " + printer.getName() + "versiondriver "
			    + printer.getDriverVersion() + "versionperfil " + printer.getProfileVersion() + "driver "
			    + printer.getDriverPath() + "direccion " + printer.getAddress() + "porttoip " + printer.getLocalAddress());

		    if (!OSUtil.createPrinterAndPort(path, printer)) {
			Util.getInstance().deleteFolder(path);

			if (OSUtil.checkPort(printer.getPort())) {
			    return null;
			}

		    } else {
			puertoInstalado = true;

			logger.debug("La impresora ha sido correctamente instalada. Impresora: " + printer.getDescription() + " Puerto: "
				+ printer.getPort());

			if (printer.getProfileVersion() != null) {
			    boolean correctProfileInstall = printerProfile(printer, printer.getProfileVersion());
			    if (!correctProfileInstall) {
				printer.setProfileVersion(null);
			    }
			}

			exists = existPrinterInSystem(printer.getName());
			if (!exists) {
			    logger.debug("No se ha instalado la impresora en el sistema. Devolvemos null");
			    UserMessages.printerInstallErrorMessage(serverPrinter.descripcion);
			    return null;
			} else {
			    // Adding the printer in the list
			    addPrinter(printer);
			    // Adding the printer in properties
			    properties.newInstalledPrinter(printer);
			}
		    }
		} while (!puertoInstalado && intentosInstalarPuerto < 9);
		logger.debug("salimos en el intento: " + intentosInstalarPuerto + " puerto instalado " + puertoInstalado);
		if (!puertoInstalado) {
		    return null;
		}
		Util.getInstance().deleteFolder(path);
		EventBusFactory.getInstance().getEventBus().post(new PrinterInstalledEvent(printer));
		return printer;
	    } else {
		return null;
	    }
	} catch (Exception e) {
	    logger.error("[PrintersManager] Error installing printer.", e);
	    UserMessages.printerInstallErrorMessage(serverPrinter.descripcion);
	}

	Util.getInstance().deleteFolder(path);
	return null;
    }

    /**
     * Method to change the profile of a printer.
     * 
     * @param printer
     *            The printer to be changed
     * @param version
     *            The new profile version
     * @return If the profile has been correctly obtained and applied
     */
    private boolean printerProfile(Printer printer, String version) {
	logger.info("[PrintersManager] Getting printer profile " + printer.getName());
	PrinterProfileResponse response = ServerCommunicator.getInstance().getPrinterProfile(new PrinterProfileMessage(version));
	if (response == null) {
	    logger.error("[PrintersManager] Null response from server");
	    return false;
	}
	if (response.code != PrinterProfileResponse.OK) {
	    logger.error("[PrintersManager] Response with error from server: " + response.message);
	    return false;
	}
	if (response.contenido == null) {
	    logger.info("[PrintersManager] ...response with no profile");
	    return true; // interpreted as a no-problem case
	}

	return OSUtil.printerProfile(response.contenido, printer);
    }

    /**
     * 
     * Method that removes a printer from the list
     * 
     * @param printer
     *            (Printer) Printer to remove
     */
    private void removePrinter(Printer printer) {
	if (printers == null) {
	    return;
	}

	if (printers.size() > 1) {
	    printers.remove(printer);
	} else {
	    printers = null;
	}
    }

    /**
     * 
     * Method that updates the IP address of a printer
     * 
     * @param printer
     *            (Printer) Printer to set the address
     * @param address
     *            (String) IP address
     */
    public synchronized void setAddress(Printer printer, String address) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return;
	}

	printer.setAddress(address);
	properties.setAddress(printer, address);
    }

    /**
     * 
     * Method that sets a default printer in the system
     * 
     */
    public synchronized void setDefaultPrinter() {
	logger.info("[PrintersManager] Setting default printer");

	try {
	    String current = OSUtil.getDefaultPrinter();
	    List<String> printers = OSUtil.getAllSystemPrinters();

	    if (printers != null && printers.size() > 0) {
		String defaultPrinter = DialogsManager.defaultPrinterDialog(printers, current);

		if (defaultPrinter == null) {
		    logger.info("[PrintersManager] Cancelled by user");
		    return;
		}

		if (OSUtil.defaultPrinter(defaultPrinter)) {
		    return;
		}
		UserMessages.errorDefaultPrinterMessage();
	    } else {
		logger.info("[PrintersManager] No printer list obtained");
	    }
	} catch (Exception e) {
	    logger.error("[PrintersManager] Error setting default printer.", e);
	}
    }

    /**
     * 
     * Method that stores the default unit of measurement for printings
     * 
     * @param unit
     *            (int) Unit of measure
     */
    public void setDefaultUnit(int unit) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return;
	}

	properties.setDefaultUnit(unit);
    }

    /**
     * 
     * Method that selects the incidents profile of a printer from the
     * specified version, from the server
     * 
     * @param printer
     *            (Printer) Printer to set the profile
     * @param version
     *            (String) Version of the profile
     * @return (boolean) If indidents profile has been correctly changed
     */
    public synchronized boolean setProfileVersion(Printer printer, String version) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return false;
	}

	if (!printerProfile(printer, version)) {
	    return false;
	}

	printer.setProfileVersion(version);
	properties.setProfileVersion(printer, version);
	return true;
    }

    /**
     * 
     * Method that updates the driver version of a printer
     * 
     * @param printer
     *            (Printer) Printer to update
     * @param version
     *            (String) Version number
     */
    public void setVersion(Printer printer, String version) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return;
	}

	properties.setVersion(printer, version);
    }

    /**
     * 
     * Method that uninstalls and removes the specified printer from the system.
     * 
     * @param printer
     *            (Printer) Printer to uninstall
     * @param showDefault
     *            (boolean) If there is a need to check for the default printer
     * @return (boolean) If printer has been correctly uninstalled
     */
    public synchronized boolean uninstallPrinter(Printer printer, boolean showDefault) {
	String defaultPrinter;

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return false;
	}

	try {
	    // Tries to finish the thread if running
	    boolean ok = ThreadManager.getInstance().removeThread(printer.getPort());
	    if (!ok) {
		UserMessages.printerUninstallErrorMessage(printer.getName());
		return false;
	    }

	    defaultPrinter = "";

	    if (showDefault) {
		defaultPrinter = OSUtil.getDefaultPrinter();
	    }

	    // Deletes the printer
	    if (!OSUtil.deletePrinterAndPort(printer)) {
		return false;
	    }

	    // Removing the printer from the list
	    removePrinter(printer);

	    // Uninstalling the printer from properties
	    properties.removeInstalledPrinter(printer.getPort());

	    if (showDefault && printer.getName().equals(defaultPrinter)) {
		setDefaultPrinter();
	    }

	    // Check if we have to cancel works spooled because of the printer
	    // being uninstalled
	    if (WorksManager.getInstance().removeWorks(printer) > 0) {
		UserMessages.cancelWorksRevokedPrinterMessage();
	    }
	    EventBusFactory.getInstance().getEventBus().post(new PrinterUnistalledEvent(printer));
	    return true;
	} catch (Exception e) {
	    logger.error("[PrintersManager] Error uninstalling printer.", e);
	    UserMessages.printerUninstallErrorMessage(printer.getName());
	}

	return false;
    }

    /**
     * 
     * Method that updates the information of the specified printer
     * 
     * @param printer
     *            (Printer) Printer to install
     * @param serverPrinter
     *            (messages.Printer) Printer data sent by the server
     * @return (boolean) if update has been done successfully
     */
    public synchronized boolean updatePrinter(Printer printer, messages.Printer serverPrinter) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return false;
	}

	try {
	    String path = OSUtil.getInstallPath();
	    path += "driver";

	    /*
	     * Local machine folder, to save the zip containing the driver file
	     * to install. First delete what a failed update left, and then create it
	     */
	    Util.getInstance().deleteFolder(path);
	    File folder = new File(path);
	    boolean created = folder.mkdir();
	    if (!created) {
		logger.error("[PrintersManager] Error creating folder " + path);
		return false;
	    }

	    logger.info(serverPrinter.driver);
	    boolean descargado = Util.getInstance().copyFile(new URL(serverPrinter.driver),
		    new File(path + OSUtil.getFileSeparator() + "driver.zip"));
	    if (!descargado) {
		logger.error("[PrintersManager] Error downloading zip from " + serverPrinter.driver);
		return false;
	    }

	    // Installing the printer driver
	    boolean updatedOK = OSUtil.updatePrinter(path, printer);

	    if (updatedOK) {
		// TODO: when version is null?
		properties.setVersion(printer, serverPrinter.versionDriver);
		printer.setDriverVersion(serverPrinter.versionDriver);
		Util.getInstance().deleteFolder(path);
		return true;
	    }

	    Util.getInstance().deleteFolder(path);
	} catch (Exception e) {
	    logger.error("[PrintersManager] Error updating printer.", e);
	}

	return false;
    }

    /**
     * 
     * Method that updates the timestamp of a printer not founded by the server
     * 
     * @param number
     *            (int) Printer number
     */
    public synchronized void updateTimestamp(int number) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return;
	}

	properties.updateTimestamp(number);
    }

    /**
     * 
     * Method that updates the time stamp of a printer
     * 
     * @param printer
     *            (Printer) Printer to update timestamp
     */
    public synchronized void updateTimestamp(Printer printer) {
	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return;
	}

	properties.updateTimestamp(printer);
    }

    /**
     * 
     * Method that updates if the client has to forward the incidents it
     * receives by SNMP traps coming from the printer.
     * 
     * @param printer
     *            (Printer) Printer to update SNMP forwarding
     * @param needForward
     *            (String) Set S if it has to forward incidents received, N
     *            otherwise
     */
    public synchronized void updateSnmp(Printer printer, String needForward) {
	if (printer.getClienteRedirigeSnmp().equals(needForward)) {
	    // No need to change
	    return;
	}

	printer.setClienteRedirigeSnmp(needForward);

	if (properties == null) {
	    properties = new PrintersPropertiesManager();
	}
	if (properties == null) {
	    logger.error("[PrintersManager] PrintersPropertiesManager null");
	    return;
	}

	properties.updateSnmp(printer);
    }
}
