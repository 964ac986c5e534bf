/*
 * Runs at startup and looks for an "updated" token file in the install folder. When the token is
 * found, it recreates the autostart entry and the desktop link through OSUtil, then deletes the
 * token so this happens once per update.
 */
package org.um.dali.initializers;

import java.io.File;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import util.initialization.Initializer;

public class AfterUpdateInitializer implements Initializer {

	public static final Logger logger = Logger.getLogger(AfterUpdateInitializer.class);
	
	public void initialize() {
		logger.info("running initializer");
		
		File token = new File(OSUtil.getInstallPath() + "updated");
		if (token.exists()) {
			logger.debug("se ha reiniciado tras actualización");
			OSUtil.removeRunAtInit();
			OSUtil.setRunAtInit(OSUtil.getInstallPath());
			
			OSUtil.deleteDesktopLink();
			OSUtil.createDesktopLink();
			token.delete();
		}
		
	}

}
