/*
 * Uploads the first queued work to the server and updates its state from the answer. While
 * doInBackground runs, the task is registered on the event bus, so InputReadedEvent reports during
 * the upload move progress between 20 and 80 through byteReaded. Files larger than the configured
 * maximum are rejected before sending. A null answer clears all works and an ERROR answer drops
 * the first work. Any other code counts as sent, putting the work in CONFIRM with the server's
 * display data when cancel options come back, or in RELEASED with a user message otherwise.
 */
package tasks;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import gui.DialogsManager;

import java.io.File;

import main.ServerCommunicator;
import main.UserMessages;

import messages.UploadJobResponse;

import org.apache.log4j.Logger;

import util.Config;
import util.eventbus.EventBusFactory;
import util.events.InputReadedEvent;

import work.Work;
import work.WorkState;
import work.WorksManager;

/**
 * Sends job to server
 * 
 */
public class SendTask extends Task {

	/**
	 * Shown when the server sends no release message.
	 */
	private static final String TRABAJO_ENVIADO_CORRECTAMENTE_A_IMPRIMIR = "Trabajo enviado correctamente a imprimir";
	/**
	 * log4j
	 */
	private static Logger logger = Logger.getLogger(SendTask.class);

	@Override
	public String getDescription() {
		return "Enviando trabajo...";
	}

	@Override
	public Boolean doInBackground() {
		logger.debug("doInBackground() - starting");
		Work work = WorksManager.getInstance().firstWork();
		setProgress(0);
		// Registered before the upload so read events raised during send reach byteReaded.
		getEventBus().register(this);

		try {
			File file = new File(work.getPath());
			// File.length gives 0 for a missing file, so such a work passes the size check below.
			long size = file.length();
			long maxSize = Config.getInstance().getMaxSize();

			clearAction();
			addAction("Leyendo trabajo. Tamaño " + size + "\n");

			// A file exactly at the maximum is accepted.
			if (size > maxSize) {
				UserMessages.errorWorkSizeExceeded(Config.getInstance().getMaxSizeInMb());
				logger.error("Wrong work size " + file.length());
				WorksManager.getInstance().removeFirstWork();
				setProgress(100);
				return false;
			}

			setProgress(20);
			UploadJobResponse response = ServerCommunicator.getInstance().send(work.getPath(), work.getJobId(), work.getDetails());

			logger.debug("Respuesta recibida: " + response);
			addAction("Conectando con el servidor Dalí\n");
			setProgress(80);

			if (response == null) {
				UserMessages.communicationErrorMessage();
				WorksManager.getInstance().cleanWorks();
				addAction("Error en la conexión. Respuesta nula\n");
				setProgress(100);
				logger.error(action);
				return false;
			} else {
				addAction("Leyendo respuesta del servidor Dalí\n");
				setProgress(90);
			}

			// Any code other than ERROR is handled as a successful send.
			if (response.code == UploadJobResponse.ERROR) {
				DialogsManager.error_noBalloon(response.message);
				WorksManager.getInstance().removeFirstWork();
				addAction("Error en el envío del trabajo: " + response.message + "\n");
				setProgress(100);
				logger.error(action);
				return false;
			} else {
				addAction("Envío correcto");
				setProgress(100);
				String message;
				if (response.messageRelease != null) {
					message = response.messageRelease;
				} else {
					message = TRABAJO_ENVIADO_CORRECTAMENTE_A_IMPRIMIR;
				}
				// A non-null but empty array counts as no cancel options and releases the work.
				if (response.cancelOptions != null && response.cancelOptions.length > 0) {
					work.setState(WorkState.CONFIRM);
					work.setShowData(response.message);
					work.setShowDataAlt(response.message_alt);
					work.setReleaseMode(response.releaseMode);
					work.setVoluntaryMode(response.voluntaryMode);
					work.setSecsToConfirm(response.seconds);
					work.setReleaseMessage(message);
					work.setReleaseMessageAlt(response.messageReleaseAlt);
					work.setCopyShops(response.copyshops);
					WorksManager.getInstance().setCancelOptions(response.cancelOptions);
				} else {
					work.setState(WorkState.RELEASED);
					UserMessages.sentWorkMessage(message);
				}

				logger.debug(action);
				return true;
			}
		} catch (Exception e) {
			UserMessages.inputStreamErrorMessage();
			WorksManager.getInstance().removeFirstWork();
			addAction("Error enviando el trabajo: " + e.getMessage());
			setProgress(100);
			logger.error(action, e);
			return false;
		} finally {
			// Runs on every return path, including the early ones above.
			EventBusFactory.getInstance().getEventBus().unregister(this);
		}
	}

	/**
	 * From 20% to 80% do the input read
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void byteReaded(InputReadedEvent inputReadEvent) {
		// Scales the read percentage into 60 points: 50 gives 30, so progress becomes 50; 99 gives
		// 59.4, truncated to 59.
		int progress = (int) (inputReadEvent.calculatePercentage() * 0.6);
		setProgress(20 + progress);
	}
}
