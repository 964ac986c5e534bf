/*
 * An AWT MenuItem that also holds one value of type T, set at construction or later through
 * setData.
 */
package gui.tray;

import java.awt.HeadlessException;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionListener;

public class MenuItemDali<T> extends MenuItem {

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T datos) {
		this.data = datos;
	}
	
	public MenuItemDali() throws HeadlessException {
		super();
	}

	public MenuItemDali(String label, MenuShortcut s) throws HeadlessException {
		super(label, s);
	}

	public MenuItemDali(String label) throws HeadlessException {
		super(label);
	}

	/**
	 * Stores the value and registers the listener after the label constructor runs, which can
	 * throw HeadlessException in a headless environment.
	 */
	public MenuItemDali(String label, T datos, ActionListener aListener) {
		this(label);
		this.data = datos;
		addActionListener(aListener);
	}

	private static final long serialVersionUID = 4213918976496995868L;

}
