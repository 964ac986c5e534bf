/*
 * Pairs a message for the user with its MessageLevel; both are set once in the constructor and
 * exposed only through getters.
 */
package util.events;

import gui.tray.MessageLevel;

// ============================================================================
// Mensajes para el usuario
// ============================================================================
public class MessageRequest {

	private String message;
	private MessageLevel level;

	public MessageRequest(String message, MessageLevel level) {
		this.message = message;
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public MessageLevel getLevel() {
		return level;
	}
}
