/*
 * Linux implementation of the OS operations, covering desktop and autostart launcher entries, CUPS
 * print queues driven through the lpadmin and lpstat command-line tools, and install and work
 * paths. getInstallPath is the shared anchor: it decides where the icon, the temporary profile PPD
 * and the restart command live, and which bundled launcher resource getDesktopResource picks. Each
 * external command is run with an argument array, awaited with waitFor, and judged by its exit
 * code. Failures are logged and reported as false or null rather than thrown. Port creation,
 * checking and deletion have no Linux counterpart and simply report success.
 */
package ixbedor;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.PropertiesManager;
import main.UserMessages;
import main.Util;

import org.apache.log4j.Logger;

import printer.Printer;

public class Linux extends OS {
	

	
	/**
	 * Code returned by getOperatingSystem to identify this platform.
	 */
	private static final String OPERATION_SYSTEM = "LIN";
	
	/**
	 * Two bundled launcher templates exist; getDesktopResource picks the alternative one only when
	 * the client runs from the alternative install path.
	 */
	private static final String desktopFileAlt = "/ClienteDali.desktop";
	private static final String desktopFile = "/ClienteDali.desktop_main";
	/**
	 * File name used for the launcher in every location: the user desktop, the shared applications
	 * folder and the system autostart folder.
	 */
	private static final String DESKTOP_FILE_NAME = "ClienteDali.desktop";
	
	private static final Logger logger = Logger.getLogger(Linux.class);
	
	/**
	 * Copies the icon into the install folder first, then the launcher onto the user's desktop.
	 * Errors are logged and end the method early, without being reported to the caller.
	 */
	public void createDesktopLink() {
		logger.info("[Linux] Creating desktop link...");
		try {
			
			//obtenemos la ruta al escritorio del usuario
			String path = desktopPath();
			// desktopPath has already logged why no desktop folder could be found, so the method
			// stops quietly.
			if (path == null) {
				return;
			}
			
			//primero copiamos el icono de dali a la carpeta donde esta el .jar
			File iconFile = new File(getInstallPath() + "iconoDali.xpm");
			// The icon is copied only once; later calls reuse the existing file.
			if (!iconFile.exists()) {
				if (!Util.getInstance().copyFile(getClass().getResourceAsStream("/images/iconoDali.xpm"), iconFile)) {
					logger.error("[Linux] Error copying Dali icon");
					return;
				}
				// Passing false as ownerOnly grants write permission to all users, not only the
				// owner.
				iconFile.setWritable(true, false);
			}
			
			//ahora el acceso directo
			File desktopFile = new File(path + "/" + DESKTOP_FILE_NAME);
			// The launcher is copied on every call, unlike the icon, so its content always follows
			// the current install path.
			if (!Util.getInstance().copyFile(OSUtil.class.getResourceAsStream(getDesktopResource()), desktopFile)) {
				logger.error("[Linux] Error copying " + DESKTOP_FILE_NAME);
				return;
			}
			// Marks the launcher executable for every user.
			desktopFile.setExecutable(true, false);
			
		} catch (Exception e) {
			logger.error("[Linux] Exception creating desktop link.", e);
		}
	}

	/**
	 * Devuelve el path del desktop file que contiene la información del acceso directo. 
	 * Este path cambia en función de la ruta raiz del cliente de dali.
	 * */
	protected String getDesktopResource() {
		// Defaults to the main template; for example, if the expanded alternative path equals the
		// current install path, the alternative template is returned instead.
		String result= desktopFile;

		String path = getInstallPath();
		// Both sides are compared after $HOME expansion, because getInstallPath also returns an
		// expanded path.
		if (transformPath(PropertiesManager.getInstallPathLinuxAlt()).equals(path)) {
			result = desktopFileAlt;
		}
		return result;
	}

	/**
	 * No port is set up on Linux; the printer's socket address is written straight into the queue
	 * URI by createPrinter.
	 */
	public boolean createPort(int port, String localIP) {
		// No se crean los puertos en UNIX
		return true;
	}
	
	public boolean checkPort(int port) {
		// No comprobado puerto en UNIX
		return true;
	}

