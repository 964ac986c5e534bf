package support;

import java.io.File;
import java.util.List;

import ixbedor.OSUtil;

/**
 * The machine's CUPS and the client's install folder, as the tests need them.
 */
public final class Cups {

	private Cups() {
	}

	public static void lpadmin(String... args) {
		String[] command = new String[args.length + 1];
		command[0] = "/usr/sbin/lpadmin";
		System.arraycopy(args, 0, command, 1, args.length);
		run(command);
	}

	/** The printers CUPS has, as the client lists them. */
	public static List<String> printers() {
		return OSUtil.getAllSystemPrinters();
	}

	/** Removes the Dalí printers a test left in CUPS and the client's printers file. */
	public static void clean() {
		for (String printer : printers()) {
			lpadmin("-x", printer);
		}
		new File(OSUtil.getInstallPath() + "installPrinters.properties").delete();
	}

	public static void run(String... command) {
		try {
			Process p = new ProcessBuilder(command).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new AssertionError("Failed: " + String.join(" ", command));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
