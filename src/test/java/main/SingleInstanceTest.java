/*
 * Starts the client twice as separate JVMs running support.SingleInstance with this test's
 * classpath. The second start must make the first exit with status 0, while the second stays alive
 * and listens on SocketServerDali.PUERTO in its turn.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;

import support.Gui;
import support.SingleInstance;

/**
 * A second client makes the running one close (ManageClientDali on port 50001) and carries on.
 */
public class SingleInstanceTest {

	private static Process client() throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SingleInstance.class.getName()).inheritIO().start();
	}

	private static void awaitListening() {
		// Up to 100 tries, 200 ms apart (about 20 s); the first connection that succeeds returns
		// at once.
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("127.0.0.1", SocketServerDali.PUERTO)) {
				return;
			} catch (Exception notYet) {
				Gui.sleep(200);
			}
		}
		throw new AssertionError("nobody listens on " + SocketServerDali.PUERTO);
	}

	@Test
	public void secondClientClosesTheFirstAndCarriesOn() throws Exception {
		Process first = client();
		Process second = null;
		try {
			awaitListening();
			second = client();
			assertTrue(first.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
			assertEquals(0, first.exitValue());
			assertTrue(second.isAlive());
			// The port listens again, this time held by the second client.
			awaitListening();
		} finally {
			// Both processes are destroyed even when an assertion fails, so no client is left
			// holding the port.
			first.destroy();
			if (second != null) {
				second.destroy();
			}
		}
	}
}
