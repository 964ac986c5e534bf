/*
 * Adapts the Linux platform code to macOS by running system tools as child processes: AppleScript
 * through osascript for the Desktop alias and the login item, and lpadmin for printer queues. Each
 * operation builds an argument array, runs it with Runtime.exec and blocks on waitFor. Any
 * non-zero exit code counts as failure, and the process is passed to Util's logProcessError.
 * createPrinter expects the driver archive to unpack into a mac/ subfolder, which normalizePath
 * appends. The install folder from OSUtil and the jar name from PropertiesManager are joined with
 * no separator between them.
 */
package ixbedor;

import java.io.File;

import main.PropertiesManager;
import main.Util;

import org.apache.log4j.Logger;

import printer.Printer;

public class Mac extends Linux {

	/**
	 * The login item is removed by its display name, so this name must match the one given in
	 * SCRIPT_RUN_AT_INIT or the removal targets a different item.
	 */
	private static final String SCRIPT_REMOVE_RUN_AT_INIT = "tell application \"System Events\" to delete the login item \"ClienteDali.jar\"";
	/**
	 * Format template whose two %s receive the install folder and the jar name, joined directly
	 * into the login item's POSIX path.
	 */
	private static final String SCRIPT_RUN_AT_INIT = "tell application \"System Events\" to make new login item at end with properties {path:\"%s%s\", hidden:false, name:\"ClienteDali.jar\"}";
	private static final String OPERATION_SYSTEM = "MAC";
	private static final Logger logger = Logger.getLogger(Mac.class);
	
	/**
	 * Makes a Finder alias to the installed jar on the user's Desktop through AppleScript. It
	 * returns early when an item with the alias name already exists, so an existing alias is never
	 * replaced. Failures are only logged, because the method returns nothing.
	 */
	@Override
	public void createDesktopLink() {
		logger.info("[Mac] Creating desktop link...");
		Runtime runtime = Runtime.getRuntime();
		String home = System.getenv("HOME");
		try {
			File desktop = new File(home + "/Desktop/Cliente Dalí");
			if (desktop.exists()){
				logger.info("[Mac]   ...ok. Desktop link already created");
				return;
			}
			// Script lines are separated by newlines so that osascript -e receives a multi-line
			// script. The alias is made with Finder's default name and then renamed.
			StringBuilder command = new StringBuilder("tell application \"Finder\"\n ");
			command.append("set original to \"").append(OSUtil.getInstallPath()).append(PropertiesManager.getInstall_JAR());
			command.append("\" as POSIX file\n");
			command.append("set aliasFile to make new alias at (POSIX file \"");
			command.append(home);
			command.append("/Desktop\" as string) to original\n");
			command.append("set the name of aliasFile to \"Cliente Dalí\"\n");
			command.append("end tell");
			
			logger.debug(command);
			
			String[] args = {"/usr/bin/osascript", "-e", command.toString()};
			Process p = runtime.exec(args);
			
			// exitValue throws while the process is still running, so waitFor must finish first.
			p.waitFor();
			
			if (p.exitValue() != 0){
				logger.error("[Mac] Error creating desktop link. Wrong exit code.");
				Util.getInstance().logProcessError(p);
			}
			
			logger.info("[Mac]   ...ok");
		} catch (Exception e) {
			logger.error("[Mac] Exception creating desktop link.", e);
		}
	}

