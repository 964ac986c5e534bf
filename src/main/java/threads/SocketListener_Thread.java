/*
 * Listens for print jobs for one printer. It binds a server socket to the printer's port on the
 * printer's local address and accepts connections forever. Each accepted connection is handed to
 * its own ConnectionReceived_Thread, so a slow job never blocks the next accept. Calling close()
 * from another thread closes the server socket, which makes accept throw and ends run().
 */
package threads;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;

import org.apache.log4j.Logger;

import printer.Printer;

public class SocketListener_Thread extends Thread{

	private static final Logger logger = Logger.getLogger(SocketListener_Thread.class); 
	
	private Printer printer;
	
	/**
	 * Socket to listen to incoming connection
	 */
	private ServerSocket listen;
	/**
	 * Socket for handling current connection processing
	 */
	private Socket client;

	public SocketListener_Thread(Printer printer){
		this.printer = printer;
	}

	public int getPort() {
		return printer.getPort();
	}
	
	public Printer getPrinter(){
		return printer;
	}
	
	/**
	 * An IOException while closing is ignored, because the only aim here is to stop the listener.
	 */
	public void close(){
		try{
			if (listen != null) {
				listen.close();
			}
		}catch (IOException e){
		}
	}
	
	@Override
	public void run(){
		listen = null;
		try{
			//Listen using a factory so I can set a specific binding address
			ServerSocketFactory ssf =
			    ServerSocketFactory.getDefault( );
			
			// A backlog of 0 lets ServerSocket use its default queue length. Binding to the
			// printer's local address limits listening to that one interface.
			listen = ssf.createServerSocket(printer.getPort(), 0, InetAddress.getByName(printer.getLocalAddress()));
			
			StringBuilder threadInfo = new StringBuilder("[Thread ").append(printer.getCode());
			StringBuilder printerInfo = new StringBuilder().append(printer.getPort());
			printerInfo.append(" (").append(printer.getName()).append(")");
			
			
			logger.info(new StringBuilder(threadInfo).append("] Waiting for connections at ").append(printer.getLocalAddress())
					.append(":").append(printerInfo));
			
			//Server is listening forever
			while(true){
				// The client field is overwritten on each accept. Each handler thread keeps its
				// own socket reference.
				client = listen.accept();
				logger.info(new StringBuilder(threadInfo).append("] Connection received at ").append(printerInfo));
				ConnectionReceived_Thread connectionReceived= new ConnectionReceived_Thread(client, printer);
				connectionReceived.start();
			}
			
		 }catch(Exception e){ 
			 // This is reached both on startup errors, such as the port already being in use, and
			 // when close() breaks the accept. In either case the message is logged and the thread
			 // ends. ThreadManager.checkThreads can then start a new listener for the same
			 // printer.
			 StringBuilder error = new StringBuilder("[Thread ");
			 error.append(printer.getCode()).append("] Exception in socket ").append(printer.getPort()).append(". ");
		     try{
		    	 logger.error(error.append(e.getMessage()));
				 if (listen != null) listen.close();
			 } catch(Exception e1){
				 logger.error(error, e1);
				 return;
			 }
		 }
		 
	}
}
