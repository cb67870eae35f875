/*
 * Asks, in a modal dialog, whether a captured image becomes the page background or an object, and
 * whether it goes on the current page or a new one. The constructor shows the dialog, so it
 * returns only after a choice has been made. Callers then read isBackground, isCanceled and
 * capturenOnCurrentPage. In freehand mode the background choice is hidden and the object button is
 * relabeled OK. Unlike the other dialogs here, setVisible updates only the full screen toolbar and
 * does not call DrawDomain.menuActivated.
 */
package com.cyderia.draw;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DlgSetCapturedAs extends JDialog 
{

	private static final long serialVersionUID = 1L;

	protected transient ResourceManager resMan = ResourceManager.getInstance();
	
	protected JButton backgroundBtn;
	
	protected JButton objectBtn;
	
	protected JButton cancelBtn;
	
	protected JRadioButton cPageRadioBtn;
	
	protected JRadioButton newPageRadioBtn;
	
	protected DrawDomain domain = DrawDomain.getInstance();
	
	/*
	 * Apply imported image to the current page,
	 * or create a new page for the added image.
	 */
	protected boolean applyTocurrentPage = false;
	
	/**
	 * Defaults to false, so a cancelled dialog still reports the object choice. Callers should
	 * check isCanceled first.
	 */
	public boolean isBackground = false;
	
	/**
	 * Set by the Cancel button and by closing the dialog from the title bar.
	 */
	protected boolean isCanceled = false;
	
	/**
	 * True until a choice button copies the radio state here. It reflects the current-page button,
	 * not the new-page button.
	 */
	protected boolean capturenOnCurrentPage = true;
	
	private boolean isFreehand  = false;
	
	public DlgSetCapturedAs(Frame fr, boolean freehand)
	{
		super(fr, true);
		// isFreehand has to be set before initComponents, which reads it to pick the button labels
		// and whether the background button is added.
		isFreehand = freehand;
		initComponents();
		
		this.setTitle(resMan.getString("saveasitem"));
		
		pack();
		setLocationRelativeTo(fr);
		setVisible(true);
		
	}

	protected void initComponents()
	{
		resMan = ResourceManager.getInstance();
		setContentPane(Box.createVerticalBox());
		
		JPanel panel = new JPanel(new GridLayout(2, 1));
		
		backgroundBtn = new JButton(resMan.getString("backimport"));
		
		objectBtn = new JButton(resMan.getString("object"));
		
		// We just want an OK button for Freehand.
		if(this.isFreehand)
			objectBtn.setText(resMan.getString("OK"));
		

		JPanel optionPanel = new JPanel(new GridLayout(1, 2));
		optionPanel.setBorder(BorderFactory.createTitledBorder(resMan.getString("addimageto")));
		
		// The content pane is replaced again here, before anything is added, so the option panel
		// and button row go into this second box.
		setContentPane(Box.createVerticalBox());
		
		cPageRadioBtn = new JRadioButton(resMan.getString("cpage"));
		cPageRadioBtn.setSelected(true);
		cPageRadioBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The two radio buttons share no ButtonGroup, so each listener clears the other by
				// hand.
				newPageRadioBtn.setSelected(false);
			}
		});
		
		optionPanel.add(cPageRadioBtn);
		
		newPageRadioBtn = new JRadioButton(resMan.getString("newpage"));
		newPageRadioBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cPageRadioBtn.setSelected(false);
			}
		});
		
		optionPanel.add(newPageRadioBtn);
		
		this.getContentPane().add(optionPanel);
		
		// Process background button
		backgroundBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The page choice is read only when a button is pressed, so earlier clicks on the
				// radios have no effect until then.
				capturenOnCurrentPage = cPageRadioBtn.isSelected();
				isBackground = true;
				exit();
			}
		});
		
		// Process object button
		objectBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				capturenOnCurrentPage = cPageRadioBtn.isSelected();
				isBackground = false;
				exit();
			}
		});
		
		// Process Cancel button
		cancelBtn = new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				isCanceled = true;
				exit();
			}
		});
		addWindowListener(new WindowAdapter() {
			// Closing from the title bar marks the dialog cancelled. The default close operation
			// then hides the dialog, and that hide passes through the setVisible override.
			public void windowClosing(WindowEvent e) { isCanceled = true; }
		});
		
		JPanel btnPanel = new JPanel();
		
		// In freehand mode the background button is never added, so only object (shown as OK) or
		// Cancel can close the dialog.
		if(!this.isFreehand)
			btnPanel.add(backgroundBtn);
		
		btnPanel.add(objectBtn);
		
		btnPanel.add(cancelBtn);
		
		getContentPane().add(panel);
		getContentPane().add(btnPanel);
		
	}

	protected void exit()
	{
		setVisible(false);
		
		dispose();
	}

	@Override
	public void setVisible(boolean b)
	{
		// The toolbar is updated only on a real visibility change while the application is in full
		// screen mode.
		if ((b != isVisible()) && domain.inFullScreen())
		{
			resMan.getFullScreen().getFullScreenToolBar().setShowingToolWindow(b);
		}
		super.setVisible(b);
	}
}
