package com.apple.eawt;

import java.awt.Image;
import java.awt.PopupMenu;

/**
 * Compile-only stand-in for macOS's own com.apple.eawt.Application, with just the members that
 * gui.tray.TrayDockMac calls. It is not packaged into ClienteDali.jar: on macOS the JDK supplies
 * the real class.
 */
public class Application {

	public void setDockIconImage(Image image) {
	}

	public void setDockMenu(PopupMenu menu) {
	}
}
