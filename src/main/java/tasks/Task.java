package tasks;

import com.google.common.eventbus.EventBus;

import gui.tray.MessageLevel;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import util.eventbus.EventBusFactory;
import util.events.ActionMessageRequest;

/**
 * Common task. It is a SwingWorker, for async operations. Each task has a
 * description, a progress and a message explaining what is doing
 * 
 */
public abstract class Task extends SwingWorker<Boolean, Boolean> {

	/**
	 * log4j
	 */
	private static Logger logger = Logger.getLogger(Task.class);

	/**
	 * Clear the action
	 * 
	 * @return this task
	 */
	public Task clearAction() {
		if (action.length() > 0)
			action.delete(0, action.length());
		return this;
	}

	/**
	 * Adds an action, for example Dalí is checking for updates
	 * 
	 * @param message
	 *            the text to append
	 * @return this task
	 */
	public Task addAction(String message) {
		action.append(message);
		getEventBus().post(new ActionMessageRequest(message, MessageLevel.INFO));
		return this;
	}

	/**
	 * Adds a number, for example a percentage
	 * 
	 * @param i
	 *            the number to append, ignored if null
	 * @return this task
	 */
	public Task addAction(Integer i) {
		if (i != null) {
			addAction(i.toString());
		}
		return this;
	}

	/**
	 * Tells the action
	 */
	protected StringBuilder action = new StringBuilder();

	/**
	 * The event bus where action messages are posted
	 */
	protected EventBus eventBus = EventBusFactory.getInstance().getEventBus();

	/**
	 * Get the action
	 * 
	 * @return action
	 */
	public String getAction() {
		return action.toString();
	}

	/**
	 * Returns a description of the task, specially for informative window
	 * 
	 * @return information info
	 */
	public abstract String getDescription();

	@Override
	public abstract Boolean doInBackground();

	/**
	 * @return Returns the eventBus.
	 */
	public EventBus getEventBus() {
		return eventBus;
	}

	/**
	 * @param eventBus
	 *            The eventBus to set.
	 */
	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

}
