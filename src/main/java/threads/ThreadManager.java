/*
 * Keeps track of the listener threads: one TCP listener per printer port, plus an optional SNMP
 * relay thread. addThread starts a listener unless one already exists for that port. checkThreads
 * replaces any dead listener, and the dead SNMP thread, with a fresh one for the same printer.
 * removeThread and removeThreads stop listeners by closing their sockets, then interrupting them
 * and dropping them from the list. A Selector is opened when the instance is created and is only
 * exposed through getSelector.
 */
package threads;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

import printer.Printer;

public class ThreadManager {
	
	private static final Logger logger = Logger.getLogger(ThreadManager.class);
	
	/**
	 * Thread list listening connections to the printers
	 */
	private List<SocketListener_Thread> threads = new ArrayList<SocketListener_Thread>();
	
	private SNMPSocketListener_Thread snmpThread;
	
	private Selector selector;
	
	private static ThreadManager instance;
	
	public static ThreadManager getInstance(){
		if(instance == null){
			instance = new ThreadManager();
		}
		return instance;
	}
	
	/**
	 * If Selector.open fails, the error is only logged and getSelector returns null.
	 */
	protected ThreadManager(){
		try {
			selector = Selector.open();
		} catch (IOException e) {
			logger.error(e);
		}
	}
	
	public Selector getSelector(){
		return selector;
	}
	
	/**
	 * Returns false only when starting the thread throws. An existing listener on the same port
	 * also counts as success.
	 */
	public boolean addThread(Printer printer) {
		try {
			// One listener per printer: a printer installed at the first start already has it
			// when LaunchPrintersTask launches them all.
			for(SocketListener_Thread thread : threads){
				if(thread.getPort() == printer.getPort()){
					return true;
				}
			}
			//Setting up the thread to listen the printer
			SocketListener_Thread thread = new SocketListener_Thread(printer);
			thread.setName(printer.getName());
			thread.start();
			threads.add(thread);
			return true;
		} catch (Exception e) {
			logger.error("[ThreadManager] Exception starting the thread of the printer " + printer.getName(), e);
			return false;
		}
	}
	
	/**
	 * Counts only the TCP listeners; the SNMP thread is not included.
	 */
	public int aliveThreads(){
		int alive = 0;
		try {
			for(SocketListener_Thread thread : threads){
				if(thread.isAlive()){
					alive++;
				}
			}
		} catch (Exception e) {
			logger.error("[ThreadManager] Exception counting the tcp sockets threads ", e);
		}
		return alive;
	}
	
	public void checkThreads(){
		try {
			if(threads != null){
				for(ListIterator<SocketListener_Thread> it = threads.listIterator(); it.hasNext();){
					SocketListener_Thread thread = it.next();
					// The new thread reuses the dead thread's Printer. Replacing it through
					// ListIterator.set avoids the ConcurrentModificationException that changing
					// the list directly during iteration would raise.
					if(!thread.isAlive()){
						thread = new SocketListener_Thread(thread.getPrinter());
						thread.start();
						//Keep the restarted thread in the list so it can be counted and removed
						it.set(thread);
					}
				}
			}
			// The SNMP thread is restarted only if launchSNMP has run before, because until then
			// snmpThread is null.
			if(snmpThread != null && !snmpThread.isAlive()){
				snmpThread = new SNMPSocketListener_Thread();
				snmpThread.start();
			}
		} catch (Exception e) {
			logger.error("[ThreadManager] Exception checking the threads ", e);
		}
	}
	
	public void launchSNMP(){
		try {
			snmpThread = new SNMPSocketListener_Thread();
			snmpThread.start();
		} catch (Exception e) {
			logger.error("[ThreadManager] Exception running SNMP thread ", e);
		}
	}
	
	/**
	 * Returns true even when no listener uses the port. Removing inside the for-each is safe only
	 * because the method returns right away.
	 */
	public boolean removeThread(int port){
		try {
			for(SocketListener_Thread thread : threads){
				if(thread.getPort() == port){
					thread.close();
					if(thread.isAlive()){
						thread.interrupt();
					}
					threads.remove(thread);
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			logger.error("[ThreadManager] Exception interrumpting the thread with port " + port, e);
		}
		return false;
	}
	
	public void removeThreads(){
		try {
			for(SocketListener_Thread thread : threads){
				// As in removeThread, closing the socket is what ends a listener blocked in accept().
				thread.close();
				if(thread.isAlive()){
					thread.interrupt();
				}
			}
			threads.clear();
			// The snmpThread reference is kept, so a later checkThreads call will start the SNMP
			// thread again once it has died.
			if(snmpThread != null && snmpThread.isAlive()){
				snmpThread.interrupt();
			}
		} catch (Exception e) {
			logger.error("[ThreadManager] Exception interrumpting all the threads ", e);
		}
	}
	
}
