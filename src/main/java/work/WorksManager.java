/*
 * Tracks print jobs through three lists: queued locally and not yet released, released to the
 * server, and ended. Works enter the first list from new-work events, move to the released list
 * through releaseWork, and reach the ended list through endWork, which is called from a server
 * cancel or from a server status poll. The session token set by authentication events is sent with
 * every server call, and closing the session clears both the token and every list. Public mutators
 * are synchronized on the single instance, so one caller at a time changes the lists.
 */
package work;

import com.google.common.eventbus.Subscribe;

import gui.DialogsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import main.ServerCommunicator;
import main.UserMessages;

import messages.CancelMessage;
import messages.CancelOption;
import messages.CancelResponse;
import messages.Job;
import messages.JobStateMessage;
import messages.JobStateResponse;

import printer.Printer;
import printer.PrinterEvent;

import util.eventbus.EventBusFactory;
import util.events.CloseSessionEvent;
import util.events.NewWorkEvent;
import util.events.UserAuthenticationEvent;

public class WorksManager {

	private static WorksManager instance;

	/**
	 * Lazily creates the single instance on first call; creating it registers it on the shared
	 * event bus.
	 */
	public static WorksManager getInstance() {
		if (instance == null) {
			instance = new WorksManager();
		}
		return instance;
	}
	
	private List<Work> worksNotReleased = new ArrayList<>();
	private List<Work> worksReleased = new ArrayList<>();
	private List<Work> worksEnded = new ArrayList<>();
	
	private String token = "";
	private CancelOption[] cancelOptions;
	
	private WorksManager() {

		// Registering here lets the @Subscribe observers below receive authentication,
		// session-close and new-work events.
		EventBusFactory.getInstance().getEventBus().register(this);
	}
	
	public synchronized void addWork(String path, Printer printer) {
		
		worksNotReleased.add(new Work(path, printer));
	}

	public synchronized void addWork(String path, Printer printer, Map<String, Object> details) {
		
		worksNotReleased.add(new Work(path, printer, details));
	}
	
	/**
	 * Refreshes states from the server first, so the cancel check below sees current state.
	 * Returns true only when the server answers OK; a rejection that carries a message shows that
	 * message, and every other path shows the generic error with the work's state name.
	 */
	public synchronized boolean cancelWork(Work work) {
		
		refreshWorksState();
		if (work.getState().cancel()) {
		
			CancelResponse response = ServerCommunicator.getInstance().cancel(new CancelMessage(token, work.getJobId()));
			
			if (response != null) {
				if (response.code == CancelResponse.OK) {
					
					// A cancelled work is ended with no price and zero pages.
					endWork(work, WorkState.CANCEL, null, 0);
		
					UserMessages.cancelWorkMessage();
					
					return true;
				}
				else {
					if (response.message != null) {
						DialogsManager.error_noBalloon(response.message);
						return false;
					}
				}
			}
		}

		UserMessages.errorCancelWork(work.getState().toString());
		return false;
	}

	public synchronized void cleanEndedWorks() {
		
		worksEnded.clear();
	}
	
	/**
	 * Each removeFirstWork call shrinks the same list the iterator checks, so the loop runs until
	 * the not-released list is empty and deletes every queued file on the way.
	 */
	public synchronized void cleanWorks() {
		
		Iterator<Work> i = worksNotReleased.iterator();
		while(i.hasNext()) {
			removeFirstWork();
		}
		worksReleased.clear();
		worksEnded.clear();
	}
	
	public synchronized int countWorksEnded() {

		return worksEnded.size();
	}
	
	public synchronized int countWorksNotReleased() {

		return worksNotReleased.size();
	}

	public synchronized int countWorksReleased() {

		return worksReleased.size();
	}

	/**
	 * Counts released works that the last poll did not mark PENDING, such as works already
	 * printing.
	 */
	public synchronized int countWorksReleasedNotPending() {

		return (int) worksReleased.stream().filter(work -> work.getState() != WorkState.PENDING).count();
	}
	
