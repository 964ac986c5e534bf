/*
 * Shows a small always-on-top window in the bottom-right corner of the screen that follows the
 * progress of one task. createAndShowGUI builds a single shared instance on first use, makes it
 * visible and calls start. start puts the task's description in the label, registers the window as
 * the task's property-change listener and then calls execute on the task. Each "progress" event
 * moves the bar and rewrites the text area from the task's action pattern, and end disposes the
 * window and drops the task.
 */
package gui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import tasks.Task;

public class ProgressBarDialog extends JFrame implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance used by createAndShowGUI and getDialog; it is created once and kept, even
	 * after end() disposes the window.
	 */
	private static ProgressBarDialog dialog;
	private JProgressBar progressBar;
	private JTextArea taskOutput;
	private JLabel label1;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private Task task;

	public ProgressBarDialog() {
		initComponents();
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		label1 = new JLabel();
		progressBar = new JProgressBar(0, 100);
		jScrollPane1 = new JScrollPane();
		taskOutput  = new JTextArea();

		// The close button is ignored, so the window goes away only through end().
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setTitle("Sistema impresión Dalí");
		setIconImage(new ImageIcon(getClass().getResource("/images/iconoDali.png")).getImage());

		// The bar runs from 0 to 100 and paints its string, so a progress value of 42 fills it to
		// 42 percent and shows the text 42%.
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		jPanel1.setName("jPanel1"); // NOI18N

		label1.setName("jLabel1"); // NOI18N

		progressBar.setName("progressBar"); // NOI18N

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		taskOutput.setColumns(35);
		taskOutput.setRows(7);
		taskOutput.setName("taskOutput");
		taskOutput.setEditable(false);
		taskOutput.setMargin(new Insets(5, 5, 5, 5));

		jScrollPane1.setViewportView(taskOutput);


		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING, false)
								.add(GroupLayout.LEADING, jScrollPane1)
								.add(GroupLayout.LEADING, label1)
								.add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.add(label1)
						.add(18, 18, 18)
						.add(progressBar, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);


		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);


		// The size is set before the location so the corner position can be computed from it:
		// pack() replaces 440x310 with the layout's size, and the window sits in the bottom-right
		// corner.
		setSize(440, 310);
		pack();
		Dimension pantallaTamano = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, on a 1920x1080 screen a packed size of 430x260 puts the top-left corner at
		// 1490,820.
		this.setLocation(pantallaTamano.width - this.getWidth(), pantallaTamano.height - this.getHeight());

		setAlwaysOnTop(true);
		// The window never takes keyboard focus, so showing it does not pull input away from the
		// window the user is working in.
		setFocusable(false);
		setFocusableWindowState(false);
		toFront();
	}

	public void start(Task task) {
		label1.setText(task.getDescription());
		this.task = task;
		// The listener is added before execute() so that progress reported from the very start of
		// the task reaches this window.
		this.task.addPropertyChangeListener(this);
		this.task.execute();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			progressBar.setValue(progress);
			// Clearing first keeps a single entry in the area, the latest formatted action, rather
			// than a log of every step.
			taskOutput.setText("");
			if(task != null) {
				// getAction() is the format pattern and getProgress() its argument; a pattern of
				// "Sending %d%%" with progress 42 would show "Sending 42%".
				taskOutput.append(String.format(task.getAction(),task.getProgress()));
			}
		}
	}

	public static void createAndShowGUI(Task task) {
		// Built lazily; later calls reuse the same window and only hand it the new task.
		if(dialog==null) {
			dialog = new ProgressBarDialog();
		}
		dialog.setVisible(true);
		dialog.start(task);
	} 

	public static ProgressBarDialog getDialog() {
		return dialog;
	}

	public Task getTask() {
		return this.task;
	}

	public void end() {
		this.dispose();
		// Once the task is cleared, any progress events that still arrive move the bar but leave
		// the text area empty, because propertyChange skips the text when task is null.
		this.task = null;
	}

}
