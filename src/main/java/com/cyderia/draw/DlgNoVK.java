/*
 * Shows a modal notice that an on-screen keyboard program is missing, with localized text, a
 * link-styled button holding the project address from descText, and OK and Cancel buttons. The
 * link and OK buttons hand the address with "/#download" appended to the main form's runLink. OK
 * and Cancel then hide and dispose the dialog. The overridden setVisible passes each real
 * visibility change on to the full screen toolbar and to DrawDomain's menu state.
 */
package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

public class DlgNoVK extends JDialog
{

	private static final long serialVersionUID = 1L;

	private final Font labelFont = new Font("Dialog", Font.PLAIN, 14);
	
	private final Font descFont = new Font("Dialog", Font.BOLD, 13);
	
	/**
	 * This is the button's visible text. The address actually opened is this value with
	 * "/#download" appended.
	 */
	String descText = "http://keyboard-site.example/xvkbd";
	
	/**
	 * Package-private, so only classes in com.cyderia.draw can create this dialog.
	 */
	DlgNoVK(Frame parent)
	{
		// A modal dialog: the parent frame takes no input until it closes.
		super(parent, true);
		
		initComponents();
		setResizable(false);
		// Sizing has to follow initComponents, because pack measures the components already added.
		pack();
		setLocationRelativeTo(parent);
	}

	private void initComponents()
	{
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The close button disposes without calling setVisible(false), so the menu state is reset here.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { setVisible(false); }
		});

		JLabel errLbl = new JLabel(ResourceManager.getInstance().getString("vknothere")); 
		errLbl.setFont(labelFont);
		JPanel errPanel = new JPanel();
		errPanel.add(errLbl);
		
		JLabel errLbl2 = new JLabel(ResourceManager.getInstance().getString("vkinstruct")); 
		errLbl2.setFont(labelFont);
		JPanel errPanel2 = new JPanel();
		errPanel2.add(errLbl2);
		
		final JButton descBtn = new JButton();
		descBtn.setText(descText);
		descBtn.setFont(descFont);
		descBtn.setForeground(Color.blue);
		
		JPanel descPanel = new JPanel();
		descPanel.add(descBtn);
		// Dropping the border, the focus ring and the look-and-feel UI leaves only blue bold text,
		// so the button reads as a hyperlink.
		descBtn.setBorderPainted(false);
		descBtn.setFocusPainted(false);
		descBtn.setUI(new BasicButtonUI());
		
		descBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Opening the link goes through the main form, not a browser launcher directly, so
				// any failure handling belongs to runLink.
				ResourceManager.getInstance().getMainForm().runLink(descText + "/#download");
			}
		});
		
		JLabel errLbl3 = new JLabel(ResourceManager.getInstance().getString("vkpost")); 
		errLbl3.setFont(labelFont);
		JPanel errPanel3 = new JPanel();
		errPanel3.add(errLbl3);
		
		
		JButton okBtn = new JButton();
		okBtn.setText(ResourceManager.getInstance().getString("OK"));
		okBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// The link opens before the dialog is hidden, so the request is made even though
				// dispose follows right away.
				ResourceManager.getInstance().getMainForm().runLink(descText + "/#download");
				setVisible(false);
				dispose();
			}
		});
		
		JButton cancelBtn = new JButton();
		cancelBtn.setText(ResourceManager.getInstance().getString("Cancel"));
		cancelBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent evt)
			{
				setVisible(false);
				dispose();
			}
			
		});
		
		JPanel responsePanel = new JPanel();
		responsePanel.add(okBtn);
		responsePanel.add(cancelBtn);
		// OK is the default button, so Enter opens the download page and closes the dialog.
		this.getRootPane().setDefaultButton(okBtn);

		// Vertical stack with 10 pixel spacers: missing notice, instructions, link, closing text,
		// then the button row.
		Box labelsPanel = Box.createVerticalBox();
		labelsPanel.add(Box.createVerticalStrut(10));
		labelsPanel.add(errPanel);
		labelsPanel.add(Box.createVerticalStrut(10));
		labelsPanel.add(errPanel2);
		labelsPanel.add(Box.createVerticalStrut(10));
		labelsPanel.add(descPanel);
		labelsPanel.add(Box.createVerticalStrut(10));
		labelsPanel.add(errPanel3);
		labelsPanel.add(Box.createVerticalStrut(10));
		labelsPanel.add(responsePanel);
		
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(labelsPanel, BorderLayout.CENTER);
		c.add(Box.createHorizontalStrut(30), BorderLayout.EAST);
		c.add(Box.createHorizontalStrut(30), BorderLayout.WEST);
	}

	@Override
	public void setVisible(boolean b)
	{
		// Only a real change is reported, so the window listener and a button handler each calling
		// setVisible(false) do not signal DrawDomain twice.
		if (b != isVisible())
		{
			if (DrawDomain.getInstance().inFullScreen())
			{
				// The full screen toolbar learns that a tool window is showing only while the
				// application is in full screen mode.
				ResourceManager.getInstance().getFullScreen().getFullScreenToolBar().setShowingToolWindow(b);
			}

			// menuActivated is called after the full screen toolbar has been updated.
			DrawDomain.getInstance().menuActivated(b);
		}
		super.setVisible(b);
	}
}
