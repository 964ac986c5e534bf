/*
 * Three message severities, each holding a Swing option-pane icon key returned by getIcon.
 */
package gui.tray;

public enum MessageLevel {
	INFO("OptionPane.informationIcon"),
	WARNING("OptionPane.warningIcon"),
	ERROR("OptionPane.errorIcon");
	
	private String icon;
	MessageLevel(String icon) {
		this.icon = icon;
	}
	
	public String getIcon() {
		return this.icon;
	}
}
