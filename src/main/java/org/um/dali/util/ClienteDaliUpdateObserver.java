/*
 * Listens on an event bus for update events. After an update, it creates an empty "updated" file
 * in the install folder, which AfterUpdateInitializer consumes on the next start; the
 * before-update handler does nothing.
 */
package org.um.dali.util;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import util.events.AfterUpdateEvent;
import util.events.BeforeUpdateEvent;

public class ClienteDaliUpdateObserver {
	
	private static Logger logger = Logger.getLogger(ClienteDaliUpdateObserver.class);
	
	@Subscribe
	public void beforeUpdateObserver(BeforeUpdateEvent event) {
	}
	
	@Subscribe
	public void afterUpdateObserver(AfterUpdateEvent event) {
		try {
			new File (OSUtil.getInstallPath() + "updated").createNewFile();
		} catch (IOException e) {
			logger.error("no se ha podido crear el token para actualización");
		}
	}

}
