/*
 * Sends a one-byte shutdown request to a SocketServerDali on loopback port 50001 by default, and
 * reports whether it answered with the OK byte.
 */
package main;

import java.net.Socket;

import org.apache.log4j.Logger;

public class SocketClientDali {

	public static int PUERTO = SocketServerDali.PUERTO;
	
public static final Logger logger = Logger.getLogger(Main.class);

	public Socket socket ;
	
	public static int CIERRA = SocketServerDali.CIERRA;
	public static int OK = SocketServerDali.OK;
	public static int NOK = SocketServerDali.NOK;
		
	public SocketClientDali ()
	{
		 this(PUERTO);
	}
	
	public SocketClientDali (int puerto)
	{
		try
		{
			// On failure, socket stays null, and mandarCerrar then fails inside its try and
			// returns false.
			socket = new Socket ("127.0.0.1",puerto);
		}
		catch (Exception ex)
		{
			logger.info("Error inesperado a mandar un comando de apagado a un ClienteDali: " + ex.getMessage());
		}
	}
	
	public boolean mandarCerrar()
	{
		try
		{
			socket.getOutputStream().write(CIERRA);
			socket.getOutputStream().flush();	
			// Blocks until the single reply byte arrives; -1 at end of stream or NOK both give
			// false.
			int respuesta = socket.getInputStream().read();
			if (respuesta != OK) {
				return false;
			}
			
		} catch (Exception ex){
			logger.error("Error al mandar un mensaje a un cliente dali:" + ex.getMessage());
			return false;
		}

		return true;
		
	}
	
	public void cerrar()
	{
		try {
			socket.close();
		} catch (Exception ex)
		{
			logger.error("Error al cerrar el socket de CLIENTE");
		}
	}

	
	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	
	
	
}