	/**
	 * Steps must run in order: unzip the drivers into path, descend into the architecture folder,
	 * find a PPD, then register the queue. Any failing step returns false.
	 */
	public boolean createPrinter(String path, Printer printer) {
		Runtime application = Runtime.getRuntime();
		String ppdPath;
		// The trailing slash lets unzip, normalizePath and searchPPDFile append names directly,
		// for example "/opt/drivers" becomes "/opt/drivers/".
		path += "/";
		
		try {
			
			logger.info("[Linux]     > 1. Extracting drivers from zip");
			if (!Util.getInstance().unzip(path, "driver.zip")) {
				logger.error("[Linux] Error extracting drivers from zip");
				return false;
			}
			// After this call path may point at the l64 or l32 subfolder, which is where the PPD
			// search then looks.
			path = normalizePath(is64bitOs(), path);
			
			logger.info("[Linux]     > 2. Searching PPD file");
			// A missing PPD is also reported through sendDriverError, in addition to the log.
			ppdPath = Util.getInstance().searchPPDFile(path);
			if (ppdPath == null) {
				logger.error(new StringBuilder("[Linux] Error searching PPD file in ").append(path));
				sendDriverError("No se encontró ningún fichero PPD", printer);
				return false;
			}
			
			logger.info("[Linux]     > 3. Creating printer");
			StringBuilder command = new StringBuilder("/usr/sbin/lpadmin -p ");
			command.append(printer.getName().replace(" ", "_"));
			command.append(" -E -v socket://");
			command.append(printer.getLocalAddress()).append(":");
			command.append(printer.getPort());
			command.append(" -P ");
			command.append(ppdPath);
			logger.debug(command);
			// arguments passed directly, without a shell
			Process p = application.exec(new String[]{"/usr/sbin/lpadmin", "-p", printer.getName().replace(" ", "_"),
					"-E", "-v", "socket://" + printer.getLocalAddress() + ":" + printer.getPort(), "-P", ppdPath});
			// exitValue may only be read once the process has ended, so waitFor must come first.
			p.waitFor();
			
			if (p.exitValue() != 0) {
				logger.error("[Linux] Error creating printer. Wrong exit value.");
				Util.getInstance().logProcessError(p);
				return false;
			}
			
			logger.info("[Linux] \t> Printer OK");
			return true;
			
		} catch (Exception e) {
			logger.error("[Linux] Exception creating printer.", e);
		}
		return false;
	}

	/**
	 * A name containing a space is not passed to lpadmin. The user is shown a message, and the
	 * method still returns true, so callers do not treat it as a failure.
	 */
	public boolean defaultPrinter(String printer) {
		Runtime application = Runtime.getRuntime();
		
		try {
			logger.info(new StringBuilder("[Linux] Setting printer ").append(printer).append(" as default..."));
			if (printer.contains(" ")) {
				UserMessages.wrongDefaultPrinterNameMessage();
				return true;
			}
			StringBuilder command = new StringBuilder("/usr/sbin/lpadmin -d '");
			command.append(printer).append("'");
			logger.debug(command);
			// The quotes exist only in the logged string; the argument array hands the name to
			// lpadmin unchanged.
			Process p = application.exec(new String[]{"/usr/sbin/lpadmin", "-d", printer});
			p.waitFor();
			
			if (p.exitValue() == 0) {
				logger.info("[Linux]   ...ok");
				return true;
			}
			logger.error("[Linux] Error setting default printer. Wrong exit value.");
			Util.getInstance().logProcessError(p);
		} catch (Exception e) {
			logger.error("[Linux] Exception setting default printer: " + printer, e);
		}
		return false;
	}

	/**
	 * A missing desktop entry counts as success. A null desktop path produces a "null/" file name,
	 * which does not exist, so that call also returns true.
	 */
	public boolean deleteDesktopLink() {
		logger.info("[Linux] Deleting desktop link...");
		try {
			logger.info("[Linux] Searching user desktop directory");
			
			//obtenemos el path del escritorio del usuario
			String path = desktopPath();
			
			//borramos el enlace si existe
			File link = new File(path + "/" + DESKTOP_FILE_NAME);
			if (link.exists()) {
				if (!link.delete()) {
					logger.info("[Linux]   ...error");
					return false;
				}
			}
			else {
				logger.info("[Linux] ...did not exist");
			}
			
			logger.info("[Linux]   ...ok");
			return true;
		} catch (Exception e) {
			logger.error("[Linux] Exception deleting desktop link.", e);
		}
		return false;
	}

