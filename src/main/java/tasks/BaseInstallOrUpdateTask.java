package tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import main.ConnectionUtils;
import main.PropertiesManager;
import main.Util;

import ixbedor.OSUtil;

/**
 * Steps shared by the install and update tasks: where the client jar lives and how a newer one is
 * fetched from the server (url.jar).
 */
public abstract class BaseInstallOrUpdateTask extends Task {

	protected boolean createInstallDirectoryIfNeeded(String installPath) {
		return Util.getInstance().createInstallDirectoryIfNeeded(installPath);
	}

	protected File getClientJarFile() {
		return new File(OSUtil.getInstallPath() + PropertiesManager.getInstall_JAR());
	}

	protected boolean isFirstInstall(File jar) {
		return !jar.exists();
	}

	protected boolean isFirstInstall() {
		return isFirstInstall(getClientJarFile());
	}

	protected String getUpdateURL() {
		return PropertiesManager.getURL_JAR();
	}

	protected URLConnection createConnection(String url) throws IOException {
		return ConnectionUtils.openConnection(url);
	}

	/**
	 * True when the server's jar was modified after the local one.
	 */
	protected boolean isNewVersion(String url, long localLastModified) throws IOException {
		URLConnection conn = createConnection(url);
		try {
			return conn.getLastModified() > localLastModified;
		} finally {
			conn.getInputStream().close();
		}
	}

	/**
	 * Downloads the jar beside the old one and then puts it in its place. On Linux the move lets a
	 * client running from the old jar keep reading the file it opened; Windows refuses to replace
	 * or delete a jar that a JVM holds open but lets it be written, so there the new bytes are
	 * written over the old jar.
	 */
	protected void updateVersion(File jar, String url) throws IOException {
		File download = new File(jar.getPath() + ".download");
		if (!Util.getInstance().copyFile(new URL(url), download)) {
			download.delete();
			throw new IOException("Error downloading " + url);
		}
		if (OSUtil.isWin()) {
			try (OutputStream out = new FileOutputStream(jar)) {
				Files.copy(download.toPath(), out);
			}
			download.delete();
		} else {
			Files.move(download.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
