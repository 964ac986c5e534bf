package main;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * This class access the physical layer to communicate with other applications 
 * Esta clase accede a la capa física, la comunicación con otras aplicaciones
 */

public class SocketServerDali
{
	public static final Logger logger = Logger.getLogger(Main.class);
	
    //Atributos
    ServerSocket mySocket = null;
    Socket cliente = null;
    OutputStream datos = null;
    boolean ocupado = false;
    boolean cerrar = false;
	/**
	 * One-byte protocol shared with SocketClientDali: 1 asks to close, 2 acknowledges it, 0
	 * rejects anything else.
	 */
	public static int CIERRA = 1;
	public static int OK = 2;
	public static int NOK = 0;

    
    public static final int PUERTO = 50001;
    
    //Constructor
    
    /**
     * Empty constructor
     * Constructor vacio
     */
    public SocketServerDali ()
    {
    	this(PUERTO);
    }
    
    public SocketServerDali (int puerto)
    {
        // Backlog 0 lets the JVM choose its default. getByName(null) binds to the loopback address
        // only.
        try
        {
        	//ACCEPT FROM LOCAL HOST ONLY!!!
        	mySocket = new ServerSocket (puerto, 0, InetAddress.getByName(null));
			setOcupado(false);
        }
        catch(Exception e)
        {
            logger.error("Error al abrir el socket: " + e.getMessage());
			// ocupado marks that the port could not be bound, for example when another process
			// already holds it.
			setOcupado(true);
       }
    }
    
    /**
     * Blocks for exactly one connection and reads one byte. CIERRA is answered with OK and sets
     * cerrar. Any other byte is answered with NOK and clears cerrar. The connection stays open
     * until cerrar() is called. Errors are only logged, and cerrar keeps its previous value.
     */
    public void accept()
    {
    		try {
	            cliente = mySocket.accept();
				int lectura = cliente.getInputStream().read();
				if (lectura == CIERRA) {
					logger.info("Cerrar recibido, cerramos hilos y matamos el cliente dali");
					cliente.getOutputStream().write(OK);
					cliente.getOutputStream().flush();
					setCerrar(true);
				} else {
					logger.info("Mensaje recibido ignorado");
					cliente.getOutputStream().write(NOK);
					cliente.getOutputStream().flush();
					setCerrar(false);
				}
			 } catch(Exception e) {
				 logger.error("Ha ocurrido un error al aceptar conexiones entrantes: " + e.getMessage()); 
	        }
    }

    
    /**
     * Closes only the accepted connection. The listening socket stays open for the next accept().
     */
    public void cerrar()
    {
    		try {
				cliente.close();
			} catch (IOException e) {
				logger.error("Error al cerrar el socket del cliente: " + e.getMessage());
			}
    }
    
    
    
    /**
     * Gets the socket
     * Obtiene el socket
     * @return ServerSocket mySocket
     */
    public ServerSocket getMySocket() {
        return mySocket;
    }

    /**
     * Sets the socket
     * Asigna en valor un socket
     * @param mySocket
     */
    public void setMySocket(ServerSocket mySocket) {
        this.mySocket = mySocket;
    }
    
    /**
     * Gets client
     * Obtiene el cliente
     * @return Socket cliente
     */
    public Socket getCliente()
    {
        return cliente;
    }
    
    /**
     * Sets the client (socket)
     * Asigna el cliente (socket)
     * @param cliente
     */
    public void setCliente(Socket cliente)
    {
        this.cliente = cliente;
    }
    
    /**
     * Obtiene los datos
     * @return datos
     */
    public OutputStream getDatos()
    {
        return datos;
    }
    
    /**
     * Asigna los datos
     * @param datos
     */
    
    public void setDatos(OutputStream datos)
    {
        this.datos = datos;
    }
    
    /**
     * Verifica si está ocupado
     * @return ocupado, true o false
     */
    public boolean isOcupado() {
        return ocupado;
    }

    /**
     * Asigna un valor a ocupado
     * @param ocupado
     */
    public void setOcupado(boolean ocupado) {
        this.ocupado = ocupado;
    }

	public boolean isCerrar() {
		return cerrar;
	}

	public void setCerrar(boolean cerrar) {
		this.cerrar = cerrar;
	}
    
    
}
