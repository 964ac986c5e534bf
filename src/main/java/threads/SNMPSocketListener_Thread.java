package threads;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import main.ServerCommunicator;
import main.Util;

import org.apache.log4j.Logger;

import printer.Printer;
import printer.PrintersManager;

/**
 * Relays SNMP requests from the local driver to the real printer and sends the reply back. The
 * loopback address the driver sends from identifies the printer's port.
 */
public class SNMPSocketListener_Thread extends Thread {

	private static final Logger logger = Logger.getLogger(SNMPSocketListener_Thread.class);
	
	/**
	 * Driver in escucha receives messages SNMP through this port
	 */
	private static final int portUDP = 161;

	@Override
	public void run(){
		// Creamos un buffer de 1024 bytes para almacenar datos temporalmente
		// en los buffers de recepción y de salida de cada socket
		byte[] b = new byte[1024];
		
		//Instance of datagramsocket in listening mode
		DatagramSocket socketDriver = null;
		//Socket UDP para reenviar la petición
		DatagramSocket socketPrinter = null;
		try {
			// 0. Preparaciones para conectarnos usando el protocolo UDP
			socketDriver = new DatagramSocket(portUDP);
			
			logger.info("[Thread SNMP] Waiting for connections");
			// 1. Establecemos una comunicación simple, de servidor a cliente
			while (true) {
				DatagramPacket datagramReceivedFromDriver = new DatagramPacket(b, b.length); 
				// la clase DatagramPacket recibe estos parámetros para
				// recibir datagramas
				// (array de datos, tamaño del array); no lleva dirección ni
				// número de puerto porque todavía no se sabe, vendrá en el
				// mensaje que envíe el cliente
				
				// 2. Procedemos a recibir el datagrama que envíe el cliente
				// con nuestro host y puertoUDP en especial
				     
				socketDriver.receive(datagramReceivedFromDriver);   // esto es como un accept() en TCP, nuestro programa se detendrá aquí hasta recibir un datagrama
				// Una vez que llega el datagrama, estas siguientes lineas obtienen la dirección y puerto del cliente que se conectó
				InetAddress dir = datagramReceivedFromDriver.getAddress();
				logger.info("[Thread SNMP] Connection received from " + dir.getHostAddress());
				
				//Verify the ip is local to get the port
				if(dir.getHostAddress().startsWith("127")){
					//get the port from the local ip
					int port = Util.getInstance().transformIpToPort(dir.getHostAddress());
					// A port below 9100 is treated as a failed mapping.
					if(port >= 9100){
						//get the printer with the port
						Printer printer = PrintersManager.getInstance().getInstalledPrinter(port);
						if(sendMessage(printer)){
							
							InetAddress ip;
							if(printer.getAddress() == null){
								logger.info("[Thread SNMP] Connecting to server to get the real IP");
								String ipString = ServerCommunicator.getInstance().printerIP(printer.getCode());
								if(ipString == null || ipString.equals("")){
									logger.error("[Thread SNMP] Error getting IP from printer " + printer.getName());
									// Skips this request, so the driver gets no reply.
									continue;
								}
								ip = InetAddress.getByName(ipString.trim());
							}else{
								ip = InetAddress.getByName(printer.getAddress());
								//FIXME get de UDP port from the server
							}
							
							logger.debug(new StringBuilder(
									"[Thread SNMP] Connecting to printer ").append(
									printer.getName()).append(" - ").append(
									ip.toString()));
							//Crea el socket UDP de la impresora con el puerto 2061
							socketPrinter = new DatagramSocket(2061);
							// A printer that does not answer ends the relay on a timeout, and
							// checkThreads starts it again.
							socketPrinter.setSoTimeout(5000);
							//Prepara el paquete con los datos que envió el driver hacia la impresora
							DatagramPacket datagramSend = new DatagramPacket(
									datagramReceivedFromDriver.getData(),
									datagramReceivedFromDriver.getLength(),
									ip,
									portUDP);
							//Send it
							socketPrinter.send(datagramSend);
							
							logger.debug("[Thread SNMP]    Data sent from driver to printer");
							//Prepara el nuevo paquete que envió la impresora
							DatagramPacket datagramReceivedFromPrinter = new DatagramPacket(
									b, b.length);
							
							//Recíbela
							socketPrinter.receive(datagramReceivedFromPrinter);
							//Cierra el socket de la impresora
							socketPrinter.close();
							
							logger.debug("[Thread SNMP]    Printer response received");
							//Prepara el paquete para el driver
							datagramSend = new DatagramPacket(datagramReceivedFromPrinter
									.getData(), datagramReceivedFromPrinter.getLength(), datagramReceivedFromDriver
									.getAddress(), datagramReceivedFromDriver.getPort());
							//Envíalo
							socketDriver.send(datagramSend);
							
							logger.debug("[Thread SNMP]    Data sent from printer to driver ");
						}else{
							logger.error("[Thread SNMP] Not found printer which port is or configuration avoid snmp communications" + port);
							//TODO this message should displayed in the main GUI windows
						}
					}else{
						logger.error("[Thread SNMP] Error extracting port from IP. Port: " + port);
					}
				}else{
					logger.error("[Thread SNMP] IP is not a local address");
				}
			}

		} catch (Exception e) {
			logger.error("[Thread SNMP] Exception ",e);
		} finally {
			try {
				if(socketDriver != null && !socketDriver.isClosed()) {
					socketDriver.close();
				}
				if(socketPrinter != null && !socketPrinter.isClosed()) {
					socketPrinter.close();
				}
			} catch(Exception e) {}
		}
	}
	
	protected boolean sendMessage(Printer printer){
		// Relays only when a printer is installed on that port and its flag is exactly "SI"
		// (case-sensitive).
		return printer != null && "SI".equals(printer.getClienteRedirigeSnmp());
	}

}
