package tasks;

import gui.ProgressBarDialog;
import gui.ProgressBarMiniDialog;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class is in charge of the execution of all the available tasks
 */
public class TaskManager {

	/**
	 * TaskManager runs each task through a progress dialog created on the Swing event thread. The
	 * calling thread then blocks until the task finishes. None of the public methods may be called
	 * from the event thread, because invokeAndWait throws an Error there and the catch blocks only
	 * handle Exception.
	 */
	private static Logger logger = Logger.getLogger(TaskManager.class);
	
	protected TaskManager() {
    }
	
	private static TaskManager instance;
	
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static TaskManager getInstance(){
		if (instance == null) {
			instance=new TaskManager();
		}
		return instance;
	}
	
	/**
	 * Starting the authentication task
	 */
	public boolean authentication() {
		logger.debug("authentication() - starting ");
		boolean result = false;
		try {
			// invokeAndWait returns only after the dialog has been created, so getDialog() on the
			// next lines refers to the dialog for this task.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProgressBarMiniDialog.createAndShowGUI(new AuthenticationTask());
				}
			});
			// get() blocks until the task ends. If the task throws, the exception goes to the
			// catch block and result stays false.
			result = ProgressBarMiniDialog.getDialog().getTask().get();
			// Keeps the finished dialog on screen for one second before end() closes it.
			Thread.sleep(1000);
			ProgressBarMiniDialog.getDialog().end();
		} catch (Exception e) {
			logger.error("error authentication", e);
			// The dialog can be null if the failure happened before any dialog was created.
			if(ProgressBarMiniDialog.getDialog() != null) ProgressBarMiniDialog.getDialog().end();
		}
		logger.debug("authentication() - end ");
		return result;
	}
	
	/**
	 * Task to update printers and remove deleted or unaccessible printers
	 * @param justNewPrinters - flag that indicates if the task will reinstall/update printers and also removing deleted/unaccesible printers, or just installing new printers
	 */
	public void checkPrinters(final boolean justNewPrinters) {
		// Failures are logged; callers get no indication that the task failed.
		try{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProgressBarDialog.createAndShowGUI(new CheckPrintersTask(justNewPrinters));
				}
			});
			ProgressBarDialog.getDialog().getTask().get();
			Thread.sleep(1000);
			ProgressBarDialog.getDialog().end();
	    } catch (Exception e) {
	    	logger.error("checkPrinters()", e);
	    	if(ProgressBarDialog.getDialog() != null) ProgressBarDialog.getDialog().end();
	    }
	}
	
	/**
	 * Task to install printers and remove deleted or unaccessible printers
	 */
	public void checkPrinters() {
		checkPrinters(true);
	}
	
	/**
	 * Task to remove printers
	 */
	public void checkRevokedPrinters() {
		try{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProgressBarMiniDialog.createAndShowGUI(new CheckRevokedPrintersTask());
				}
			});
			ProgressBarMiniDialog.getDialog().getTask().get();
			Thread.sleep(1000);
			ProgressBarMiniDialog.getDialog().end();
	    } catch (Exception e) {
	    	if(ProgressBarMiniDialog.getDialog() != null) ProgressBarMiniDialog.getDialog().end();
	    }
	}
	
	/**
	 * Task to delete all printers
	 */
	public void deleteAllPrinters(){
		try{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProgressBarDialog.createAndShowGUI(new DeleteAllPrintersTask());
				}
			});
			ProgressBarDialog.getDialog().getTask().get();
			Thread.sleep(1000);
			ProgressBarDialog.getDialog().end();
	    } catch (Exception e) {
	    	if(ProgressBarDialog.getDialog() != null) ProgressBarDialog.getDialog().end();
	    }
	}
	
	/**
	 * Task that verifies if the drivers are installed or updated. If not, will be installed or updated
	 * 
	 */
	public boolean installOrUpdate(){
		boolean result = false;
		try{
			logger.debug("installOrUpdate() - starting");
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProgressBarMiniDialog.createAndShowGUI(new InstallOrUpdateTaskV3());
				}
			});
			result = ProgressBarMiniDialog.getDialog().getTask().get();
			Thread.sleep(1000);
			ProgressBarMiniDialog.getDialog().end();
		} catch (Exception e) {
			logger.error("installOrUpdate()", e);
			if(ProgressBarMiniDialog.getDialog() != null) ProgressBarMiniDialog.getDialog().end();
		}
		return result;
	}
	
	/**
	 * Task to launch the controllers of all the printers
	 */
	public boolean launchPrinters(){
		// Returns true once the task completes without throwing. The value the task itself returns
		// is ignored.
		try{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProgressBarMiniDialog.createAndShowGUI(new LaunchPrintersTask());
				}
			});
			ProgressBarMiniDialog.getDialog().getTask().get();
			Thread.sleep(1000);
			ProgressBarMiniDialog.getDialog().end();
			return true;
	    } catch (Exception e) {
	    	if(ProgressBarMiniDialog.getDialog() != null) ProgressBarMiniDialog.getDialog().end();
	    	return false;
	    }
	}
	
	/**
	 * Task to update the server with the printers status
	 */
	public void register(){
		try{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProgressBarMiniDialog.createAndShowGUI(new RegisterTask());
				}
			});
			ProgressBarMiniDialog.getDialog().getTask().get();
			Thread.sleep(1000);
			ProgressBarMiniDialog.getDialog().end();
	    } catch (Exception e) {
	    	if(ProgressBarMiniDialog.getDialog() != null) ProgressBarMiniDialog.getDialog().end();
	    }
	}

	//TODO devolver un bool
	public void removeDali(){
		try{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProgressBarDialog.createAndShowGUI(new RemoveDaliTask());
				}
			});
			ProgressBarDialog.getDialog().getTask().get();
			Thread.sleep(1000);
			ProgressBarDialog.getDialog().end();
	    } catch (Exception e) {
	    	if(ProgressBarDialog.getDialog() != null) ProgressBarDialog.getDialog().end();
	    }
	}

	/**
	 * Task to send a copy of all the documents printed
	 */
	public void send(){
		logger.debug("TaskManager - send()");
		try{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					logger.debug("starting sendTask");
					ProgressBarMiniDialog.createAndShowGUI(new SendTask());
					logger.debug("ending sendTask");
				}
			});
			ProgressBarMiniDialog.getDialog().getTask().get();
			Thread.sleep(1000);
			ProgressBarMiniDialog.getDialog().end();
	    } catch (Exception e) {
	    	logger.error("error al ejecutar send()", e);
	    	if(ProgressBarMiniDialog.getDialog() != null) ProgressBarMiniDialog.getDialog().end();
	    }
	}

}