	public boolean deletePort(int port) {
		return true;
	}

	/**
	 * Removes the queue by name with lpadmin -x. The name is passed as given, so it must already
	 * be in the underscored form that createPrinter registered.
	 */
	public boolean deletePrinter(String name) {
		Runtime application = Runtime.getRuntime();
		logger.info("[Linux] \t>  Deleting printer...");

		try {
			StringBuilder command = new StringBuilder("/usr/sbin/lpadmin -x ").append(name);
			logger.info(command);
			Process p = application.exec(new String[]{"/usr/sbin/lpadmin", "-x", name});
			p.waitFor();
			
			if (p.exitValue() == 0) {
				logger.info("[Linux] \t  ...ok");
				return true;
			}
			logger.error("[Linux] Error deleting printer. Wrong exit value.");
			Util.getInstance().logProcessError(p);
		} catch (Exception e) {
			logger.error("[Linux] Exception deleting printer.", e);
		}
		return false;
	}
	
	/**
	 * Resolves the user's desktop folder. If exactly one of ~/Escritorio and ~/Desktop exists,
	 * that folder wins; otherwise the DESKTOP_DIR entry in ~/.config/user-dirs.dirs decides.
	 * Returns null when nothing is found or an exception occurs.
	 */
	private String desktopPath() {
		
		String home = System.getenv("HOME");
		if (logger.isDebugEnabled()) {
			logger.debug("desktopPath() - starting");
			logger.debug("home = " + home);
		}
		try {
			logger.info("[Linux] Searching user desktop directory");
			
			String line;
			String path = null;
			
			File escritorio = new File(home + "/Escritorio/");
			File desktop = new File(home + "/Desktop/");
			
			//si existen ambos o no existe ninguno, buscamos en los archivos de configuración
			if ((escritorio.exists() && desktop.exists()) || (!escritorio.exists() && !desktop.exists())) {
				FileInputStream file = new FileInputStream(home + "/.config/user-dirs.dirs");
				line = Util.getInstance().searchLineInFile(file, "DESKTOP_DIR");
				if (line != null) {
					logger.debug(line);
					// Skips the key plus the equals sign and opening quote, and drops the closing
					// quote: DESKTOP_DIR="$HOME/Desktop" yields $HOME/Desktop.
					path = line.substring("DESKTOP_DIR".length() + 2, line.length() - 1);
					
					// With HOME=/home/user, $HOME/Desktop becomes /home/user/Desktop.
					if (path.contains("$HOME")) {
						path = path.replaceAll("\\$HOME", home);
					}
				} 
			}
			//sólo existe el escritorio en español
			else if (escritorio.exists()) {
				path = escritorio.getAbsolutePath();
			}
			//sólo existe el escritorio en ingles
			else {
				path = desktop.getAbsolutePath();
			}
			
			if (path != null) {
				logger.info(new StringBuilder("[Linux] Desktop in: ").append(path));
				return path;
			}
		} catch (Exception e) {
			logger.error("[Linux] Exception searching desktop path.", e);
		}
		logger.error("[Linux] Error getting desktop path.");
		return null;

	}

	/**
	 * Lists queue names from lpstat -a, run through bash. On a nonzero exit or an exception it
	 * returns an empty immutable list, never null.
	 */
	public List<String> getAllSystemPrinters() {
		
		Runtime application = Runtime.getRuntime();
		logger.info("[Linux] \t>  Getting system printers...");

		try {
			StringBuilder command = new StringBuilder("/usr/bin/lpstat -a ");
			Process p = application.exec(new String[]{"/bin/bash", "-c", command.toString()});
			p.waitFor();
			
			if (p.exitValue() == 0) {
				List<String> printers = new ArrayList<String>();
				BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line ="";
				while ((line = input.readLine()) != null) {
					// Each line starts with the queue name followed by a space, so "lab accepting
					// requests ..." gives "lab". A line without a space makes substring throw, and
					// the catch then returns the empty list.
					printers.add(line.substring(0, line.indexOf(" ")));
				}
				input.close();
				logger.info("[Linux] \t  ...ok");
				return printers;
			}
			logger.error("[Linux] Error getting system printers. Wrong exit value.");
			Util.getInstance().logProcessError(p);
		} catch (Exception e) {
			logger.error("[Linux] Exception getting system printers.", e);
		}
		return Collections.emptyList();
	}

