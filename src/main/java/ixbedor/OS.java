/*
 * Abstract base of the platform layer. Subclasses supply the system-specific printer, port,
 * shortcut, autostart and path operations, and this class combines them into multi-step flows.
 * createPrinterAndPort creates the port, removes any queue with the same name and then creates the
 * printer, in that order. deletePrinterAndPort removes the port before the printer. The class also
 * detects JVM and OS bitness, checks whether the install folder can be written, and reports driver
 * failures to the server through ServerCommunicator.
 */
package ixbedor;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import main.PropertiesManager;
import main.ServerCommunicator;
import main.UserMessages;

import messages.DriverErrorMessage;

import org.apache.log4j.Logger;

import printer.Printer;

public abstract class OS {

	public abstract void createDesktopLink();
	
	public abstract boolean createPort(int port, String ip);
	
	public abstract boolean createPrinter(String path, Printer printer);
		
	/**
	 * Deletes the queue only when its exact name appears in the system list. A null list or an
	 * absent name changes nothing, and the result of deletePrinter is ignored.
	 */
	public void checkAndUninstall (Printer p) {
		if(logger.isDebugEnabled()){
			logger.debug("checkAndUnistall(printer = " + p + ") - starting");
		}
		
		List<String> printers = this.getAllSystemPrinters();
		if(logger.isDebugEnabled()){
			logger.debug("printers = " + printers + ", printer =  " + p.getName());
		}
		if (printers != null && printers.contains(p.getName())) {
			
			if(logger.isDebugEnabled()){
				logger.debug("La impresora está instalada, procedemos a desinstalarla");
			}
			this.deletePrinter(p.getName());
		}
	}
	
	/**
	 * Stops at the first failed step and returns false. A failed port creation triggers a full
	 * deletePrinterAndPort cleanup, while a failed printer creation leaves the new port in place.
	 * checkAndUninstall runs before createPrinter so that the new queue does not clash with an old
	 * one of the same name.
	 */
	public boolean createPrinterAndPort(String path, Printer printer) {
		try {
			if(!this.createPort(printer.getPort(), printer.getLocalAddress())) {
				logger.debug("El puerto no se ha creado correctamente. lo eliminamos");
				this.deletePrinterAndPort(printer);
				return false;
			}

            this.checkAndUninstall(printer);

			if(!this.createPrinter(path, printer)) {
				return false;
			}

			return true;
		} catch (Exception e) {
			logger.error("[OS] Exception installing printer and port.", e);
			return false;
		}
	}

	public abstract boolean checkPort(int port);
		
	public abstract boolean defaultPrinter(String name);
		
	public abstract boolean deleteDesktopLink();
		
	public abstract boolean deletePort(int port);
		
	public abstract boolean deletePrinter(String name);

	/**
	 * The port is deleted first, and if that fails the printer is left untouched. Returns true
	 * only when both deletions succeed.
	 */
	public boolean deletePrinterAndPort(Printer printer) {
		try {
			boolean ok;
			ok = this.deletePort(printer.getPort());
			
			if(!ok){
				return false;
			}
			
			ok = this.deletePrinter(printer.getName());
			
			if (ok){
				return true;
			}
			
			return false;
		} catch (Exception e) {
			logger.error("[OS] Exception deleting printer and port.", e);
			return false;
		}
	}

	public abstract List<String> getAllSystemPrinters();
	
	public abstract String getDefaultPrinter();
	
	public abstract String getFileSeparator();
	
	public abstract String getInstallPath();	
	
	public abstract String getOldInstallPath();
	
	public abstract String getWorksPath();
	
	/**
	 * Reports whether the running JVM is 64-bit, which can differ from the OS. It checks the IBM
	 * VM property, then sun.arch.data.model, and finally looks for _64 in the VM version. It
	 * returns false when none of these is set.
	 */
	public boolean is64bit() {
		if (logger.isDebugEnabled()) {
			logger.debug("is64bit() - starting");
		}
		
		String systemProp = System.getProperty("com.ibm.vm.bitmode");
	    if (systemProp != null) {
	    	return "64".equals(systemProp);
	    }
	    
	    systemProp = System.getProperty("sun.arch.data.model");
	    if (systemProp != null) {
	    	return "64".equals(systemProp);
	    }
	    
	    systemProp = System.getProperty("java.vm.version");
	    return systemProp != null && systemProp.contains("_64");	    
	}

