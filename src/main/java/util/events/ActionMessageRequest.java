/*
 * Carries a message text and a MessageLevel, both passed unchanged to MessageRequest; its own
 * class lets bus subscribers select it by type.
 */
package util.events;

import gui.tray.MessageLevel;

// ============================================================================
// Mensajes del item de menú
// ============================================================================
public class ActionMessageRequest extends MessageRequest {

	public ActionMessageRequest(String message, MessageLevel level) {
		super(message, level);
	}
}
