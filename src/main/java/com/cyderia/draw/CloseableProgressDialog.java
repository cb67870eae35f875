package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal progress window for long jobs (printing, workbook export, update). doWork starts the
 * worker thread and shows the dialog; the worker closes it with vape() or dispose() when it is
 * done. The user may also close the window, which only hides it: the job carries on.
 */
public class CloseableProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JLabel textLabel = new JLabel(" ");

	public CloseableProgressDialog(JFrame owner) {
		super(owner, true);
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(textLabel, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		setContentPane(panel);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(new Dimension(300, 100));
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows a line of progress text, e.g. "page 2 of 5". May be called from the worker thread.
	 */
	public void setText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textLabel.setText(text);
			}
		});
	}

	/**
	 * Starts the worker and shows the dialog; being modal, this returns once the dialog is
	 * closed.
	 */
	public void doWork(Thread worker) {
		worker.start();
		setVisible(true);
	}

	/**
	 * Closes the dialog from the worker thread.
	 */
	public void vape() {
		dispose();
	}

	/**
	 * The dispose is passed to the event thread. A worker that ends before doWork has shown the
	 * dialog thus still closes it: the queued dispose runs once the modal dialog is up.
	 */
	public void dispose() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CloseableProgressDialog.super.dispose();
			}
		});
	}
}
