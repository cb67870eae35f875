package com.cyderia.draw;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread and then finished() on the event thread.
 * Subclasses override construct() and, when they need it, finished().
 */
public abstract class SwingWorker {

	/** The work done on the worker thread. */
	public abstract Object construct();

	/** Called on the event thread once construct() has returned. */
	public void finished() {
	}

	public void start() {
		new Thread() {
			public void run() {
				try {
					construct();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		}.start();
	}
}
