/*
 * Installs or updates the client jar, choosing one of two paths from isFirstInstall().
 * doFirstInstall needs install permission, creates the install directory, downloads the jar, opens
 * its permissions to all users and sets up the desktop link and run-at-init. It returns true once
 * the jar is in place, even if run-at-init fails. doUpdate downloads only when the remote file is
 * newer than the local jar, posting BeforeUpdateEvent and AfterUpdateEvent on the task's event bus
 * around the download, and returns true only when an update happened. Caught errors are logged and
 * shown to the user, and the method returns false.
 */
package tasks;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import main.UserMessages;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import util.events.AfterUpdateEvent;
import util.events.BeforeUpdateEvent;

/**
 * Review installation or update process
 *
 */
public class InstallOrUpdateTaskV2 extends BaseInstallOrUpdateTask {

	public static final Logger log = Logger.getLogger(InstallOrUpdateTaskV2.class);

	@Override
	public String getDescription() {
		// No description is given; callers that read it get null.
		return null;
	}

	@Override
	public Boolean doInBackground() {
		
		boolean result = false;
		clearAction().addAction("Comprobando actualizaciones \n");
		setProgress(10);
		
		if (isFirstInstall()) {
			log.debug("first install");
			result = doFirstInstall();
		} else {
			log.debug("update");
			result = doUpdate();
		}
		
		return result;
	}

	/**
	 * Se es el priemr avez que se ejecuta la aplicación
	 */
	protected boolean doFirstInstall(){
		boolean result = false;
		
		if(log.isDebugEnabled()){
			log.info("Iniciando instalacion");
		}
		
		try {
			boolean canBeInstalled = OSUtil.canBeInstalled();
			if(log.isDebugEnabled()){
				log.debug("canBeInstalled = "+canBeInstalled);
			}
			if (canBeInstalled) {
				
				if(log.isDebugEnabled()){
					log.debug("Cuenta con permisos para realizar la instalacion");
				}
				
				createInstallDirectoryIfNeeded(OSUtil.getInstallPath());
				addAction("Comprobada la ruta de instalación\n");
				setProgress(30);

				File jar = getClientJarFile();

				String updateUrl = getUpdateURL();
				// Any failure in the download goes to the catch below, leaving result false.
				updateVersion(jar, updateUrl);

				
					jar.setReadable(true, false);
					jar.setExecutable(true, false);
					jar.setWritable(true, false);
			
				setProgress(80);
				
				OSUtil.createDesktopLink();
				boolean runAtInit = OSUtil.setRunAtInit(OSUtil.getInstallPath());
				
				if(log.isDebugEnabled()){
					log.debug("runAtInit = "+runAtInit);
				}
				
				if (runAtInit) {
					addAction("Aplicación configurada para su ejecución al inicio\n");
					
				} else {
					addAction("Error: no se ejecutará al inicio. Ver el log para más información.\n");
					UserMessages.runAtInitWarningMessage();
				}
				// A run-at-init failure only warns; the install still counts as done.
				result = true;
			} else {
				UserMessages.installErrorMessage("No tiene los permisos necesarios para instalar la aplicación.\n Ejecute la aplicación con permisos de administración");
				if(log.isDebugEnabled()){
					log.debug("No se puede realizar la instalación");
				}
				addAction("No se puede realizar la instalación.\n");
			}
		} catch (Exception e) {
			
			log.error("Error al instalar", e);
			addAction("Se ha producido un error al realizar la instalación.\n");
			UserMessages.installErrorMessage("Error al instalar la aplicación.");
		}
		
		// Set on success, on missing permissions and after a caught exception alike.
		setProgress(100);
		
		return result;
	}
	
	protected boolean doUpdate(){
		if(log.isDebugEnabled()){
			log.debug("doUpdate() - starting");
		}
		
		boolean result = false;

		URLConnection conn = null;
		setProgress(10);
		// These two calls run outside the try, so an exception from them leaves doUpdate without
		// the error message or logging below.
		File jar = getClientJarFile();
		String updateUrl = getUpdateURL();
		
		
		try {
			conn = createConnection(updateUrl);

			boolean newerVersion = isNewVersion(updateUrl, jar.lastModified());
			if(log.isDebugEnabled()){
				log.debug("nueva version: "+newerVersion);
			}
			if (newerVersion) {
				getEventBus().post(new BeforeUpdateEvent());
				setProgress(30);
				
				updateVersion(jar, updateUrl);
				
				// Posted only when updateVersion returns normally; after a failure subscribers see
				// only the BeforeUpdateEvent.
				getEventBus().post(new AfterUpdateEvent());
				
				result = true;
			} 
			
			// Reached also when no newer version exists; the catch path leaves progress where it
			// stopped.
			setProgress(100);
		} catch (Exception e) {
			log.error("error al actualizar la aplicación", e);
			addAction("Error al actualizar la aplicación\n");
			UserMessages.installErrorMessage("Error al actualizar la aplicación.");
			
		} finally {
			// conn is still null when createConnection threw, so there is no stream to close.
			if (conn != null) {
				try {
					conn.getInputStream().close();
				} catch (IOException e) {
					log.error("error al cerrar conexion", e);
				}
			}
		}
		
		return result;
	}
}