	/**
	 * Returns true only when the work was not already ended, was in the released list and the
	 * target state is one of the four terminal states; price, pages and state are set only in that
	 * case.
	 */
	public synchronized boolean endWork(Work work, WorkState state, String price, int pages) {
		
		if (! worksEnded.add(work)) {
			return false;
		}
		
		if (! worksReleased.remove(work)) {
			return false;
		}

		if (state != WorkState.DONE && state != WorkState.ERROR && state != WorkState.CANCEL && state != WorkState.OFFLINE) {
			return false;
		}
		
		work.setState(state);
		work.setPrice(price);
		work.setPages(pages);

		return true;
	}
	
	public synchronized Work firstWork() {
		
		if (! worksNotReleased.isEmpty()) {
			return worksNotReleased.get(0);
		}
		return null;
	}
	
	public CancelOption[] getCancelOptions() {
		return cancelOptions;
	}

	/**
	 * Returns a fresh list, so callers can iterate it while the manager keeps changing its own
	 * lists.
	 */
	public synchronized List<Work> getEndedWorks() {
		
		List<Work> works = new ArrayList<>();
		for (Work work : worksEnded) {
			works.add(work);
		}
		return works;
	}

	public synchronized String[] getReleasedIDs() {
		
		String[] ids = new String[worksReleased.size()];
		for (int i = 0; i < worksReleased.size(); i++) {
			ids[i] = worksReleased.get(i).getJobId();
		}
		return ids;
	}
	
	public synchronized Work getReleasedWork(String id) {
		
		Iterator<Work> it = worksReleased.iterator();
		while (it.hasNext()) {
			Work work = it.next();
			if (work.getJobId().equals(id)) {
				return work;
			}
		}
		return null;
	}
	
	public synchronized List<Work> getReleasedWorks() {

		List<Work> works = new ArrayList<>();
		for (Work work : worksReleased) {
			works.add(work);
		}
		return works;
	}
	
	public synchronized String getToken() {
		
		if (token == null) {
			return "";
		}
		return token;
	}
	
	/**
	 * Returns null on success, the server's message when it rejects the request, or a fixed text
	 * when no response arrives. It is also called from inside cancelWork, which is allowed because
	 * synchronized locks are reentrant.
	 */
	public synchronized String refreshWorksState() {
		
		String[] worksID = getReleasedIDs();
		
		JobStateResponse response = ServerCommunicator.getInstance().getJobsState(new JobStateMessage(getToken(), worksID));
			
		if (response != null) {
			if (response.code == JobStateResponse.OK) {
				List<Job> jobs = response.jobs;
				
				for (Job job: jobs) {
					// Jobs whose code matches no released work are skipped.
					Work work = getReleasedWork(job.codigo);
					if (work != null) {
						EventBusFactory.getInstance().getEventBus().post(new PrinterEvent(work.getPrinter().getCode(), work.getPrinter().getName(), job.codEstadoImpresora, job.descEstadoImpresora));

						work.setPrinterState(job.descEstadoImpresora);
						work.setDescEstado(job.descEstado);
						// Keeps any name already set and takes the server name only when none
						// exists.
						if (work.getName() == null) {
							work.setName(job.nombre);
						}
						boolean showMessages = false;
						if (job.estado.equals("I")) {
							work.setState(WorkState.PRINTING);
							if (work.getShowData().isEmpty()) {
								work.setShowData(job.mensaje);
								showMessages = true;
							}
						}
						else if (job.estado.equals("P")) {
							work.setState(WorkState.PENDING);
							if (work.getShowData().isEmpty()) {
								work.setShowData(job.mensaje);
								showMessages = true;
							}
						}
						else if (job.estado.equals("T")) {
							showMessages = endWork(work, WorkState.DONE, job.coste, job.paginas);
						}
						else if (job.estado.equals("E")) {
							showMessages = endWork(work, WorkState.ERROR, job.coste, job.paginas);
						}
						else if (job.estado.equals("A")) {
							showMessages = endWork(work, WorkState.CANCEL, job.coste, job.paginas);
						}
						else if (job.estado.equals("O")) {
							showMessages = endWork(work, WorkState.OFFLINE, job.coste, job.paginas);
						}
						if (showMessages) {
							if (job.tipoAlerta != null) {
								// Only the first letter of the alert type matters, and any other
								// letter shows nothing. The dialog and the balloon are chosen
								// independently, so one job can show both.
								switch (job.tipoAlerta.charAt(0)) {
								case 'E':
									DialogsManager.error_noBalloon(job.mensaje);
									break;
								case 'W':
									DialogsManager.warning_noBalloon(job.mensaje);
									break;
								case 'I':
									DialogsManager.info_noBalloon(job.mensaje);
									break;
								}
							}
							if (job.tipoBalloon != null) {
								switch (job.tipoBalloon.charAt(0)) {
								case 'E':
									DialogsManager.error_balloon(job.mensaje);
									break;
								case 'W':
									DialogsManager.warning_balloon(job.mensaje);
									break;
								case 'I':
									DialogsManager.info_balloon(job.mensaje);
									break;
								}
							}
						}
					}
				}
				
				return null;
			}
			else {
				return response.message;
			}
		}
		else {
			return "Error en la comunicación con el servidor";
		}
	}
	
