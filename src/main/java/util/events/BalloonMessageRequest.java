/*
 * Carries a message and MessageLevel passed unchanged to MessageRequest; it differs from
 * ActionMessageRequest only by class, which subscribers can match on.
 */
package util.events;

import gui.tray.MessageLevel;

// ============================================================================
// Mensajes del ballon
// ============================================================================
public class BalloonMessageRequest extends MessageRequest {
	public BalloonMessageRequest(String message, MessageLevel level) {
		super(message, level);
	}
}
