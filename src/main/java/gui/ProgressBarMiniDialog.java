/*
 * Compact, borderless variant of the task progress window, placed in the bottom-right corner of
 * the screen and kept above other windows. createAndShowGUI creates one shared instance on first
 * use, shows it and passes the task to start. start sets the label from the task's description,
 * listens for the task's property changes and calls execute. Each "progress" event updates the bar
 * and replaces the text with the task's action pattern filled in with its progress; end disposes
 * the window and clears the task.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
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

public class ProgressBarMiniDialog extends JFrame implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Single shared instance behind createAndShowGUI and getDialog; end() disposes the window but
	 * leaves this reference set, so the next call reuses it.
	 */
	private static ProgressBarMiniDialog dialog;
	private JProgressBar progressBar;
	private JTextArea taskOutput;
	private JLabel label1;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private Task task;

	public ProgressBarMiniDialog() {
		initComponents();
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		label1 = new JLabel();
		progressBar = new JProgressBar(0, 100);
		jScrollPane1 = new JScrollPane();
		taskOutput  = new JTextArea();

		// Closing is left to end(); the window also has no title bar once it is undecorated below.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setTitle("Sistema impresión Dalí");
		setIconImage(new ImageIcon(getClass().getResource("/images/iconoDali.png")).getImage());
		// Without decorations there is no title bar or frame edge, so the compound line-and-bevel
		// border on the panel gives the window a visible outline.
		setUndecorated(true);

		jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY), BorderFactory.createRaisedBevelBorder()));
		
		ImageIcon icon = new ImageIcon(getClass().getResource("/images/iconoDali.png"));
		// The application icon is scaled to 18x18 so it fits on the same line as the description
		// text.
		label1.setIcon(new ImageIcon(icon.getImage().getScaledInstance(18, 18, Image.SCALE_FAST)));
		
		progressBar.setValue(0);
		// A 0 to 100 range with the string painted, so a progress of 75 shows three quarters
		// filled and the text 75%.
		progressBar.setStringPainted(true);

		jPanel1.setName("jPanel1"); // NOI18N

		label1.setName("jLabel1"); // NOI18N

		progressBar.setName("progressBar"); // NOI18N

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		// Smaller text area than in the full dialog; the layout below still fixes the scroll pane
		// at 50 pixels high.
		taskOutput.setColumns(30);
		taskOutput.setRows(4);
		taskOutput.setName("taskOutput");
		taskOutput.setEditable(false);
		taskOutput.setMargin(new Insets(4, 4, 4, 4));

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
		// Fixed 5-pixel gaps and a 17-pixel bar keep the panel short.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
						.add(5, 5, 5)
						.add(label1)
						.add(5, 5, 5)
						.add(progressBar, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						.add(6, 6, 6))
				);


		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				);
		// No gap follows the panel, so the frame's height is exactly the panel's preferred height.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);


		// Bottom-right corner of the screen, computed from the packed size.
		setSize(440, 150);
		pack();
		Dimension pantallaTamano = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, on a 1366x768 screen a packed size of 420x130 puts the top-left corner at
		// 946,638.
		this.setLocation(pantallaTamano.width - this.getWidth(), pantallaTamano.height - this.getHeight());

		setAlwaysOnTop(true);
		// The window cannot take keyboard focus, so it appears without interrupting typing in
		// another window.
		setFocusable(false);
		setFocusableWindowState(false);
		toFront();
	}

	public void start(Task task) {
		label1.setText(task.getDescription());
		this.task = task;
		// Registering before execute() means no early progress event is missed.
		this.task.addPropertyChangeListener(this);
		this.task.execute();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			progressBar.setValue(progress);
			// The text is cleared on each event, so the area shows only the latest action.
			taskOutput.setText("");
			if(task != null) {
				// The action string is used as a format pattern with the current progress as its
				// argument.
				taskOutput.append(String.format(task.getAction(),task.getProgress()));
			}
		}
	}

	public static void createAndShowGUI(Task task) {
		// Lazy creation on the first call; the same window is shown again for each later task.
		if(dialog==null) {
			dialog = new ProgressBarMiniDialog();
		}
		dialog.setVisible(true);
		dialog.start(task);
	} 

	public static ProgressBarMiniDialog getDialog() {
		return dialog;
	}

	public Task getTask() {
		return this.task;
	}

	public void end() {
		this.dispose();
		// With task null, later progress events still move the bar but no longer write text.
		this.task = null;
	}

}
