/*
 * Uninstalls the client in a fixed order: removes run-at-init, stops the printer threads, deletes
 * the printers and deletes the desktop link. A failure to remove run-at-init stops before anything
 * else is touched, while later failures leave earlier steps done. It returns true only when every
 * step succeeds.
 */
package tasks;

import main.UserMessages;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import threads.ThreadManager;

/**
 * Removes Dalí
 * 
 */
public class RemoveDaliTask extends Task {

	/**
	 * log4j
	 */
	private static Logger logger = Logger.getLogger(RemoveDaliTask.class);

	@Override
	public String getDescription() {
		return "Desinstalando Dalí";
	}

	@Override
	public Boolean doInBackground() {
		clearAction();
		addAction("Comenzando la desinstalación\nElminando la ejecución al inicio\n");
		setProgress(0);
		try {
			// unconfigure the run at init of the program
			if (!OSUtil.removeRunAtInit()) {
				UserMessages.removeDaliErrorMessage("No se pudo eliminar la ejecución al inicio.");
				addAction("Error en la desinstalación\nNo se pudo eliminar la ejecución al inicio");
				setProgress(100);
				logger.error(getAction());
				return false;
			}

			setProgress(10);
			// cierra las Impresoras
			addAction("Parando la escucha de impresoras\n");
			setProgress(30);

			// stop the printer threads
			ThreadManager.getInstance().removeThreads();

			addAction("Borrando impresoras\n");
			setProgress(50);

			// delete the printers
			TaskManager.getInstance().deleteAllPrinters();

			addAction("Borrando acceso directo\n");
			setProgress(70);

			// try to delete the desktop link
			if (!OSUtil.deleteDesktopLink()) {
				// Returns false with progress left at 70, after the threads and printers are
				// already gone.
				UserMessages.removeDaliWarningMessage("No se ha podido eliminar el acceso directo.\nBórrelo manualmente.");
				addAction("Error: no se borró el acceso directo\n");
				logger.error(action);
				return false;
			}

			addAction("Desinstalación correcta");
			setProgress(100);
			logger.debug(action);
			return true;
		} catch (Exception e) {
			// Exceptions from stopping threads or deleting printers end here without undoing
			// earlier steps.
			addAction("Error en la desinstalación: " + e.getMessage());
			setProgress(100);
			logger.error(action, e);
			return false;
		}
	}
}
