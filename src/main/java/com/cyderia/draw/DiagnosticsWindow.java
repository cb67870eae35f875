package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * class DiagnosticsWindow, this window provides a frame to display text from the System.out and
 * System.err.
 * There is also a facility to save all the text to a file.
 * 
 */
public final class DiagnosticsWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	public static DiagnosticsWindow instance;

	public PrintStreamTextArea textArea;

	protected JPanel toolsPanel;

	protected JScrollPane scrollPanel;

	protected JButton save;
	
	public Container myPanel = getContentPane();

	protected PrintStream oerr, oout;
	
	public static void cleanUp() {
		if (instance != null) {
			instance.finalize();
		}
	}
	
	public static DiagnosticsWindow getInstance() {
		if (instance == null) {
			instance = new DiagnosticsWindow();
		}
		return instance;
	}
	/**
	 * Singleton window that captures System.out and System.err into its text area until cleanUp.
	 */
	private DiagnosticsWindow() {
		super("JDraw Diagnostics Display");
		myPanel.setLayout(new BorderLayout());
		setSize(500, 200);
		
		// We don't want this window to close so we ignore with a null function.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		save = new JButton("Save");
		save.setToolTipText("Save Diagnostics file");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		textArea = new PrintStreamTextArea(80, 10);
		scrollPanel = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		toolsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		toolsPanel.add(save);
		myPanel.add(scrollPanel, BorderLayout.CENTER);
		myPanel.add(toolsPanel, BorderLayout.SOUTH);

		// Save the current System.out and System.err
		oerr = System.err;
		oout = System.out;
		// These lines set up the redirection of the std error and std out , o and out are captured;
		// This is returned as a PrintStream type and is used to parse the output. 
		System.setErr(getPrintStream());
		System.setOut(getPrintStream());
		
		
	}
	/**
	 * Reached through cleanUp or by the garbage collector. It hides the window, restores the saved
	 * streams and clears the text.
	 */
	protected void finalize() {
		// We must be closing down, so hide us
		setVisible(false);
		try {
			// Now ensure that we have finalized the parent as well
			super.finalize();
		} catch (Throwable t) {
			// This runs before the streams are restored, so the message lands in the text area.
			System.out.println(t.getMessage());
		}
		// Reset the std out and std error streams to their original states
		System.setErr(oerr);
		System.setOut(oout);
		// Clear out the text from the TextArea
		textArea.setText("");
		dispose();
	}
	/**
	 * Get Stream.
	 * 
	 * Return the printstream associated with the textArea
	 * 
	 * @return the PrintStream
	 * 
	 * @see PrintStreamTextArea#getPrintStream()
	 */
	public PrintStream getPrintStream() {
		return textArea.getPrintStream();
	}
	/**
	 * Get Save Location.
	 * 
	 * Display a {@link FileDialog} and then return the File object (absolute path name and filename)
	 * 
	 * @see FileDialog
	 * @return the File object representing the absolute path name, or null if no file was chosen
	 */
	public File getSaveLocation() {
		// Request a file to save diagnostics results to.
		FileDialog fd = new FileDialog(this, ResourceManager.getInstance().getString("SavediagnosticsFile"), FileDialog.SAVE);
		String exts = "text (*.txt);";
		// The filter compares the extension after the last dot with the exts text, so ".txt"
		// passes and ".log" does not.
		fd.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (dir.isDirectory()) {
					return true;
				}
				int ndx = name.lastIndexOf('.');
				// Names with no dot, or whose only dot is the first character, are rejected.
				if (ndx < 1) {
					return false;
				}
				String ext = name.substring(ndx);
				return exts.contains(ext);

			}
		});
		// Pre-fills the name box with "*.txt" as a hint.
		fd.setFile("*.txt");
		fd.setVisible(true);
		String fileName = null;
		if (fd.getFile() != null) {
			fileName = fd.getDirectory() + fd.getFile();
			// Add the extension if not there
			if (!fileName.toLowerCase().endsWith(".txt")) {
				fileName = fileName + ".txt";
			}
			System.out.println(fileName);
		}
		// Null when the dialog was cancelled.
		return fileName == null ? null : new File(fileName);
	}

	/**
	 * Save to file.
	 * 
	 * Collect all the environment details and save to the file location that is selected by the user.
	 * 
	 * 
	 * @see #getSaveLocation()
	 */
	public void save() {
		// A cancelled dialog ends here with a message and nothing written.
		File saveFile = getSaveLocation();
		if ( saveFile == null){
			JOptionPane.showMessageDialog(this, ResourceManager.getInstance().getErrorString("Nofilenamegiven"));
			return;
		}
		try {

			FileOutputStream foutStream = new FileOutputStream(saveFile);
			PrintWriter out = new PrintWriter( foutStream );
			// Print out the header details
			Calendar cal = Calendar.getInstance();
			String dateFormat = cal.getTime().toString();
			out.println("Acme Board Diagnostics file");
			out.println("------------------------------");
			out.println();
			out.println("File Created on: "+ dateFormat);
			out.println("CVS version Information:");
			out.println(" $Name:  $");
			out.println();
			out.println("------------ Application Running Environment ------------");
			Properties props = System.getProperties();
			for (Enumeration<?> en = props.propertyNames();en.hasMoreElements();) {
				String element = (String) en.nextElement();
				out.println( element + "=" + props.get(element));
			}
			out.println("");
			out.println("--------------- System.out and System.err ---------------");
			out.println();
			// The body is everything captured from System.out and System.err since the window was
			// created.
			out.println(textArea.getText());
			// PrintWriter does not throw on write errors, so the IOException branch only covers
			// closing the file stream.
			out.close();
			foutStream.close();
			System.out.println("File saved.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, ResourceManager.getInstance().getErrorString("ERROR:Cannotsavetothislocation"));
		} 
		catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, ResourceManager.getInstance().getErrorString("ERROR:Unabletowritetofile"));
		}
	}
}