	@Override
	public boolean createPrinter(String path, Printer printer) {
		Runtime runtime = Runtime.getRuntime();
		// The trailing slash lets unzip and the mac/ suffix added below form paths inside the
		// folder.
		path += "/";
		try {
			logger.info("[Mac]     > 1. Extracting drivers from zip");			
			if(!Util.getInstance().unzip(path, "driver.zip")){
				logger.error("[Mac] Error extracting drivers from zip");
				return false;
			}
			
			//search ppd files
			logger.info("[Mac]     > 2. Searching ppd file");
			// The Mac override ignores the bitness flag and only appends mac/.
			path = this.normalizePath(this.is64bitOs(), path);
			String ppdPath = Util.getInstance().searchPPDFile(path);
			if (ppdPath == null){
				logger.error(new StringBuilder("[Mac] Error searching ppd file in ").append(path));
				sendDriverError("No se encontró ningún fichero PPD dentro de una carpeta /mac", printer);
				return false;
			}
			
			logger.info("[Mac]     > 3. Creating printer");
			
			// This string form only goes to the debug log. The argument array below is what runs,
			// so a PPD path with spaces stays a single argument with no shell quoting.
			StringBuilder command = new StringBuilder("/usr/sbin/lpadmin -p "); 
			command.append(printer.getName().replace(" ", "_"));
			command.append(" -E -v socket://").append(printer.getLocalAddress()).append(":"); 
			command.append(printer.getPort());
			command.append(" -P \"");
			command.append(ppdPath).append("\"");
			
			logger.debug(command);
			
			String[] args = {"/usr/sbin/lpadmin", "-p", printer.getName().replace(" ", "_"), "-E", "-v",
					"socket://" + printer.getLocalAddress() + ":" + printer.getPort(), "-P", ppdPath};
			
			Process p = runtime.exec(args);
			
			p.waitFor();
			
			if (p.exitValue() != 0){
				logger.error("[Mac] Error creating printer. Wrong exit code.");
				Util.getInstance().logProcessError(p);
				return false;
			}
			
			logger.info("[Mac] \t> Printer OK");
			return true;
		} catch (Exception e) {
			logger.error("[Mac] Exception creating printer.", e);
			return false;
		}
	}

	/**
	 * A missing alias counts as success. Only a failed delete or an exception returns false.
	 */
	@Override
	public boolean deleteDesktopLink() {
		logger.info("[Mac] Deleting desktop link...");
		try {
			File link =  new File(System.getenv("HOME") + "/Desktop/Cliente Dalí");
			if (link.exists()){
				boolean deleted = link.delete();
				
				if (!deleted){
					logger.info("[Mac]   ...error");
					return false;	
				}
			}
			else{
				logger.info("[Mac] ...did not exist");
			}
				
			logger.info("[Mac]   ...ok");
			return true;
		} catch (Exception e) {
			logger.error("[Mac] Exception deleting desktop link.", e);
			return false;
		}
	}

	/**
	 * Any non-zero osascript exit makes this return false, whatever its cause.
	 */
	@Override
	public boolean removeRunAtInit() {
		logger.info("[Mac] Removing run at init...");
		Runtime runtime = Runtime.getRuntime();
		
		try {
			String[] args = {"/usr/bin/osascript", "-e", SCRIPT_REMOVE_RUN_AT_INIT};
			Process p = runtime.exec(args);
			
			p.waitFor();
			
			if (p.exitValue() != 0){
				logger.error("[Mac] Error removing run at init. Wrong exit code.");
				Util.getInstance().logProcessError(p);
				return false;
			}
			
			logger.info("[Mac]   ...ok");
			return true;
		} catch (Exception e) {
			logger.error("[Mac] Exception removing run at init.", e);
			return false;
		}
	}

	@Override
	public boolean setRunAtInit(String installPath) {
		logger.info("[Mac] Setting run at init...");
		// Clearing the login item first keeps repeated calls from adding duplicates. Its result is
		// ignored, so a failed removal does not stop the setup.
		removeRunAtInit();
		
		Runtime runtime = Runtime.getRuntime();
		try{
			// The login item path comes from OSUtil and PropertiesManager, not from the
			// installPath argument.
			String command = String.format(SCRIPT_RUN_AT_INIT, OSUtil.getInstallPath(), PropertiesManager.getInstall_JAR());
			if (logger.isDebugEnabled())
				logger.debug(command);
			String[] args = {"/usr/bin/osascript", "-e", command};
			
			Process p = runtime.exec(args);
			
			p.waitFor();
			
			if (p.exitValue() != 0){
				logger.error("[Mac] Error setting run at init. Wrong exit code.");
				Util.getInstance().logProcessError(p);
				return false;
			}
		} catch (Exception e) {
			logger.error("[Mac] Exception setting run at init.", e);
			return false;
		}
		
		logger.info("[Mac]   ...ok");
		return true;
	}

	@Override
	public String getOperatingSystem() {
		return OPERATION_SYSTEM;
	}
	
	/**
	 * Returns only MAC, without the _32 or _64 suffix that the base OS version appends.
	 */
	@Override
	public String getOperatingSystemAndArch(){
		return this.getOperatingSystem();
	}

	@Override
	public String normalizePath(boolean is64BitOS, String path) {
		path += "mac/";
		return path;
	}
}
