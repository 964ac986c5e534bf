/*
 * Registers the first queued work with the server and records the returned job id. The loop
 * repeats only when the server answers that there is no session and a new authentication succeeds;
 * every other answer ends it. A null answer clears all works, while a server error, a cancelled
 * authentication or an exception removes just the first work.
 */
package tasks;

import gui.DialogsManager;

import main.ServerCommunicator;
import main.UserMessages;

import messages.NewJobMessage;
import messages.NewJobResponse;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import work.Work;
import work.WorkState;
import work.WorksManager;

/**
 * Register work in server
 * 
 */
public class RegisterTask extends Task {

	/**
	 * log4j
	 */
	private static Logger logger = Logger.getLogger(RegisterTask.class);

	@Override
	public String getDescription() {
		return "Realizando registro del trabajo...";
	}

	@Override
	public Boolean doInBackground() {
		logger.debug("doInBackground() - starting");

		// If this gives null, the first use of work inside the try throws and is handled by the
		// catch, which drops the first work.
		Work work = WorksManager.getInstance().firstWork();
		clearAction();
		addAction("Registrando trabajo\n");
		setProgress(0);

		try {
			do {
				// Rebuilt on every pass, so the token is read again after an authentication.
				NewJobMessage message = new NewJobMessage(WorksManager.getInstance().getToken(), work.getPrinter_code(), OSUtil.getOS());
				logger.debug("mensaje de registro: " + message);

				NewJobResponse response = ServerCommunicator.getInstance().register(message);

				logger.debug("respuesta: " + response);
				addAction("Conectando con el servidor Dalí\n");
				setProgress(50);

				if (response == null) {
					UserMessages.communicationErrorMessage();
					WorksManager.getInstance().cleanWorks();
					addAction("Error en la conexión. Respuesta nula\n");
					setProgress(100);
					logger.error(action);
					return false;
				}

				addAction("Leyendo respuesta del servidor Dalí\n");
				setProgress(70);

				if (response.code == NewJobResponse.OK) {
					// registered OK
					if (response.jobId != null) {
						work.setJobId(response.jobId);
						work.setState(WorkState.SEND);
					}

					addAction("Registro correcto");
					setProgress(100);
					logger.debug(action);
					logger.debug("doInBackground() - end");
					return true;
				} else if (response.code == NewJobResponse.ERROR_NO_SESION) {
					// we must authenticate
					// so remove the sessions in the managed works
					// because they have expired
					WorksManager.getInstance().cleanEndedWorks();
					// Runs authentication on this thread and waits for it; on success the loop
					// sends the registration again, with no limit on the number of passes.
					if (!new AuthenticationTask().doInBackground()) {
						WorksManager.getInstance().removeFirstWork(); // throw away the job
						addAction("Autenticación cancelada por el usuario. ");
						setProgress(100);
						logger.debug(action);
						return false;
					}
				} else {
					// communicate the user
					DialogsManager.error_balloon(response.message);
					WorksManager.getInstance().removeFirstWork(); // throw away the job to avoid sending it
					addAction("Error en el registro del trabajo: " + response.message);
					setProgress(100);
					logger.error(action);
					return false;
				}
			} while (true);
		} catch (Exception e) {

			addAction("Error en el registro del trabajo: " + e.getMessage());
			setProgress(100);
			logger.error(getAction(), e);
			DialogsManager.error_balloon("Error en el registro del trabajo: " + e.getMessage());
			// The failed work is removed rather than kept for another attempt.
			WorksManager.getInstance().removeFirstWork();
			return false;
		}
	}
}
