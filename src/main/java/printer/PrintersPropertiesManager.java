/*
 * Keeps printer records in one properties file under the install path and serves them from a
 * single shared Properties object that is loaded lazily. An installed printer is keyed by its
 * port: the bare port key holds the printer code, and "port.name", ".version", ".profile",
 * ".address", ".localip", ".snmp" and ".timestamp" hold its details. An ignored printer uses
 * "ig<number>.code" and "ig<number>.timestamp", and the counters "count" and "countIg" track both
 * kinds. Each public method first loads the file if prop is null and returns a neutral value when
 * that fails. Each write changes prop in memory and then rewrites the whole file.
 */
package printer;

import exceptions.DaliException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

public final class PrintersPropertiesManager {

	/**
	 * Computed once when the class loads; the file name is appended directly to whatever
	 * OSUtil.getInstallPath returns.
	 */
	private static final String path = OSUtil.getInstallPath() + "installPrinters.properties";

	private static final String KEY_COUNT    = "count";
	private static final String KEY_COUNT_IGNORED = "countIg";
	private static final String KEY_PREFIX_IGNORED = "ig";
	private static final String KEY_SWT_TRY = "swt_try";
	private static final String KEY_SHOW_TRAY = "tray";
	private final Logger logger = Logger.getLogger(PrintersPropertiesManager.class);
	/**
	 * Null until the constructor or load fills it. A failed load sets it back to null, so the next
	 * public call tries to read the file again.
	 */
	private Properties prop;

	/**
	 * A missing file is created with both counters at "0", and prop is filled directly without
	 * load. An existing file goes through load, whose failure only logs and leaves prop null
	 * instead of throwing. Any exception while creating the file is rethrown as DaliException.
	 */
	public PrintersPropertiesManager() {
		try {
			File printFile = new File(path);
			if (!printFile.exists()) {
				logger.info("[PrintersProp] Creating printers file: " + printFile);

				File directorio = new File(OSUtil.getInstallPath());
				directorio.mkdirs();
				// The second argument false grants the permission to all users, not just the
				// owner; the boolean results are ignored.
				directorio.setReadable(true, false);
				directorio.setWritable(true, false);
				printFile.createNewFile();

				printFile.setReadable(true, false);
				printFile.setWritable(true, false);

				prop = new Properties();
				prop.setProperty(KEY_COUNT, "0");
				prop.setProperty(KEY_COUNT_IGNORED, "0");
				try (FileOutputStream out = new FileOutputStream(printFile)) {
					prop.store(out, "");
				}

				logger.info(" [PrintersProp]  ...ok");
			} else {
				logger.info("[PrintersProp] Loading existing printers file...");
				load();
				logger.info("[PrintersProp]   ...ok");
			}
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception creating printers file.", e);
			throw new DaliException(e);
		}
	}

	/**
	 * Any value under the key counts as enabled, including an empty string or "false".
	 */
	public boolean authenticateAlways() {
		if (prop == null && !load())
			return false;

		String mode = prop.getProperty("autenticarsiempre");
		if (mode != null)
			return true;

		return false;
	}

	/**
	 * Returns true only when the stored version was absent or different and the new one was
	 * written. For example, stored "1.2" and client "1.3" rewrites the file and returns true, and
	 * a second call with "1.3" returns false. A null clientVersion fails in setProperty, which is
	 * caught, so the result is false.
	 */
	public boolean checkClientVersion(String clientVersion) {

		if (prop == null && !load()) return false;

		FileOutputStream out = null;
		try {
			if ( prop.getProperty("version")==null || !prop.getProperty("version").equals(clientVersion) ) {

				// The in-memory value changes before the write, so a failed store still leaves
				// prop holding the new version.
				prop.setProperty("version", clientVersion);

				out = new FileOutputStream(path);
				prop.store(out, "");
				out.close();
				return true;
			}
			return false;
		} catch (Exception e) {
			try {
				if ( out != null)
					out.close();
			} catch (IOException e1) {
			}
			return false;
		}

	}


	/**
	 * A missing or non-numeric counter gives 0, because parseInt of null or bad text throws and is
	 * caught.
	 */
	public int count() {
		if (prop == null && !load())
			return 0;

		try {
			return Integer.parseInt(prop.getProperty(KEY_COUNT));
		} catch (Exception e) {
			return 0;
		}
	}

