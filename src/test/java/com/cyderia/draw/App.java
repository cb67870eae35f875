package com.cyderia.draw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once per test run the way Draw does, runs code on the event
 * thread, and answers the windows and dialogs that a job opens.
 */
public final class App
{
	public interface Job<T> { T run() throws Exception; }
	public interface Step { void run() throws Exception; }

	private App() {}

	/** Starts the program as Draw.main does (once) and returns its main form. */
	public static synchronized MainForm start() throws Exception
	{
		if (!DrawDomain.getInstance().getApplicationRunning()) {
			Draw.main(new String[0]);
			for (int i = 0; i < 200 && !edt(() -> DrawDomain.getInstance().getApplicationRunning()); i++)
				Thread.sleep(50);
			// The default on-screen keyboard is not installed here, and the text editor starts the
			// keyboard as it opens; "true" is a keyboard program that starts, so no notice stops it.
			edt(() -> DrawDomain.getInstance().setVirtualKeyboardPath("true"));
		}
		return edt(() -> ResourceManager.getInstance().getMainForm());
	}

	public static DrawDomain domain()
	{
		return DrawDomain.getInstance();
	}

	/** Runs the job on the event thread and gives back its result, or throws what it threw. */
	public static <T> T edt(Job<T> job) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		Runnable r = () -> {
			try {
				result.set(job.run());
			} catch (Exception e) {
				failure.set(e);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	public static void edt(Step step) throws Exception
	{
		edt(() -> { step.run(); return null; });
	}

	/** Lets the event queue drain after a job that posts more work. */
	public static void settle() throws Exception
	{
		for (int i = 0; i < 5; i++) {
			Thread.sleep(60);
			edt(() -> null);
		}
	}

	/**
	 * Waits in the background for a showing window that matches, then hands it to the action on
	 * the event thread; for the modal dialogs a job opens and waits on.
	 */
	public static Thread when(Predicate<Window> match, Consumer<Window> action)
	{
		Thread t = new Thread(() -> {
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && match.test(w)) {
						try {
							Thread.sleep(100);
							SwingUtilities.invokeAndWait(() -> action.accept(w));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Answers the next file chooser with the file, or cancels it when file is null. */
	public static Thread chooseFile(File file)
	{
		return when(w -> find(w, JFileChooser.class) != null, w -> {
			JFileChooser fc = find(w, JFileChooser.class);
			if (file == null) {
				fc.cancelSelection();
			} else {
				fc.setSelectedFile(file);
				fc.approveSelection();
			}
		});
	}

	/** Answers the next option pane with the value (JOptionPane.YES_OPTION, OK_OPTION ...). */
	public static Thread answerOption(Object value)
	{
		return when(w -> w instanceof JDialog && find(w, JOptionPane.class) != null, w -> {
			find(w, JOptionPane.class).setValue(value);
			w.dispose();
		});
	}

	/**
	 * Drags the real mouse with the button from (x0,y0) to (x1,y1), in the component's coordinates,
	 * through a point every 4 pixels, as a hand's drag arrives. Equal ends give a click.
	 */
	public static void robotDrag(Component c, int button, int x0, int y0, int x1, int y1) throws Exception
	{
		robotDrag(c, button, x0, y0, x1, y1, 5);
	}

	/** The same, with the milliseconds between the points: a slower hand. */
	public static void robotDrag(Component c, int button, int x0, int y0, int x1, int y1, int delay) throws Exception
	{
		Point o = edt(() -> c.getLocationOnScreen());
		Robot robot = new Robot();
		robot.setAutoDelay(delay);
		robot.mouseMove(o.x + x0, o.y + y0);
		robot.mousePress(button);
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 4;
		for (int i = 1; i <= steps; i++)
			robot.mouseMove(o.x + x0 + (x1 - x0) * i / steps, o.y + y0 + (y1 - y0) * i / steps);
		robot.mouseRelease(button);
		robot.waitForIdle();
		settle();
	}

	/** The first showing component of the type, in any window. */
	public static <T extends Component> T showing(Class<T> type)
	{
		for (Window w : Window.getWindows()) {
			T found = find(w, type, Component::isShowing);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first component of the type inside the container, depth first. */
	public static <T> T find(Component c, Class<T> type)
	{
		return find(c, type, t -> true);
	}

	/** The first component of the type that matches, inside the container, depth first. */
	public static <T> T find(Component c, Class<T> type, Predicate<T> match)
	{
		if (type.isInstance(c) && match.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, match);
				if (found != null)
					return found;
			}
		return null;
	}
}
