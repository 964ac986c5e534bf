package support;

import java.io.File;
import java.io.IOException;

import standin.DaliStandIn;

/**
 * Starts the stand-in Dalí server of stubs/ where conf.properties points the client.
 */
public final class StandInServer {

	private StandInServer() {
	}

	public static DaliStandIn start(File jar) {
		return start(new File("stubs/standin-data.json"), jar);
	}

	public static DaliStandIn start(File data, File jar) {
		try {
			return new DaliStandIn(8443, data, jar).start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A copy of the stand-in's data with one text replaced, to try another case. */
	public static File data(String from, String to) throws IOException {
		File original = new File("stubs/standin-data.json");
		String text = new String(java.nio.file.Files.readAllBytes(original.toPath()), "UTF-8").replace(from, to);
		File copy = new File("target", "standin-data-" + System.nanoTime() + ".json");
		java.nio.file.Files.write(copy.toPath(), text.getBytes("UTF-8"));
		return copy;
	}
}