	/**
	 * Reads lpstat -d and returns the text after the first ": ", trimmed. For example, "system
	 * default destination: lab" returns "lab". When no line contains ": ", it falls through to the
	 * error log and returns null.
	 */
	public String getDefaultPrinter() {
		Runtime application = Runtime.getRuntime();
		logger.info("[Linux] \t>  Getting default printer...");

		try {
			StringBuilder command = new StringBuilder("/usr/bin/lpstat -d ");
			Process p = application.exec(new String[]{"/bin/bash", "-c", command.toString()});
			p.waitFor();
			
			if (p.exitValue() == 0) {
				BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line ="";
				while ((line = input.readLine()) != null) {
					logger.info(line);
					if (line.contains(": ")) {
						logger.info("[Linux] \t  ...ok");
						input.close();
						logger.info(line.substring(line.indexOf(": ") + 2).trim());
						return line.substring(line.indexOf(": ") + 2).trim();
					}
				}
				input.close();
			}
			logger.error("[Linux] Error getting default printer. Wrong exit value.");
			Util.getInstance().logProcessError(p);
		} catch (Exception e) {
			logger.error("[Linux] Exception getting default printer.", e);
		}
		return null;
	}

	public String getFileSeparator() {
		return "/";
	}

	/**
	 * Prefers the alternative location when isInstalled accepts the client jar there; otherwise it
	 * uses the standard Linux path. Either way $HOME is expanded.
	 */
	public String getInstallPath() {
		String path=null;
		String pathAlt = PropertiesManager.getInstallPathLinuxAlt();
		File file = new File(pathAlt + PropertiesManager.getInstall_JAR());
		if (isInstalled(file))
			path = pathAlt;
		else
			path = PropertiesManager.getInstallPath_LINUX();
			
		return transformPath(path);
	}
	
	/**
	 * Null maps to the empty string, and only literal $HOME is replaced; for example,
	 * "$HOME/cliente/" becomes "/home/user/cliente/".
	 */
	protected String transformPath(String path) {
		
		String out = "";
		if (path != null) {
			out = (path.contains("$HOME")) ? path.replaceAll("\\$HOME", System.getenv("HOME")) : path;
		}
		
		return out;
	}

	public String getOldInstallPath() {
		String path = PropertiesManager.getOldInstallPathLinux();
		return transformPath(path);
	}
	
	/**
	 * Uses the TEMP environment variable when it is set, and falls back to /tmp.
	 */
	public String getWorksPath() {
		if (System.getenv("TEMP") != null)
			return System.getenv("TEMP");
		return ("/tmp");
	}

	/**
	 * Writes the profile bytes to profile.ppd in the install folder, then re-registers the queue
	 * with that PPD using the same lpadmin arguments as createPrinter. The temporary file is
	 * deleted after success and after an exception.
	 */
	public boolean printerProfile(byte[] profile, Printer printer) {
		
		logger.info(new StringBuilder("[Linux] Setting profile to printer ")
        .append(printer.getName()).append("..."));
		
		Runtime application = Runtime.getRuntime();
		// The install path is expected to end with a separator, since the file name is appended
		// directly.
		String path = getInstallPath() + "profile.ppd";
		File ppd = null;
		BufferedOutputStream buffer = null;
		
		try {
			logger.info("[Linux] \tCreating ppd file");
			ppd = new File(path);
			FileOutputStream fileOut = new FileOutputStream(path);
			buffer = new BufferedOutputStream(fileOut);
			buffer.write(profile);
			buffer.flush();
			buffer.close();
		} catch (Exception ex) {
			logger.error("[Linux] Exception creating ppd file.", ex);
			
			// A partially written PPD is removed so it cannot be picked up later.
			if(ppd != null && ppd.exists()) {
				ppd.delete();
			}
			if (buffer != null) {
				try {
					buffer.close();
				} catch (Exception e) {}
			}
			return false;
		}
		
		try {
			logger.info("[Linux]     Reinstalling printer with profile ppd");
			StringBuilder command = new StringBuilder("/usr/sbin/lpadmin -p ");
			command.append(printer.getName().replace(" ", "_"));
			command.append(" -E -v socket://");
			command.append(printer.getLocalAddress()).append(":");
			command.append(printer.getPort());
			command.append(" -P ").append(path);
			logger.debug(command);
			
			// arguments passed directly, without a shell
			Process p = application.exec(new String[]{"/usr/sbin/lpadmin", "-p", printer.getName().replace(" ", "_"),
					"-E", "-v", "socket://" + printer.getLocalAddress() + ":" + printer.getPort(), "-P", path});
			p.waitFor();
			if (p.exitValue() != 0) {
				logger.error("[Linux] Error reinstalling printer with profile. Wrong exit code.");
				Util.getInstance().logProcessError(p);
				return false;
			}
			// The queue no longer needs the file once lpadmin has accepted it.
			ppd.delete();
			logger.info("[Linux] \t...ok");
			return true;
		} catch (Exception e) {
			logger.error("Exception setting profile to printer " + printer, e);
			ppd.delete();
			return false;
		}
	}