	/**
	 * Reports whether the operating system is 64-bit. On Windows this depends on whether the
	 * ProgramFiles(x86) variable is defined. Elsewhere os.arch is searched for 64, so amd64 and
	 * x86_64 both match.
	 */
	public boolean is64bitOs(){
		boolean is64bit = false;
		if (System.getProperty("os.name").contains("Windows")) {
		    is64bit = (System.getenv("ProgramFiles(x86)") != null);
		} else {
		    is64bit = (System.getProperty("os.arch").indexOf("64") != -1);
		}
        return is64bit;
	}
	
	public abstract boolean printerProfile(byte[] profile, Printer printer);
	
	public abstract boolean removeRunAtInit();
		
	public abstract boolean restart();
	
	public abstract String restartCommand();
	
	public abstract boolean selfDelete();
	
	/**
	 * The report carries os.name plus "- 64 bits" or "- 32 bits" with no space before the dash,
	 * e.g. "Mac OS X- 64 bits".
	 */
	public void sendDriverError(String message, messages.Printer printer){
		String os = System.getProperty("os.name");
		if (is64bitOs()){
			os += "- 64 bits";
		}
		else{
			os += "- 32 bits";
		}
		ServerCommunicator.getInstance().driverError(new DriverErrorMessage(os, printer, message));
	}
	
	/**
	 * Converts the local printer to the server message type, with an empty string and SI as the
	 * last two fields, and sends the report. It then shows the user a missing-driver message for
	 * the printer's description. getCode must parse as an integer, or Integer.valueOf throws.
	 */
	public void sendDriverError(String message, Printer printer){
		messages.Printer serverPrinter = new messages.Printer(Integer.valueOf(printer.getCode()), printer.getName(), printer.getDescription(),
															  printer.getDriverPath(), printer.getDriverVersion(), printer.getProfileVersion(), "", "SI");
		sendDriverError(message, serverPrinter);
		
		UserMessages.errorDriverNoExists(printer.getDescription());
	}
		
	public abstract boolean setRunAtInit(String installPath);
	
	public abstract boolean updatePrinter(String destPath, Printer printer);
	
	public boolean canBeInstalled(String pathString){
		File f = new File(pathString);
		return canBeInstalled(f);
	}
		
	/**
	 * Walks up the parent chain until it reaches an existing directory, and requires read and
	 * write access there. This means a folder that does not exist yet, or a path to a plain file,
	 * is judged by its nearest existing directory. Running out of parents returns false. Example:
	 * /opt/app/bin and /opt/app are missing and /opt is writable, so the result is true.
	 */
	public boolean canBeInstalled(File file){
		logger.debug("canBeInstalled() " + file);
		if (file == null){
			return false;
		}
		else if (file.exists() && file.isDirectory()){
			return file.canWrite() && file.canRead();
		}
		else{
			return canBeInstalled(file.getParentFile());
		}
	}

	public boolean canBeInstalled(){
		logger.debug("canBeInstalled() - " + OSUtil.getInstallPath());
		return canBeInstalled(OSUtil.getInstallPath());
	}
	
	public abstract boolean removeOldRunAtInit();
	
	/**
	 * The install counts as present only when the jar exists and is both readable and writable.
	 */
	public boolean isInstalled(){
		File jar = new File(OSUtil.getInstallPath() + PropertiesManager.getInstall_JAR());
		 
		return (jar.exists() && jar.canRead() && jar.canWrite());
	}
	
	public boolean isInstalled(File file){
		return (file.exists() && file.canRead() && file.canWrite());
	}
	
	public String getOperatingSystemArch(){
		if (is64bitOs()){
			return "64";
		}
		return "32";
	}
	
	public abstract String getOperatingSystem();
	
	/**
	 * Joins the subclass's OS code and the OS bitness with an underscore, e.g. a code X gives
	 * X_64. Mac overrides this.
	 */
	public String getOperatingSystemAndArch(){
		StringBuilder sb = new StringBuilder();
		sb.append(getOperatingSystem()).append("_").append(getOperatingSystemArch());
		
		return sb.toString();
	}
	
	public abstract String normalizePath(boolean is64BitOS, String path);

	/**
	 * Default is an empty immutable map, and subclasses may override it to return details.
	 */
	public Map<String, Object> retrieveCurrentDocumentDetails(Printer printer) {
		return Collections.emptyMap();
	}
	
	private static final Logger logger = Logger.getLogger(OS.class);
	
	protected static final String icon = "iconoDali.ico";
	
}
