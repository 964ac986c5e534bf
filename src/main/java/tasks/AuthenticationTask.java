/*
 * Runs in the background and loops until the server accepts a login, the user cancels or the
 * connection fails. Each round asks for credentials through DialogsManager and sends them to the
 * server; a null user means the dialog was cancelled. A rejected login shows the server's message
 * and loops back to the dialog. If the accepted reply lists administrative units, the user must
 * pick one, and the choice is sent with the session token. Only then is the size limit stored in
 * Config and a UserAuthenticationEvent posted with the token.
 */
package tasks;

import gui.DialogsManager;

import main.ServerCommunicator;
import main.UserMessages;

import messages.AdminUnit;
import messages.AuthMessage;
import messages.AuthResponse;
import messages.SelectedUnitMessage;
import messages.SelectedUnitResponse;

import org.apache.log4j.Logger;

import util.Config;
import util.events.UserAuthenticationEvent;

/**
 * Logs the user in: asks the credentials until the server accepts them or the user cancels, then
 * the charging unit when the user has several.
 */
public class AuthenticationTask extends Task {

	private static Logger logger = Logger.getLogger(AuthenticationTask.class);

	@Override
	public String getDescription() {
		return "Autenticando usuario...";
	}

	@Override
	public Boolean doInBackground() {
		clearAction();
		addAction("Solicitando credenciales\n");
		setProgress(0);

		while (true) {
			AuthMessage message = DialogsManager.authDialog();
			if (message.user == null) {
				addAction("Autenticación cancelada por el usuario");
				setProgress(100);
				return false;
			}
			addAction("Conectando con el servidor Dalí\n");
			setProgress(30);

			AuthResponse response = ServerCommunicator.getInstance().authentication(message);
			if (response == null) {
				UserMessages.communicationErrorMessage();
				addAction("Error en la conexión. Respuesta nula\n");
				setProgress(100);
				logger.error(action);
				return false;
			}
			// A missing code counts as a rejection. The continue skips the later progress steps,
			// so progress stays at 30 while the dialog is shown again.
			if (response.code == null || response.code != AuthResponse.OK) {
				DialogsManager.error_noBalloon(response.message);
				addAction("Autenticación incorrecta\n");
				continue;
			}
			setProgress(60);

			if (response.unidadAdm != null && response.unidadAdm.length > 0) {
				AdminUnit unit = DialogsManager.authDialog_askForUnit(response.unidadAdm);
				if (unit == null) {
					addAction("Selección de unidad cancelada por el usuario");
					setProgress(100);
					return false;
				}
				SelectedUnitResponse unitResponse = ServerCommunicator.getInstance()
						.selectedUnit(new SelectedUnitMessage(response.token, unit.code));
				if (unitResponse == null) {
					UserMessages.communicationErrorMessage();
					setProgress(100);
					return false;
				}
				if (unitResponse.code == null || unitResponse.code != SelectedUnitResponse.OK) {
					DialogsManager.error_noBalloon(unitResponse.message);
					setProgress(100);
					return false;
				}
			}

			Config.getInstance().setMaxSize(response.limiteTamano);
			getEventBus().post(new UserAuthenticationEvent(true, response.token));
			addAction("Usuario autenticado");
			setProgress(100);
			logger.debug(action);
			return true;
		}
	}
}