	/**
	 * Deletes the local spool file once the work is released. Any exception is swallowed, and when
	 * deletion throws, the path is left unchanged.
	 */
	public synchronized void releaseWork(Work work) {
		
		worksReleased.add(work);
		worksNotReleased.remove(work);
		
		// Borra el fichero de trabajo
		
		try {
			File fichero = new File(work.getPath());
			fichero.delete();
			work.setPath("");
		} catch (Exception ex) {
		}
	}

	public synchronized void removeFirstWork() {
		
		if (! worksNotReleased.isEmpty()) {
			Work work = worksNotReleased.remove(0);

			// Borra el fichero de trabajo
			
			try {
				File fichero = new File(work.getPath());
				fichero.delete();
			} catch (Exception ex) {
			}
		}
	}

	public synchronized int removeWorks(Printer printer) {
		
		int count = 0;
		Iterator<Work> it = worksNotReleased.iterator();
		while (it.hasNext()) {
			Work work = it.next();
			// Only works with a printer are matched, and every match is removed from the queue and
			// has its file deleted. The return value is how many were removed.
			if (work.getPrinter() != null && work.getPrinter().getCode() == printer.getCode()) {
				it.remove();
				count++;
				// Borra el fichero de trabajo
				
				try {
					File fichero = new File(work.getPath());
					fichero.delete();
				} catch (Exception ex) {
				}
			}
		}
		return count;
	}
	
	public synchronized void setCancelOptions(CancelOption[] options) {
		cancelOptions = options;
	}

	public synchronized void setToken(String token) {
		this.token = token;
	}

	@Subscribe
	public void userAuthenticationEventObserver(UserAuthenticationEvent event) {

		System.out.println("recibido evento autentificacion usuario: " + event);
		
		// Clears the token first, so an event without a token leaves an empty one rather than the
		// previous session's token.
		setToken("");
		event.getToken().ifPresent(token -> setToken(token));

		// After authentication, the oldest queued work is marked REGISTER.
		if (event.isAuthenticated()) {
		
			Work work = firstWork();
			if (work != null) {
				work.setState(WorkState.REGISTER);
			}
		}
	}

	@Subscribe
	public void closeSessionEventObserver(CloseSessionEvent event) {

		setToken("");
		cleanWorks();
	}
	
	@Subscribe
	public void newWorkEventObserver(NewWorkEvent event) {
		
		addWork(event.getPath(), event.getPrinter(), event.getDetails());
	}
}
