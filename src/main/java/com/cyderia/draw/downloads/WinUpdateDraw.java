/*
 * Works as a standalone updater. It first runs the external killer program from the fixed install
 * path and waits for it. A worker thread then deletes draw.jar, copies the unpacked updatePatch
 * folder from the temp directory into the install path, and starts draw.exe. When no patch folder
 * exists, it reports that Draw is up to date and just relaunches it. Every path ends in
 * System.exit(0).
 */
package com.cyderia.draw.downloads;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class WinUpdateDraw extends Frame {

	private static final long serialVersionUID = 1L;
	private static String property = "java.io.tmpdir";
	/**
	 * Derived from java.io.tmpdir with "Draw" appended.
	 */
	public static String tempDir = System.getProperty(property)+"Draw";
	private static String drawPath = "C:\\Program Files\\CydeRia\\Draw\\";
	public final File srcDraw = new File(tempDir+File.separator+"updatePatch");
	static boolean flag = false;
	static DownloadUtility util = new DownloadUtility();
	
	static {
		// The look and feel is set in a static block so it is in place before any dialog appears.
		try {
			UIManager
					.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString()+"laf");
			e.printStackTrace();
		}
	}
	
	public static void jdrawkiller() {
		try {
			 Process p = Runtime.getRuntime().exec(new String[] {drawPath+"jdrawkiller.exe"});
			 // The update does not start until the killer process has exited.
			 p.waitFor();
			 flag=true;
		} catch (IOException e1) {
			System.out.println("Problem while killing Draw");
			e1.printStackTrace();
		}
		catch(InterruptedException e){
			e.printStackTrace();
			System.out.println(" problem in draw killer: "+drawPath+"jdrawkiller.exe");
		}
	}
	
	public static void main(String[] args) {
		 jdrawkiller();
		 WinUpdateDraw upDraw = new WinUpdateDraw();
		 upDraw.doUpdate();
		System.exit(0);
	}
	
	public WinUpdateDraw() {
		super("Draw");
		setSize(500, 500);
		setMinimumSize(getMinimumSize());
		setLocation(150, 150);
	}
	
	private void doUpdate(){
			Frame fr = new Frame();
			fr.setLocation(50, 50);
			Thread download = new Thread() {
				public void run() {
					try {
							if (srcDraw.exists()) {
								System.out.println("src available: "+srcDraw.getAbsolutePath());
								File drawfile = new File(drawPath	+ "draw.jar");
								File dest = new File(drawPath);

								boolean success=false;
								// A missing draw.jar counts as success, and the copy runs either
								// way.
								if(drawfile.exists()){
								success=drawfile.delete();
								}
								else{
									System.out.println("draw.jar doesn't exists:"+srcDraw);success=true;
								}
								
								// Uses copyDirectory, so .zip and .txt files in the patch are not
								// copied.
								util.copyDirectory(srcDraw, dest);
								// launchDraw waits for draw.exe to exit, so the updater stays
								// alive until Draw closes.
								launchDraw();
								System.exit(0);
							} else
							{
								JOptionPane.showMessageDialog(null, "Draw is up-to-date");
								launchDraw();
								System.exit(0);
							}
						
						 System.exit(0);
					} catch (Exception e) {
						System.out.println("Error creating the FileInfo panel: "
								+ e);
						e.printStackTrace();
						System.exit(0);
					}

				};
			};
			download.start();
			try {
				download.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(0);
		
	}

	protected void launchDraw() {
		try {
			 Process p = Runtime.getRuntime().exec(new String[] {drawPath+"draw.exe"});
			 p.waitFor();
			 flag=true;
		} catch (IOException e1) {
			System.out.println("Problem while launching Draw");
			e1.printStackTrace();
		}
		catch(InterruptedException e){
			e.printStackTrace();
			System.out.println(" Problem while launching Draw: "+drawPath+"draw.exe");
		}
		
	}
}
