/*
 * Fills the panel's whole area with a vertical gradient from white at the top to a light blue at
 * the bottom, the background of the dialogs.
 */
package gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Panel painted with a vertical gradient, the background of the client's dialogs.
 */
public class GradientPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Color TOP = Color.WHITE;
	private static final Color BOTTOM = new Color(184, 207, 229);

	@Override
	protected void paintComponent(Graphics g) {
		// Paints on a copy that is disposed afterwards, so the caller's Graphics keeps its
		// original paint.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, TOP, 0, getHeight(), BOTTOM));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
