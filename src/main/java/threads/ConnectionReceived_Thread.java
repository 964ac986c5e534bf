/*
 * Saves one incoming print job from an accepted socket and hands it on for processing. It copies
 * every byte from the socket into a new temporary ".prn" file in the works directory, stopping
 * with an error if the job grows past the size limit. It then fetches the current document details
 * for the printer through OSUtil and posts a NewWorkEvent on the event bus carrying the file path,
 * the printer and those details. Any failure is logged and shown to the user through UserMessages.
 * The streams and the socket are always closed at the end.
 */
package threads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;

import main.UserMessages;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import printer.Printer;

import util.eventbus.EventBusFactory;
import util.events.NewWorkEvent;

/**
 * Class that is in charge of capture the current work and send an event to a listener in order to process it
 *
 */
public class ConnectionReceived_Thread extends Thread{

	private static final Logger logger = Logger.getLogger(ConnectionReceived_Thread.class); 
	
	
	/**
	 * Size limit in megabytes. It is turned into bytes with long arithmetic: 400 * 1024 * 1024 =
	 * 419,430,400 bytes.
	 */
	private static final int maxMb = 400;
	
	private Socket socketConexion;
	
	private Printer printer;
	
	public ConnectionReceived_Thread(Socket socketConexion, Printer printer){
		this.socketConexion=socketConexion;
		this.printer=printer;
	}

	protected void checkWork() {
	}
  
	@Override
	public void run(){
		
		UserMessages.connectionReceived(printer.getName());
		String path = OSUtil.getWorksPath();
		FileOutputStream fos=null;
		InputStream is=null;
		StringBuilder prefix = new StringBuilder("[Port ").append(printer.getPort()).append("] ");
		try{
			// createTempFile picks a unique name, so two jobs arriving at the same time for the
			// same printer get separate files.
			File work = File.createTempFile("dali", ".prn", new File(path));
			fos=new FileOutputStream(work);
			is=socketConexion.getInputStream();
			logger.info(prefix + "Starting reading from TCP");
			long maxBytes = maxMb * 1024L * 1024L;
			long total = 0;
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				total += n;
				// The check runs before the write, so a chunk that crosses the limit is never
				// written. The partial file is then removed, or scheduled for deletion at exit if
				// removing it fails now.
				if (total > maxBytes) {
					fos.close();
					// Setting fos to null keeps the finally block from closing the stream a second
					// time.
					fos = null;
					if (!work.delete()) {
						work.deleteOnExit();
					}
					throw new IOException("Work exceeds the maximum size of " + maxMb + " MB");
				}
				fos.write(buffer, 0, n);
			}
			logger.info(prefix + "Reading ended from TCP");
			
			Map<String, Object> details = OSUtil.retrieveCurrentDocumentDetails(printer);
			if(logger.isDebugEnabled()){
				logger.debug("respuesta recibida: "+details);
			}
			
			// Posted only after the socket has reached end of stream, so listeners receive a
			// complete job.
			EventBusFactory.getInstance().getEventBus().post(new NewWorkEvent(work.getAbsolutePath(), printer, details));
			
		}catch(Exception e){ 
			logger.error(prefix + "Exception reading work.", e);
			UserMessages.errorReadingWork(e.getMessage());
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					logger.error(prefix + "Error closing Out streaming.", e);
				}
			}
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error(prefix + "Error closing In streaming.", e);
				}
			}
			if(socketConexion.isConnected()) {
				try {
					socketConexion.close();
				} catch (IOException e) {
					logger.error(prefix + "Error closing socket conection.", e);
				}
			}
			// Drops the reference, so this finished thread does not keep the socket.
			socketConexion = null;
			
		}
		
	}
	
}
