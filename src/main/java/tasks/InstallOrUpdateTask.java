/*
 * Checks the installed client jar against the update URL and replaces it when the remote copy is
 * newer, then sets up the desktop link and start-at-login, reporting each step through addAction
 * and setProgress. doInBackground runs its steps in a fixed order: install permission check,
 * install directory creation, first-install detection, connection, comparison by the jar's
 * last-modified time, download, then link and run-at-init setup. It returns true only when the jar
 * was updated without an exception. When nothing is newer or an update fails it returns false, and
 * a failed first install ends the JVM through System.exit(0).
 */
package tasks;

import java.io.File;
import java.net.URLConnection;

import main.PropertiesManager;
import main.UserMessages;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

/**
 * Review installation or update process
 *
 */
public class InstallOrUpdateTask extends BaseInstallOrUpdateTask {

	public InstallOrUpdateTask() {
	}

	public static final Logger log = Logger.getLogger(InstallOrUpdateTask.class);

	@Override
	public String getDescription() {
		return "Cargando aplicación Dalí...";
	}

	@Override
	public Boolean doInBackground() {
		log.debug("doInBackground() - starting");
		setProgress(0);
		boolean firstInstall = false;
		try {
			log.info("Comprobando actualizaciones");
			clearAction().addAction("Configuración cargada\n");
			setProgress(10);

			if (!OSUtil.canBeInstalled()) {
				addAction("No puede crearse el directorio de instalación");
				return false;
			}
			createInstallDirectoryIfNeeded(OSUtil.getInstallPath());
			addAction("Comprobada la ruta de instalación\n");
			setProgress(30);

			File jar = getClientJarFile();
			firstInstall = isFirstInstall(jar);

			log.debug("first Install: " + firstInstall);

			if (firstInstall) {
				addAction("Iniciando instalación\n");
				setProgress(40);
			}

			String updateUrl = getUpdateURL();
			addAction("URL descarga " + updateUrl + "\n");

			URLConnection conn = createConnection(updateUrl);

			// No newer version: only run-at-init is set again, using the install path alone, and
			// the task reports a correct load but returns false.
			if (!isNewVersion(updateUrl, jar.lastModified())) {
				addAction("Comparamos: " + conn.getLastModified() + " con " + jar.lastModified() + "\n");
				if (!OSUtil.setRunAtInit(OSUtil.getInstallPath())) {
					addAction("Error: no se ejecutará al inicio. Contacte con el soporte de Dalí.\n");
					UserMessages.runAtInitWarningMessage();
				}
				addAction("No hay actualizaciones\nCarga correcta\n");
				setProgress(100);

				try {
					// Closes the stream of the connection opened above; a failure here is only
					// logged, so this path still returns false.
					conn.getInputStream().close();
				} catch (Exception e) {
					log.error("error", e);
				}

				log.debug(getAction());
				return false;
			}

			addAction("Actualizaciones comprobadas\n");
			setProgress(50);

			try {
				updateVersion(jar, updateUrl);
			} catch (Exception e) {
				log.error("error", e);
				if (firstInstall) {
					addAction("Error al copiar el JAR\n");
					setProgress(100);
					UserMessages.installErrorMessage("Error al copiar el JAR en el directorio de instalación.");
					// Exiting the JVM means a failed first install never reaches the return paths
					// below.
					System.exit(0);
				} else {
					addAction("Error en la actualización al copiar el JAR\nCarga correcta\n");
					setProgress(100);
					log.error(action, e);
					return false;
				}
			}finally{
				// Also runs after the return in the else branch; if closing throws there, that
				// exception replaces the return false and lands in the outer catch.
				conn.getInputStream().close();
			}

			if (firstInstall) {
				// The false argument grants each permission to all users, not only the owner.
				jar.setReadable(true, false);
				jar.setExecutable(true, false);
				jar.setWritable(true, false);
			}

			addAction("Actualización finalizada\n");
			setProgress(65);

			OSUtil.createDesktopLink();

			// A failure here does not change the result: the method still falls through to return
			// true.
			if (OSUtil.setRunAtInit(OSUtil.getInstallPath() + PropertiesManager.getInstall_JAR())) {
				addAction("Aplicación configurada para su ejecución al inicio\n");
				setProgress(85);
				if (firstInstall) {
					UserMessages.installOKMessage();
				}
			} else {
				addAction("Error: no se ejecutará al inicio. Ver el log para más información.\n");
				setProgress(100);
				UserMessages.runAtInitWarningMessage();
			}
		} catch (Exception e) {
			System.out.println("Error en la conexion");
			if (firstInstall) {
				addAction("Error en la instalación: " + e);
				setProgress(100);
				UserMessages.installErrorMessage(e.getMessage());
				log.error(action, e);
				System.exit(0);
			} else {
				addAction("Error en la actualización: " + e);
				setProgress(100);
				return false;
			}
		} finally {
			log.info("***** Finalizada comprobación de versión");
			System.out.println();
		}

		setProgress(100);
		log.debug(getAction());

		return true;
	}
}
