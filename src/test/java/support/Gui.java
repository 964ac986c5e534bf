package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's windows as a user would, from a thread of the test.
 */
public final class Gui {

	private Gui() {
	}

	/** Waits up to 20 s for a showing window of the type that the test has not answered yet. */
	public static <T extends Window> T await(Class<T> type, java.util.function.Predicate<T> which) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing() && which.test(type.cast(window))) {
					return type.cast(window);
				}
			}
			sleep(100);
		}
		StringBuilder showing = new StringBuilder();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				showing.append(' ').append(window.getClass().getSimpleName());
				if (pane(window) != null) {
					showing.append('(').append(pane(window).getMessage()).append(')');
				}
			}
		}
		throw new AssertionError("No window " + type.getSimpleName() + " showed up; showing:" + showing);
	}

	/** The program's frame of the type, shown or hidden in the tray. */
	public static <T extends java.awt.Frame> T frame(Class<T> type) {
		for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
			if (type.isInstance(frame)) {
				return type.cast(frame);
			}
		}
		throw new AssertionError("No frame " + type.getSimpleName());
	}

	public static <T extends Window> T await(Class<T> type) {
		return await(type, w -> true);
	}

	/** Waits for the window and answers it on the event thread, then waits until it is gone. */
	public static <T extends Window> void answer(Class<T> type, Consumer<T> answer) {
		T window = await(type);
		onEdt(() -> answer.accept(window));
		long end = System.currentTimeMillis() + 10000;
		while (window.isShowing() && System.currentTimeMillis() < end) {
			sleep(50);
		}
	}

	/** The message pane showing the text, answered with its button of the given index. */
	public static String answerPane(String text, int button) {
		Window window = await(Window.class, w -> pane(w) != null && String.valueOf(pane(w).getMessage()).contains(text));
		JOptionPane pane = pane(window);
		String message = String.valueOf(pane.getMessage());
		onEdt(() -> buttons(pane)[button].doClick());
		return message;
	}

	public static JOptionPane pane(Container root) {
		return find(root, JOptionPane.class, null);
	}

	/** The buttons a user presses, not the arrows of combo boxes. */
	public static AbstractButton[] buttons(Container root) {
		java.util.List<AbstractButton> found = new java.util.ArrayList<>();
		collect(root, AbstractButton.class, found);
		found.removeIf(b -> b.getParent() instanceof javax.swing.JComboBox);
		return found.toArray(new AbstractButton[0]);
	}

	/** The texts of the window's components of the type, such as its check boxes. */
	public static <B extends AbstractButton> java.util.List<String> texts(Container root, Class<B> type) {
		java.util.List<B> found = new java.util.ArrayList<>();
		collect(root, type, found);
		java.util.List<String> texts = new java.util.ArrayList<>();
		found.forEach(b -> texts.add(b.getText()));
		return texts;
	}

	/** The first component of the type, and of the name when one is given. */
	public static <C extends Component> C find(Container root, Class<C> type, String name) {
		java.util.List<C> found = new java.util.ArrayList<>();
		collect(root, type, found);
		for (C c : found) {
			if (name == null || name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	/** The texts of the window's labels, one after another. */
	public static String texts(Container root) {
		java.util.List<javax.swing.JLabel> labels = new java.util.ArrayList<>();
		collect(root, javax.swing.JLabel.class, labels);
		StringBuilder texts = new StringBuilder();
		labels.forEach(l -> texts.append(l.getText()).append('\n'));
		return texts.toString();
	}

	/** The entry of the window's menu bar, in a menu or submenu of it. */
	public static javax.swing.JMenuItem menuItem(javax.swing.JFrame window, String text) {
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
			for (Component c : window.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) {
					return (javax.swing.JMenuItem) c;
				}
			}
		}
		throw new AssertionError("No menu entry " + text);
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : buttons(root)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("No button " + text);
	}

	public static <C extends Component> void collect(Container root, Class<C> type, java.util.List<C> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}

	public static void onEdt(Runnable action) {
		try {
			SwingUtilities.invokeAndWait(action);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the action on a thread of its own, as the program's tasks do. */
	public static Thread background(Runnable action) {
		Thread thread = new Thread(action);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
