/*
 * Static front to the platform layer. It holds a single OS instance chosen from os.name and
 * forwards most calls to it. The instance is created by configure on the first call that needs it,
 * so callers need not call configure themselves. A few helpers read Apache Commons SystemUtils
 * directly instead of using the instance. getSystemTray chooses between an SWT-based tray for
 * Linux and the standard system tray.
 */
package ixbedor;

import gui.tray.Tray;
import gui.tray.TraySWTReflect;
import gui.tray.TraySystemTray;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

import printer.Printer;
import printer.PrintersPropertiesManager;

public class OSUtil {

	public static final Logger logger = Logger.getLogger(OSUtil.class);
	
	private static OS os;

	/**
	 * Matches substrings case-insensitively. Names containing mac select Mac, nix or nux select
	 * Linux, and anything else falls back to Windows. Each call replaces the held instance.
	 */
	public static void configure() {
		String osName = System.getProperty("os.name");

		logger.info("OSUtil - [configure] OS: " + osName);

		osName = osName.toLowerCase();
		if (osName.indexOf("mac") >= 0) {
			os = new Mac();
		} else if (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0) {
			os = new Linux();
		} else {
			os = new Windows();
		}
	}

 
	/**
	 * Deletes any existing link before creating one, so Mac's skip-if-present check does not keep
	 * a stale alias.
	 */
	public static void createDesktopLink() {
 
		if (os == null) {
			configure();
		}

		os.deleteDesktopLink();
		os.createDesktopLink();
	}

	public static boolean checkPort(int port) {
		if (os == null) {
			configure();
		}
		return os.checkPort(port);
	}

	public static boolean createPrinterAndPort(String path, Printer printer) {
		if (os == null) {
			configure();
		}
		return os.createPrinterAndPort(path, printer);
	}

	public static boolean defaultPrinter(String name) {
		if (os == null) {
			configure();
		}
		return os.defaultPrinter(name);
	}

	public static boolean deleteDesktopLink() {
		if (os == null) {
			configure();
		}
		return os.deleteDesktopLink();
	}
	
	public static boolean removeOldRunAtInit(){
		if (os == null) {
			configure();
		}
		return os.removeOldRunAtInit();
	}

	public static boolean deletePrinter(String name) {
		if (os == null) {
			configure();
		}
		return os.deletePrinter(name);
	}
	
	public static boolean deletePrinterAndPort(Printer printer) {
		if (os == null) {
			configure();
		}
		return os.deletePrinterAndPort(printer);
	}

	/**
	 * Acts only when the instance is exactly of the Windows class; on other platforms it does
	 * nothing.
	 */
	public static void firewall() {
		if (os == null) {
			configure();
		}
		if(os.getClass() == Windows.class){
			((Windows) os).firewall();
		}
	}

	public static List<String> getAllSystemPrinters() {
		if (os == null) {
			configure();
		}
		return os.getAllSystemPrinters();
	}

	public static String getDefaultPrinter() {
		if (os == null) {
			configure();
		}
		return os.getDefaultPrinter();
	}

	public static String getFileSeparator() {
		if (os == null) {
			configure();
		}
		return os.getFileSeparator();
	}

	public static String getInstallPath() {
		if (os == null) {
			configure();
		}
		return os.getInstallPath();
	}
	
	public static String getOldInstallPath(){
		if (os == null) {
			configure();
		}
		return os.getOldInstallPath();
	}

	public static String getOperatingSystemAndArchitecture() {
		if (os == null) {
			configure();
		}
		return os.getOperatingSystemAndArch();
	}
	
	public static String getOS(){
		return OSUtil.getOperatingSystemAndArchitecture();
	}

	/**
	 * Reads os.arch through SystemUtils: a value containing 64 gives 64, any other value gives 32,
	 * and an unavailable property gives an empty string.
	 */
	public static String getOperatingSystemArch() {
		if (SystemUtils.OS_ARCH != null) {
			if (SystemUtils.OS_ARCH.contains("64")) {
				return "64";
			} else {
				return "32";
			}
		}

		return "";
	}

