/*
 * getInstance creates the factory on its first call and returns that object afterwards, and its
 * constructor builds the one Guava EventBus that getEventBus hands to every caller.
 */
package util.eventbus;

import com.google.common.eventbus.EventBus;

/**
 * Singleton que almacena la instancia del bus global
 */
public class EventBusFactory {
	private static EventBusFactory instance = null;
	private EventBus eventBus;
	
	public static final EventBusFactory getInstance() {
		if (instance == null)
			instance = new EventBusFactory();
		return instance;
	}
	
	private EventBusFactory() {
		eventBus = new EventBus();
	}

	public EventBus getEventBus() {
		return eventBus;
	}
}
