package support;

import main.Main;

/**
 * A client process reduced to its single-instance part, as Main.main starts it.
 */
public class SingleInstance {

	public static void main(String[] args) throws InterruptedException {
		Main.manageClientDali();
		Thread.sleep(60000);
	}
}
