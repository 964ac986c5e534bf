/*
 * Runs the client's main job-processing loop and a periodic background check. run() starts a Swing
 * timer and then loops forever: while unreleased jobs exist, it checks the version and
 * authentication and then moves the first job through the register, send, confirm, release and
 * user-cancel stages through TaskManager and the confirmation dialogs. When no jobs remain, it
 * hands control to the tray actions and sleeps. Every 20 seconds the timer refreshes the state of
 * released jobs and checks worker threads.
 */
package main;

import gui.ConfirmWorkDialog;
import gui.DialogsManager;
import gui.tray.TrayActions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import messages.CancelOption;
import messages.ConfirmMessage;
import messages.ConfirmResponse;
import messages.SelectedUnitResponse;
import messages.VersionResponse;

import org.apache.log4j.Logger;

import printer.PrintersManager;

import tasks.TaskManager;

import threads.ThreadManager;

import work.Work;
import work.WorkState;
import work.WorksManager;

public class ClientExecution {
	private final static Logger logger = Logger.getLogger(ClientExecution.class);
	/**
	 * Timer period in milliseconds, so 20000 means the released-jobs check runs every 20 seconds.
	 */
	private static int CHECK_RELEASED_WORKS = 20000;

	public void run() {
		// The timer must start before the loop, because run() never returns.
		timer.start();

		while (true) {
			if (WorksManager.getInstance().countWorksNotReleased() > 0) {
				logger.debug("[ClientExecution] Works found.");
				Work work = WorksManager.getInstance().firstWork();
				logger.debug("Procesando work: " + work);
				// A false result comes only after cleanWorks(), so the next pass normally finds no
				// jobs and goes idle.
				if (!validateVersion()) {
					continue;
				}

				// Authentication runs again whenever no token is held or the printer manager
				// demands it on every job. A failed login retries on the next pass.
				if (WorksManager.getInstance().getToken().equals("")
						|| PrintersManager.getInstance().authenticateAlways()) {
					WorksManager.getInstance().setToken("");
					if (!TaskManager.getInstance().authentication()) {
						continue;
					}
					if (!Main.isAla) {
						TaskManager.getInstance().checkPrinters();
						TrayActions.refreshPrinters();
					}
				}
				else {
					WorksManager.getInstance().firstWork().setState(WorkState.REGISTER);
				}

				// These are separate ifs rather than else-ifs, so a state set by one stage is
				// checked by the next stage in the same pass.
				if (work.getState() == WorkState.REGISTER) {
					TaskManager.getInstance().register();
				}

				if (work.getState() == WorkState.SEND) {
					TaskManager.getInstance().send();
				}

				if (work.getState() == WorkState.CONFIRM) {
					confirm(work);
				}

				if (work.getState() == WorkState.RELEASED) {
					WorksManager.getInstance().releaseWork(work);
				}

				if (work.getState() == WorkState.CANCELUSER) {
					WorksManager.getInstance().removeFirstWork();
				}
			}
			else {
				TrayActions.trayActions();
				try {
					// The idle poll sleeps 3 seconds; an interruption just ends the sleep early.
					Thread.sleep(3000);
				} catch (InterruptedException e) {

				}
			}
		}
	}

	Timer timer = new Timer(CHECK_RELEASED_WORKS, new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The timer is stopped while the handler works and restarted at the end, so the next
			// tick comes a full 20 seconds after this one finishes.
			timer.stop();
			if (WorksManager.getInstance().countWorksReleasedNotPending() > 0) {
				String result = WorksManager.getInstance().refreshWorksState();
				if (result != null) {
					logger.error("[ClientExecution] Error refreshing works state: " + result);
				}
			}
			ThreadManager.getInstance().checkThreads();
			timer.start();
		}
	});

	private void confirm(Work work) {
		try {
			ConfirmWorkDialog.ConfirmWorkDialogResult result = DialogsManager.confirmWorkDialog(work);
			work.setShowData(null);
			CancelOption cancelOption = null;
			// Encodes the dialog result for the server: "S" confirms, "P" confirms in pending
			// mode, and "N" cancels, which also asks for a cancel reason.
			String option = "S";
			if (!result.isConfirmation()) {
				option = "N";
				cancelOption = DialogsManager.cancelReasonDialog(WorksManager.getInstance().getCancelOptions());
			}
			else if (result.isPendingMode()) {
				option = "P";
			}
			String voluntaryOption = null;
			if (result.isVoluntaryMode()) {
				voluntaryOption = "SI";
			}
			else {
				voluntaryOption = "NO";
			}
			ConfirmMessage message = new ConfirmMessage(WorksManager.getInstance().getToken(), work.getJobId(), option,
					cancelOption, voluntaryOption, result.getCopyShop());
			ConfirmResponse response = ServerCommunicator.getInstance().confirm(message);
			// A null response means communication failed, so the whole job queue is cleared, not
			// just this job.
			if (response == null) {
				UserMessages.communicationErrorMessage();
				WorksManager.getInstance().cleanWorks();
				return;
			}

			// When the server rejects the job, only this job is dropped and the rest of the queue
			// stays.
			if (response.code.intValue() == SelectedUnitResponse.ERROR) {
				DialogsManager.error_noBalloon(response.message);
				WorksManager.getInstance().removeFirstWork();
				return;
			}

			if (!result.isConfirmation()) {
				work.setState(WorkState.CANCELUSER);
				UserMessages.cancelWorkMessage();
			}
			else {
				work.setState(WorkState.RELEASED);
				String releaseMessage = result.isPendingMode() ? work.getReleaseMessageAlt() : work.getReleaseMessage();

				UserMessages.sentWorkMessage(releaseMessage);
			}
		} catch (Exception e) {
			logger.error("[ClientExecution] Error doing confirmation. ", e);
		}
	}

	/**
	 * This function validates if the version installed in the client is the
	 * same to the version installed in the server.
	 */
	public boolean validateVersion() {
		// A null response skips the check, so the job goes on when the server cannot report its
		// version.
		VersionResponse response = ServerCommunicator.getInstance().checkVersion();
		if (response == null)
			return true; // Continue with no verify version

		// equalsIgnoreCase(null) is false, so a response without a version number enters this
		// branch and is accepted by the null test below.
		if (!Main.getVersion().equalsIgnoreCase(response.numeroVersion)) {
			if (response.numeroVersion == null) {
				return true;
			}
			else {
				if (!response.bloqueante) {
					DialogsManager.info_balloon(response.info);
					return true;
				}
				else {
					DialogsManager.info_balloon(response.info);
					if (!TaskManager.getInstance().installOrUpdate()) {
						UserMessages.errorValidateVersion();
						WorksManager.getInstance().cleanWorks();
						return false;
					}
					// Reached only when the update succeeded; if restart returns, processing goes
					// on with true.
					Main.restart();
				}
			}
		}
		return true;
	}
}
