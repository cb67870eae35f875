/*
 * Persists the registration and demo strings as single UTF records in two hidden files in the
 * user's home directory, .draw and .tbdemo, and opens the registration dialog. Each value is
 * passed through the inherited encode both when written and when read back. Every read and write
 * swallows its errors instead of reporting them.
 */
package com.cyderia.draw;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores the registration and demo information in the user's home directory
 * and displays the registration dialog.
 */

public class LinRegistrationManager extends RegistrationManager {
    
	protected String readDemoInfo() {
		String demo = "";
		try {
			BufferedInputStream inFile = new BufferedInputStream(new FileInputStream(
								getDir()+".tbdemo"));
			DataInputStream in = new DataInputStream(inFile);
			demo = in.readUTF();
			inFile.close();
		} catch (Exception e) {}
		// A missing or unreadable file leaves demo empty, so the caller gets encode applied to an
		// empty string rather than an exception.
		return encode(demo);
	}
    
	protected String readRegInfo() {
		String reg = "";
		try {
			BufferedInputStream inFile = new BufferedInputStream(new FileInputStream(
								getDir()+".draw"));
			DataInputStream in = new DataInputStream(inFile);
			reg = in.readUTF();
			inFile.close();
		} catch (Exception e) {}
		return encode(reg);
	}
    
	protected void remDemInfo() {
		File tempFile = new File(getDir()+".tbdemo");
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}
    
	public void showRegDlg() {
		new LinRegistrationDialog(this).setVisible(true);
	}

	protected void initComponents() {}

	protected void writeDemoInfo(String info) {
		try {
			BufferedOutputStream outFile = new BufferedOutputStream(
				new FileOutputStream(
					getDir()+".tbdemo"));
			DataOutputStream out = new DataOutputStream(outFile);
			out.writeUTF(encode(info));
			out.flush();
			outFile.close();
			// make the demo file read-only
			try {
				// Removes write permission for all users from the demo file with chmod a-w.
				Process child = Runtime.getRuntime().exec(new String[] 
						{ "chmod", "a-w", getDir()+".tbdemo" });
				InputStream inst = child.getInputStream();

				int c = 0;

				// The child's output is drained before waitFor so that a full output pipe cannot
				// block the child.
				while ((c = inst.read()) != -1) {
					System.out.print((char) c);
				}
				inst.close();
				// the lines above just flush the message output from the command
				try {
					child.waitFor();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// exitValue is valid only once the process has ended, which the preceding waitFor
				// ensures unless it was interrupted.
				System.out.println(new StringBuilder("child exited with ").
							append(child.exitValue()).toString());
			} catch (Exception e) {
			}
		} catch (IOException e) {}
	}

	protected void writeRegInfo(String info) {
		try {
			BufferedOutputStream outFile = new BufferedOutputStream(
				new FileOutputStream(
					getDir()+".draw"));
			DataOutputStream out = new DataOutputStream(outFile);
			out.writeUTF(encode(info));
			out.flush();
			outFile.close();
		} catch (IOException e) {}
	}

	protected String getDir() {
		// Ends with the separator so callers can append a bare file name, e.g. a home of /h gives
		// /h/.draw.
		return System.getProperty("user.home")+File.separatorChar;
	}
}