	/**
	 * Removes the shared launcher and its autostart entry. Only a failed delete of the shared
	 * launcher returns false; the result of the autostart delete is not checked.
	 */
	public boolean removeRunAtInit() {
		logger.info("[Linux] Removing run at init...");

		try {
			StringBuilder path = new StringBuilder("/usr/share/applications/");
			
			path.append(DESKTOP_FILE_NAME);
			File desktop = new File(path.toString());

			if (desktop.exists()) {
				if (!desktop.delete()) {
					logger.error("[Linux] Error deleting " + DESKTOP_FILE_NAME + ".");
					return false;
				}
			} else {
				logger.info("[Linux] " + DESKTOP_FILE_NAME + " did not exist.");
			}
			
			// This is the path that setRunAtInit links into /etc/xdg/autostart.
			File script = new File("/etc/xdg/autostart/" + DESKTOP_FILE_NAME);
			
			if(script.exists()){
				script.delete();
			} else { 
				logger.info("[Linux] clienteDaliScript did not exist.");
			}

			logger.info("  ...ok");
			return true;
		} catch (Exception e) {
			logger.error("[Linux] Exception removing run at init.", e);
		}
		return false;
	}
	
	/**
	 * Cleans the older per-user autostart location under ~/.config/autostart, including the
	 * launcher and a script file beside it.
	 */
	public boolean removeOldRunAtInit() {
		logger.info("[Linux] Removing run at init...");

		try {
			StringBuilder path = new StringBuilder(System.getenv("HOME"));
			path.append("/.config/autostart");
			
			File desktop = new File(path.toString() + "/" + DESKTOP_FILE_NAME);

			if (desktop.exists()) {
				if (!desktop.delete()) {
					logger.error("[Linux] Error deleting ClienteDali.desktop.");
					return false;
				}
			} else {
				logger.info("[Linux] ClienteDali.desktop did not exist.");
			}
			
			File script = new File(path.toString() + "/clienteDaliScript");
			
			if(script.exists()){
				script.delete();
			} else { 
				logger.info("[Linux] clienteDaliScript did not exist.");
			}

			logger.info("  ...ok");
			return true;
		} catch (Exception e) {
			logger.error("[Linux] Exception removing run at init.", e);
		}
		return false;
	}
	
	/**
	 * Relaunches the jar from the install folder through bash. The trailing & backgrounds java, so
	 * waitFor returns once bash has started it, not when the new client ends.
	 */
	public boolean restart() {
		try {
			StringBuilder command = new StringBuilder("cd ");
			command.append(getInstallPath()).append("; java -jar ");
			command.append(PropertiesManager.getInstall_JAR()).append(" &");
			logger.info(command.toString());
			Process p = Runtime.getRuntime().exec(new String[]{"/bin/bash", "-c", command.toString()});
			p.waitFor();
			if (p.exitValue() == 0) {
				return true;
			} 
			logger.error("[Linux] Error restarting. Wrong exit code.");
			Util.getInstance().logProcessError(p);
		} catch (Exception e) {
			logger.error("[Linux] Exception restarting.", e);
		}
		return false;
	}