	public int countIgnored() {
		if (prop == null && !load())
			return 0;

		try {
			return Integer.parseInt(prop.getProperty(KEY_COUNT_IGNORED));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Matches any key that starts with the "ig" prefix and whose value is the decimal form of the
	 * code.
	 */
	public boolean existIgnoredPrinter(int code) {
		if (prop == null && !load())
			return false;

		// Concatenation gives the plain decimal text, for example 42 becomes "42". Stored values
		// only match when they were written the same way.
		String code_s = code + "";
		try {
			// A quick reject before walking every key; containsValue checks all values, whatever
			// their key.
			if (!prop.containsValue(code_s))
				return false;

			for (Object key : prop.keySet()) {
				String key_s = (String) key;
				if (key_s.startsWith(KEY_PREFIX_IGNORED) && prop.getProperty(key_s).equals(code_s))
					return true;
			}

			return false;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception searching ignored printer by code.", e);
		}

		return false;
	}

	public boolean existInstalledPrinter(int code) {
		if (prop == null && !load())
			return false;

		String code_s = code + "";

		try {
			// Same quick reject as in existIgnoredPrinter; the per-key check below narrows matches
			// to port keys.
			if (!prop.containsValue(code_s))
				return false;

			for (Object key : prop.keySet()) {
				String key_s = (String) key;
				// Only a port key, all digits, holds an installed printer's code; counters and
				// settings such as "count" or "9101.version" may hold the same digits.
				if (key_s.matches("\\d+") && prop.getProperty(key_s).equals(code_s))
					return true;
			}

			return false;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception searching printer code from properties file.", e);
		}

		return false;
	}

	/**
	 * Returns -1 when the key is absent or unparsable; only parse failures are logged.
	 */
	public int getDefaultUnit() {
		if (prop == null && !load())
			return (-1);

		if (prop.containsKey("defaultUnit")) {

			try {
				return Integer.parseInt(prop.getProperty("defaultUnit"));
			} catch (Exception e) {
				logger.error("[PrintersProp] Exception getting the default unit. ", e);

			}
		}

		return (-1);
	}

	public int getIgnoredCode(int number) {
		if (prop == null && !load())
			return (-1);

		try {
			// For example, number 3 reads "ig3.code".
			String code = prop.getProperty(KEY_PREFIX_IGNORED + number + ".code");
			if (code == null)
				return -1;

			return Integer.parseInt(code);
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception searching ignored printer code.", e);
			return -1;
		}
	}

	public int getIgnoredNumber(int code) {
		if (prop == null && !load())
			return (-1);

		String code_s = code + "";
		try {
			if (!prop.containsValue(code_s))
				return -1;

			for (Object key : prop.keySet()) {
				String key_s = (String) key;
				if (key_s.startsWith(KEY_PREFIX_IGNORED) && prop.getProperty(key_s).equals(code_s))
					return Integer.parseInt(key_s.substring(KEY_PREFIX_IGNORED.length(), key_s.indexOf(".")));
			}

			return -1;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception searching ignored printer number.", e);
		}

		return (-1);
	}

	public String getInstalledName(int port) {
		if (prop == null && !load())
			return null;

		return prop.getProperty(port + ".name");
	}

	public Printer getInstalledPrinter_byCode(int code) {
		if (prop == null && !load())
			return null;

		String code_s = code + "";

		try {
			// Buscar la impresora
			if (!prop.containsValue(code_s))
				return null;

			// Returns the first match in hash iteration order, so the order is not defined when
			// two ports share a code.
			for (Object key : prop.keySet()) {
				String key_s = (String) key;
				if (!key_s.startsWith(KEY_PREFIX_IGNORED) && prop.getProperty(key_s).equals(code_s)) {
					try {
						// Non-numeric keys such as "count" or "9101.name" fail parseInt, which is
						// swallowed, and the loop goes on. For example, with code 5, "count=5" is
						// skipped and "9101=5" yields the printer on port 9101.
						return getInstalledPrinter_byPort(Integer.parseInt(key_s));
					} catch (Exception e) {}
				}
			}

			return null;

		} catch (Exception e) {
			logger.error("[PrintersProp] Exception getting installed printer by code.", e);
			return null;
		}
	}

	public Printer getInstalledPrinter_byPort(int port) {
		if (prop == null && !load())
			return null;

		try {
			return new Printer(Integer.parseInt(prop.getProperty(port +   "")), port, prop.getProperty(port
					+ ".name"), prop.getProperty(port + ".version"), prop.getProperty(port + ".profile"), prop
					.getProperty(port + ".address"), prop.getProperty(port + ".localip", "127.0.0.1"), prop
							.getProperty(port + ".snmp", "SI"));
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception getting installed printer by port.", e);
		}

		return null;

	}

	public boolean getPrintersManualMode() {
		if (prop == null && !load())
			return false;

		String mode = prop.getProperty("modo");
		// The comparison ignores case, so "Manual" and "MANUAL" also enable manual mode.
		if (mode != null && mode.toLowerCase().equals("manual"))
			return true;

		return false;
	}

	public String getSilenceMode() {
		if (prop == null && !load())
			return null;

		return prop.getProperty("silencioso");
	}

	public Long getTimestamp(int number) {
		if (prop == null && !load())
			return (null);

		try {
			String timestamp = prop.getProperty(KEY_PREFIX_IGNORED + number + ".timestamp");
			if (timestamp == null)
				return null;

			// The value is epoch milliseconds, as written by newIgnoredPrinter and
			// updateTimestamp(int).
			return Long.parseLong(timestamp);
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception searching ignored printer timestamp.", e);
			return null;
		}
	}

	public Long getTimestamp(Printer printer) {
		if (prop == null && !load())
			return null;

		try {
			// A null printer throws here; the exception is caught and logged, and null is
			// returned.
			String timestamp = prop.getProperty(printer.getPort() + ".timestamp");
			if (timestamp == null)
				return null;

			return Long.parseLong(timestamp);
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception getting installed printer timestamp.", e);
			return null;
		}
	}

	public String installJustGroupPrinters() {
		if (prop == null && !load())
			return null;

		return prop.getProperty("soloimpresorasgrupo");
	}

	/**
	 * Only this method is synchronized. It builds a fresh Properties before reading, so callers
	 * holding the old object keep stale data.
	 */
	private synchronized boolean load() {
		try {
			prop = new Properties();
			try (FileInputStream in = new FileInputStream(path)) {
				prop.load(in);
			}

			// A "default" entry is dropped and the file is rewritten immediately, so it never
			// survives a load.
			if (prop.getProperty("default") != null) {
				// Borrar entrada por defecto
				prop.remove("default");

				FileOutputStream out = new FileOutputStream(path);
				prop.store(out, "");
				out.close();
			}

			return true;
		} 
		catch (Exception e) {
			logger.error("[PrintersProp] Exception loading printers properties file.", e);
			// Setting prop to null makes the guards in the public methods retry the load on their
			// next call.
			prop = null;
			return false;
		}
	}

	public boolean newIgnoredPrinter(int code, int number) {
		if (prop == null && !load())
			return false;

		try {
			logger.info("[PrintersProp] Adding new ignored printer into properties file... code " + code);

			// The builder's text is used in the concatenations below, giving keys such as
			// "ig7.code".
			StringBuilder key = new StringBuilder(KEY_PREFIX_IGNORED + number);
			prop.setProperty(key + ".code", code + "");
			prop.setProperty(key + ".timestamp", new Date().getTime() + "");

			// countIgnored reads the in-memory value here, because prop is already loaded. The
			// counter rises by one on every call, even when ig<number> already existed; for
			// example, 2 becomes 3.
			prop.setProperty(KEY_COUNT_IGNORED, (countIgnored() + 1) + "");

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();

			logger.info("[PrintersProp]   ...ok");

			return true;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception adding a new ignored printer.", e);
			return false;
		}
	}

	public boolean newInstalledPrinter(Printer printer) {
		if (prop == null && !load())
			return false;

		try {
			logger.info("[PrintersProp] Adding new printer into properties file " + printer.getName() + "...");

			// setProperty throws on a null value. A null name, version, address, local IP or snmp
			// value therefore aborts with false, but the keys set before it stay in memory.
			prop.setProperty(printer.getPort() + "", printer.getCode() + "");
			prop.setProperty(printer.getPort() + ".timestamp", new Date().getTime() + "");
			prop.setProperty(printer.getPort() + ".name", printer.getName());
			prop.setProperty(printer.getPort() + ".version", printer.getDriverVersion());
			prop.setProperty(printer.getPort() + ".address", printer.getAddress());
			prop.setProperty(printer.getPort() + ".localip", printer.getLocalAddress());
			prop.setProperty(printer.getPort() + ".snmp", printer.getClienteRedirigeSnmp());

			// Profile is the only optional field; the others must be non-null.
			if (printer.getProfileVersion() != null)
				prop.setProperty(printer.getPort() + ".profile", printer.getProfileVersion());

			// Like the ignored counter, this rises on every call, even when the port was already
			// stored.
			prop.setProperty(KEY_COUNT, (count() + 1) + "");

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();

			logger.info("[PrintersProp]  ...ok");

			return true;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception adding new printer.", e);
			return false;
		}
	}

	public boolean removeIgnoredPrinter(int number) {
		if (prop == null && !load())
			return false;

		try {
			logger.info("[PrintersProp] Removing ignored printer from properties file... number " + number);

			prop.remove(KEY_PREFIX_IGNORED + number + ".code");
			prop.remove(KEY_PREFIX_IGNORED + number + ".timestamp");

			// The counter changes only when its key exists, and no lower bound is applied; for
			// example, "0" becomes "-1". It also drops by one when number had no entries.
			if ((prop.getProperty(KEY_COUNT_IGNORED)) != null) {
				prop.setProperty(KEY_COUNT_IGNORED, (countIgnored() - 1) + "");
			}

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();

			logger.info("[PrintersProp]   ...ok");

			return true;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception removing ignored printer.", e);
			return false;
		}
	}

	public boolean removeInstalledPrinter(int port) {
		if (prop == null && !load())
			return false;

		try {
			logger.info("[PrintersProp] Removing printer from properties file...");

			// Removes all eight keys that newInstalledPrinter can write for the port.
			prop.remove(port + "");
			prop.remove(port + ".name");
			prop.remove(port + ".timestamp");
			prop.remove(port + ".version");
			prop.remove(port + ".profile");
			prop.remove(port + ".address");
			prop.remove(port + ".localip");
			prop.remove(port + ".snmp");

			if ((prop.getProperty(KEY_COUNT)) != null) {
				prop.setProperty(KEY_COUNT, (count() - 1) + "");
			}

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();

			logger.info("[PrintersProp]   ...ok");

			return true;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception removing installed printer.", e);
			return false;
		}
	}

	public boolean setAddress(Printer printer, String address) {
		if (prop == null && !load())
			return false;

		try {
			logger.info("[PrintersProp] Setting printer address '" + address + "' (" + printer.getName()
					+ ") in properties file...");

			prop.setProperty(printer.getPort() + ".address", address);

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();

			logger.info("[PrintersProp]   ...ok");

			return true;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception setting new address.", e);
			return false;
		}
	}

	/**
	 * Failures are only logged; the caller gets no signal.
	 */
	public void setDefaultUnit(int unit) {

		if (prop == null && !load())
			return;

		FileOutputStream out = null;

		try {

			// put and setProperty behave the same here, since the key and value are both strings.
			prop.put("defaultUnit", unit + "");

			out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();

			return;

		} catch (Exception e) {
			logger.error("[PrintersProp] Exception setting the default unit. ", e);
			try {
				if (out != null)
					out.close();
			} catch (IOException e1) {
			}

			return;
		}

	}

	public boolean setProfileVersion(Printer printer, String version) {
		if (prop == null && !load())
			return false;

		try {
			logger.info("[PrintersProp] Setting profile version '" + version + "' (" + printer.getName()
					+ ") in properties file...");

			prop.setProperty(printer.getPort() + ".profile", version);

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();

			logger.info("[PrintersProp]   ...ok");

			return true;
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception setting profile version.", e);
			return false;
		}
	}

	public boolean setVersion(Printer printer, String version) {
		if (prop == null && !load())
			return false;

		try {
			logger.info("[PrintersProp] Setting driver version '" + version + "' (" + printer.getName()
					+ ") in properties file...");

			// A null version throws in put, which is caught, and the method returns false.
			prop.put(printer.getPort() + ".version", version);

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();

			logger.info("[PrintersProp]   ...ok");

			return true;
		} catch (Exception e) {
			logger.error("Exception setting new driver version.", e);
			return false;
		}

	}

	public void updateTimestamp(int number) {
		if (prop == null && !load())
			return;

		try {
			// The key is created if absent, even when no "ig<number>.code" exists.
			prop.setProperty(KEY_PREFIX_IGNORED + number + ".timestamp", new Date().getTime() + "");

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception updating ignored printer timestamp.", e);
		}
	}

	public void updateTimestamp(Printer printer) {
		if (prop == null && !load())
			return;

		try {
			prop.setProperty(printer.getPort() + ".timestamp", new Date().getTime() + "");

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.close();
		} catch (Exception e) {
			logger.error("[PrintersProp] Exception updating installed printer timestamp.", e);
		}
	}

	public void updateSnmp(Printer printer) {
		// This runs before the load check, so a null printer fails here.
		logger.debug("updating snmp value: " + printer.getName() + ": " + printer.getClienteRedirigeSnmp());
		if (prop == null && !load())
			return;

		try {
			// Only I/O exceptions are caught, so a null snmp value lets the NullPointerException
			// from setProperty reach the caller.
			prop.setProperty(printer.getPort() + ".snmp", printer.getClienteRedirigeSnmp());

			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, "");
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			logger.error("[PrintersProp] Exception updating installed printer snmp.", e);
		} catch (IOException e) {
			logger.error("[PrintersProp] Exception updating installed printer snmp.", e);
		}
	}
	
	
	public boolean isSwtTry(){
		boolean result=false;
		if (prop == null && !load())
			return result;
		// Only the exact lowercase "true" enables it.
		String value = prop.getProperty(KEY_SWT_TRY);
		result="true".equals(value);
		return result;
	}

	public boolean isTray(){
		// Defaults to showing the tray; a failed load also returns true.
		boolean result=true;
		if (prop == null && !load())
			return result;
		String value = prop.getProperty(KEY_SHOW_TRAY,"true");
		// Only "false", in any case, hides the tray: "FALSE" gives false, while "no" or an absent
		// key gives true.
		result=!"false".equalsIgnoreCase(value);
		return result;
	}
	
	
	
}
