package main;

import org.apache.log4j.Logger;

/**
 * Gestiona procesos servidor y cliente de SocketDali
 *
 */
public class ManageClientDali implements Runnable {
    
    public SocketServerDali server;
    public SocketClientDali client;
    /**
     * Logs under Main's logger category.
     */
    public static final Logger logger = Logger.getLogger(Main.class);
    public static final int SLEEP_TIME = 5000;
    
    public void run() {
        
        //comprobamos si no existe otro ClienteDali en ejecucion
        server = new SocketServerDali();
        // A busy port means another client is running. Close is requested every SLEEP_TIME ms (5
        // s), on a new connection each time, until it is accepted or the port is free. The port
        // is then polled, with a fresh server each time, until it is free. Interrupts are only
        // logged and the loops go on.
        if (server.isOcupado()) {
            //Si existe otro cliente ejecutándose comprobamos si continua
            //Mandamos cerrar el programa
            client = new SocketClientDali();
            while (!client.mandarCerrar()) {
                logger.error("No se ha podido cerrar el ClienteDali en ejecución, esperamos y volvemos a mandar");
                try {
                    Thread.sleep(SLEEP_TIME);
                }
                catch (InterruptedException e) {
                    logger.info("--");
                }
                server = new SocketServerDali();
                if (!server.isOcupado()) {
                    break;
                }
                client = new SocketClientDali();
            }
            client.cerrar();

            // se espera a que el otro cliente termine (bloquea el socket)
            while (server.isOcupado()) {
                try {
                    Thread.sleep(SLEEP_TIME);
                }
                catch (InterruptedException e) {
                    logger.info("--");
                }
                server = new SocketServerDali();
            }
        }
        //Quedamos a la escucha para recibir peticiones
        while (!server.isCerrar()) {
            server.accept();
        }
        
        Main.exit();
    }
}
