/*
 * Keys the menu entries that GuiManager maps to their labels, enabled flags and actions.
 */
package gui;

public enum MenuOption {

	LOGIN, LOGOUT, RESTART, CHECK_PRINTERS, INSTALL_PRINTERS, UNINSTALL_PRINTERS, ALL_PRINTERS, ABOUT, WORK_LIST, EXIT, DEFAULT_PRINTER, UNISTALL

}
