/*
 * Modal, fixed-size dialog that shows two resource messages and offers a download page, which it
 * opens through BrowserLauncher. A link-style button opens the page and leaves the dialog up, OK
 * opens the page and then closes, and Cancel just closes. The window's close button also goes
 * through setVisible(false). As in the other dialogs, setVisible is overridden to keep the full
 * screen toolbar and menu state in step with visibility.
 */
package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

public class DlgNoFlash extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private Font labelFont = new Font("Dialog",Font.PLAIN,14);
	
	private Font descFont = new Font("Dialog",Font.BOLD,13);
	
	/**
	 * Text shown on the link-style button; the address actually opened is downLoadURL.
	 */
	private String descText = "http://www.adobe.com/downloads";
	
	private String downLoadURL = "http://www.adobe.com/shockwave/download/download.cgi?P1_Prod_Version=ShockwaveFlash";

	
	public DlgNoFlash(Frame parent) {
		super(parent, true);
		initComponents();
		// Fixed size, so pack alone decides the dialog's dimensions.
		setResizable(false);
		pack();
		setLocationRelativeTo(parent);
	}

	private void initComponents() { 
	    
			setDefaultCloseOperation(DlgNoFlash.DISPOSE_ON_CLOSE);
			// The close button disposes without calling setVisible(false), so the menu state is reset here.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) { setVisible(false); }
			});
			final JLabel errLbl = new JLabel
			(ResourceManager.getInstance().getString("noflash"));
			errLbl.setFont(labelFont);
			final JPanel errPanel = new JPanel();
			errPanel.add(errLbl);
			
			final JLabel errLbl2 = new JLabel
			(ResourceManager.getInstance().getString("qtinstruct"));
			errLbl2.setFont(labelFont);
			final JPanel errPanel2 = new JPanel();
			errPanel2.add(errLbl2);
			
			final JButton descBtn = new JButton();
			descBtn.setText(descText);
			descBtn.setFont(descFont);
			descBtn.setForeground(Color.blue);
			final JPanel descPanel = new JPanel();
			descPanel.add(descBtn);
			descBtn.setBorderPainted(false);
			descBtn.setFocusPainted(false);
			// Swaps in the basic UI delegate, so the look and feel's own button styling is not
			// applied to this link-style button.
			descBtn.setUI(new BasicButtonUI());
			// Opens the page but keeps the dialog open; a failure to launch is only printed.
			descBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try{
						BrowserLauncher.openURL(downLoadURL);
					}
					catch(IOException ioe){
						ioe.printStackTrace();
					}
				}
			});
	
			JButton okBtn = new JButton();
			okBtn.setText(ResourceManager.getInstance().getString("OK"));
			// Closes the dialog even if opening the browser fails, since the exception is caught
			// first.
			okBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					try{
						BrowserLauncher.openURL(downLoadURL);
					}
					catch(IOException ioe){
						ioe.printStackTrace();
					}
					setVisible(false);		
					dispose();
				}
			});
	
			
			JButton cancelBtn = new JButton();
			cancelBtn.setText(ResourceManager.getInstance().getString("Cancel"));
			cancelBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					setVisible(false);		
					dispose();
				}
			});
	
			final JPanel responsePanel = new JPanel();
			responsePanel.add(okBtn);
			responsePanel.add(cancelBtn);
			// Enter triggers OK, which opens the page and closes the dialog.
			getRootPane().setDefaultButton(okBtn);
			
			final Box labelsPanel = Box.createVerticalBox();
			labelsPanel.add(Box.createVerticalStrut(10));
			labelsPanel.add(errPanel);
			labelsPanel.add(Box.createVerticalStrut(10));
			labelsPanel.add(errPanel2);
			labelsPanel.add(Box.createVerticalStrut(10));
			labelsPanel.add(descPanel);
			labelsPanel.add(Box.createVerticalStrut(10));
			// Two struts in a row give a 20-pixel gap above the buttons.
			labelsPanel.add(Box.createVerticalStrut(10));
			labelsPanel.add(responsePanel);
			
			final Container c = getContentPane();
			c.setLayout(new BorderLayout());
			c.add(labelsPanel, BorderLayout.CENTER);
			// Fixed 30-pixel margins on the left and right of the content.
			c.add(Box.createHorizontalStrut(30), BorderLayout.EAST);
			c.add(Box.createHorizontalStrut(30), BorderLayout.WEST);  		
	}
	
	/**
	 * Keeps the full screen toolbar and the menu state in step with the dialog's visibility
	 */
	public void setVisible(boolean b) {
	   	// Acts only when visibility actually changes, so menuActivated is not called twice with
	   	// the same value.
	   	if (b != isVisible()) {
	   		if (DrawDomain.getInstance().inFullScreen()) {
	   			ResourceManager.getInstance().getFullScreen().
	   			getFullScreenToolBar().setShowingToolWindow(b);
	   		}
	   		DrawDomain.getInstance().menuActivated(b);
	   	}
	    super.setVisible(b);		
	}
}
