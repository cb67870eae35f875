package com.cyderia.draw;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Text area with a PrintStream that appends everything printed to it, so System.out and
 * System.err can be shown in a window.
 */
public class PrintStreamTextArea extends JTextArea
{
	private static final long serialVersionUID = 1L;

	protected PrintStream printStream;

	/**
	 * Called with (80, 10): 80 columns wide and 10 rows high.
	 */
	public PrintStreamTextArea(int columns, int rows)
	{
		super(rows, columns);
		setEditable(false);
		printStream = new PrintStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
				appendLater(String.valueOf((char) b));
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
				appendLater(new String(b, off, len));
			}
		}, true);
	}

	/**
	 * One stream serves every caller; text printed from any thread is appended on the event
	 * thread and the view follows the end of the text.
	 */
	public PrintStream getPrintStream()
	{
		return printStream;
	}

	protected void appendLater(final String text)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				append(text);
				setCaretPosition(getDocument().getLength());
			}
		});
	}
}
