/*
 * Holds one menu entry's label, enabled flag and listener. A null listener is stored as an empty
 * Optional, so callers test for presence instead of checking for null.
 */
package gui;

import java.awt.event.ActionListener;
import java.util.Optional;

public class MenuOptionData {

	private String text;
	private boolean enabled;
	private Optional<ActionListener> listener;
	
	public MenuOptionData(String text, boolean enabled, ActionListener listener) {		
		this.text = text;
		this.enabled = enabled;
		this.listener = Optional.ofNullable(listener);
	}

	
	public String getText() {
		return text;
	}
		
	public boolean isEnabled() {
		return enabled;
	}

	public Optional<ActionListener> getListener() {
		return listener;
	}

	
	
	
}
