package main;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

/**
 * Class with several utility methods to work with HTTP connections.
 * 
 */
public class ConnectionUtils {
	/** Logger. */
	private static final Logger logger = Logger.getLogger(ConnectionUtils.class);

	/**
	 * Utility method to open a connection to a given URL. It manages
	 * redirections and logs every binded action.
	 * 
	 * @param url
	 * @return the opened connection
	 * @throws IOException
	 */
	public static HttpsURLConnection openConnection(URL url) throws IOException {
		// The cast requires an https URL. A plain http URL throws ClassCastException.
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		logger.info("Conexion abierta: " + conn.toString());
		// Control de redirecciones automáticas
		boolean redirect = false;
		// Asking for the status sends the request, so a connection returned without redirect is
		// already connected.
		int status = conn.getResponseCode();
		logger.info("Respuesta de conexion: " + status);
		if (status != HttpURLConnection.HTTP_OK) {
			if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM
					|| status == HttpURLConnection.HTTP_SEE_OTHER)
				redirect = true;
		}
		// Follows a single 301, 302 or 303 only. A missing Location header makes new URL throw
		// MalformedURLException. The redirected connection is returned before any request is made.
		if (redirect) {
			// Si se ha redirigido, obtener la nueva URL y abrir la conexión a ella.
			String newUrl = conn.getHeaderField("Location");
			logger.info("Redirigiendo a " + newUrl);
			conn = (HttpsURLConnection) new URL(newUrl).openConnection();
			logger.info("Conexion abierta: " + conn.toString());
		}
		return conn;
	}

	/**
	 * Utility method to open a new connection from a String representing a URL.
	 * 
	 * @param url
	 * @return the opened connection
	 * @throws IOException
	 */
	public static HttpsURLConnection openConnection(String url) throws IOException {
		// Throws MalformedURLException for an unparsable string.
		return ConnectionUtils.openConnection(new URL(url));
	}
}