	/**
	 * Returns, without running it, the same relaunch command, but invoking the java binary of the
	 * running JVM's java.home.
	 */
	public String restartCommand() {
		return new StringBuilder("cd ")
				.append(getInstallPath()).append("; ").append(System.getProperty("java.home"))
				.append(File.separator).append("bin").append(File.separator)
				.append("java -jar ").append(PropertiesManager.getInstall_JAR()).append(" &").toString();
	}

	/**
	 * Deletes the whole install folder; only an exception from deleteFolder makes it return false.
	 */
	public boolean selfDelete() {
		try {
			Util.getInstance().deleteFolder(getInstallPath());
			return true;
		} catch (Exception e) {
			logger.error("[Linux] Exception deleting installation path.", e);
			return false;
		}
	}
	
	protected boolean checkDesktopLinkFolder(String path) {
		return new File(path).exists();
	}
	
	/**
	 * &= does not short-circuit, so all four calls run even after one fails, and the result is
	 * true only if every step succeeded. mkdirs returns false for an existing folder, which is why
	 * callers check checkDesktopLinkFolder first.
	 */
	protected boolean createDesktopLinkFolder(String path) {
		boolean result = true;
		File file = new File(path);
		result &= file.mkdirs();
		result &= file.setReadable(true, false);
		result &= file.setExecutable(true, false);
		result &= file.setWritable(true, false);
		return result;
	}


	
	/**
	 * Puts the launcher in /usr/share/applications, creating that folder with open permissions if
	 * needed, then symlinks it into /etc/xdg/autostart so sessions start the client.
	 */
	public boolean setRunAtInit(String installPath) {
		
		logger.info("[Linux] Setting run at init...");
		
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Check shared desktop links folder");
			}
			String desktopLinkFolder = "/usr/share/applications"; 
			if (!checkDesktopLinkFolder(desktopLinkFolder)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Shared desktop links folder not exists");
				}
				if (!createDesktopLinkFolder(desktopLinkFolder)) {
					logger.debug("Cannot create desktopLinkFolder");
					return false;
				}
				logger.debug("desktop links folder created");
			}
			
			StringBuilder path = new StringBuilder(desktopLinkFolder).append("/");
			path.append(DESKTOP_FILE_NAME);
			File desktopLink = new File(path.toString());

			// An existing shared launcher ends the method with true, so the autostart link is only
			// created in a call that copies the launcher.
			if (desktopLink.exists()) {
				return true;
			}
			logger.info("[Linux] \tCopying " + DESKTOP_FILE_NAME);
			if (!Util.getInstance().copyFile(OSUtil.class.getResourceAsStream(getDesktopResource()), desktopLink)) {
				return false;
			}
			desktopLink.setExecutable(true, false);
			desktopLink.setWritable(true, false);
			
			File autostart = new File("/etc/xdg/autostart/" + DESKTOP_FILE_NAME);
			if (!autostart.exists()) {
				
				// A single-string exec is split on spaces, which works here because none of the
				// paths contains a space.
				Process p = Runtime.getRuntime().exec("ln -s /usr/share/applications/" + DESKTOP_FILE_NAME + " /etc/xdg/autostart/");
				p.waitFor();
				
				autostart.setExecutable(true, false);
				autostart.setWritable(true, false);
				autostart.setReadable(true, false);
				
			}
			return true;
		} catch (Exception e) {
			logger.error("[Linux] Exception setting run at init.", e);
		}
		return false;
	}

	public boolean updatePrinter(String path, Printer printer) {
		return createPrinter(path, printer);
	}

	@Override
	public String getOperatingSystem() {
		return OPERATION_SYSTEM;
	}

	/**
	 * Appends the l64 or l32 driver subfolder when it exists for the given architecture; otherwise
	 * path is returned unchanged. The input must end with "/", so "/d/" becomes "/d/l64/".
	 */
	@Override
	public String normalizePath(boolean is64BitOS, String path) {
		
		if (is64BitOS && new File(path + "l64").exists()) {
			path += "l64" + "/";
		}
		
		if (!is64BitOS && new File(path + "l32").exists()) {
			path += "l32" + "/";
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("driverPath: " + path);
		}
		
		return path;
	}

}
