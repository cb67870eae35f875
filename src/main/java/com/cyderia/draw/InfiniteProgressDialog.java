package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Modeless "busy" window with an endless progress bar, for open, save and export. doWork only
 * shows it and returns at once, because some callers go on working on the event thread; the
 * caller hides it with setVisible(false) when the job is over.
 */
public class InfiniteProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public InfiniteProgressDialog(JFrame owner) {
		super(owner, false);
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(progressBar, BorderLayout.CENTER);
		setContentPane(panel);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(new Dimension(300, 80));
		setLocationRelativeTo(owner);
	}

	public void doWork() {
		setVisible(true);
	}
}