	/**
	 * Returns a short code for the Windows release, such as VT for Vista or the two-digit 07 and
	 * 08, and the first matching flag wins. Non-Windows or unrecognised releases return an empty
	 * string.
	 */
	public static String getOperatingSystemVersion() {

		if (SystemUtils.IS_OS_WINDOWS) {
			if (SystemUtils.IS_OS_WINDOWS_ME) {
				return "ME";
			}

			if (SystemUtils.IS_OS_WINDOWS_95) {
				return "95";
			}

			if (SystemUtils.IS_OS_WINDOWS_98) {
				return "98";
			}

			if (SystemUtils.IS_OS_WINDOWS_NT) {
				return "NT";
			}

			if (SystemUtils.IS_OS_WINDOWS_2000) {
				return "2000";
			}

			if (SystemUtils.IS_OS_WINDOWS_2003) {
				return "2003";
			}

			if (SystemUtils.IS_OS_WINDOWS_2008) {
				return "2008";
			}

			if (SystemUtils.IS_OS_WINDOWS_XP) {
				return "XP";
			}

			if (SystemUtils.IS_OS_WINDOWS_VISTA) {
				return "VT";
			}

			if (SystemUtils.IS_OS_WINDOWS_7) {
				return "07";
			}

			if (SystemUtils.IS_OS_WINDOWS_8) {
				return "08";
			}

			if (SystemUtils.IS_OS_WINDOWS_10) {
				return "10";
			}
		}
		return "";
	}

	/**
	 * Returns LIN, WIN or MAC from SystemUtils, or null on any other system. This check is
	 * independent of the instance chosen in configure.
	 */
	public static String getOperatingSystem() {
		if (SystemUtils.IS_OS_LINUX) {
			return "LIN";
		}
		if (SystemUtils.IS_OS_WINDOWS) {
			return "WIN";
		}
		if (SystemUtils.IS_OS_MAC) {
			return "MAC";
		}
		return null;
	}

	/**
	 * Only the exact Linux class can get the SWT tray, not Mac even though it extends Linux, and
	 * only when the properties enable it. The SWT jar is chosen by JVM bitness rather than OS
	 * bitness, because native libraries must match the running JVM. Every other case gets
	 * TraySystemTray.
	 */
	public static Tray getSystemTray(){
		logger.info("[getSystemTray] vamos a configurar el OS");
		if (os == null) {
			configure();
		}
		
		//determinamos si queremos utilizar un sistema de tray o otro
		if (os.getClass() == Linux.class){
			PrintersPropertiesManager pm = new PrintersPropertiesManager();
			if (pm.isSwtTry()){
				//system tray
				if (os.is64bit()){
					//si es linux tenemos que utilizar un sistema de bandeja del sistema diferente,
					//dependiendo de la arquitectura
					return new TraySWTReflect("swt_libs/swt.linux64.jar");
				}
				else {
					return new TraySWTReflect("swt_libs/swt.linux32.jar");
				}
			}
		}
		return new TraySystemTray();
		
	}

	public static String getWorksPath() {
		if (os == null) {
			configure();
		}
		return os.getWorksPath();
	}

	public static boolean is64() {
		if (os == null) {
			configure();
		}
		return os.is64bit();
	}

	public static boolean isLinux() {
		if (os == null) {
			configure();
		}
		// Compares exact classes, so isLinux is false on Mac even though Mac extends Linux.
		if(os.getClass() == Linux.class){
			return true;
		}
		return false;
	}

	public static boolean isMac() {
		if (os == null) {
			configure();
		}
		if(os.getClass() == Mac.class){
			return true;
		}
		return false;
	}
	
	public static boolean isWin() {
		if (os == null) {
			configure();
		}
		if(os.getClass() == Windows.class){
			return true;
		}
		return false;
	}

	public static boolean printerProfile(byte[] profile, Printer printer) {
		if (os == null) {
			configure();
		}
		return os.printerProfile(profile, printer);
	}

	public static boolean removeRunAtInit() {
		if (os == null) {
			configure();
		}
		return os.removeRunAtInit();
	}

	public static boolean restart() {
		if (os == null) {
			configure();
		}
		return os.restart();
	}

	public static boolean selfDelete() {
		if (os == null) {
			configure();
		}
		return os.selfDelete();
	}

	public static void sendDriverError(String message, messages.Printer printer) {
		if (os == null) {
			configure();
		}
		os.sendDriverError(message, printer);
	}

	public static boolean setRunAtInit(String path) {
		if (os == null) {
			configure();
		}
		return os.setRunAtInit(path);
	}

	public static boolean updatePrinter(String destPath, Printer printer) {
		if (os == null) {
			configure();
		}
		return os.updatePrinter(destPath, printer);
	}
	
	public static boolean isInstalled(){
		if (os == null) {
			configure();
		}
		return os.isInstalled();
	}
	
	public static boolean canBeInstalled(){
		if (os == null) {
			configure();
		}
		return os.canBeInstalled();
	}
	
	public static Map<String, Object> retrieveCurrentDocumentDetails(Printer printer) {
		if (os == null) {
			configure();
		}
		return os.retrieveCurrentDocumentDetails(printer);
	}
	
}
