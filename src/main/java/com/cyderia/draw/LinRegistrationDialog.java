/*
 * Builds the registration dialog's layout, with a logo on the left and, on the right, a prompt,
 * the inherited registration text field and Register and Cancel buttons. Clicking Register,
 * pressing Enter in the text field, or pressing the menu-shortcut key with the first letter of the
 * Register label all pass the field's text to doReg. Cancel and the listed keys call exit through
 * the Cancel button.
 */
package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LinRegistrationDialog extends RegistrationDialog {
	private static final long serialVersionUID = 1L;
	
	/** Creates new form RegistrationDialog */
	public LinRegistrationDialog(LinRegistrationManager manager) {
		super(manager);
	}
	
	/**
	 * Initializes the form.
	 */
	@Override
	protected void initComponents() {
		final JButton regBtn;
		final JButton cancelBtn;
		
		ResourceManager resMan = ResourceManager.getInstance();

		//%%%%%%%%%%%%%%%%%%%%%%%%% LOGO PANEL starts here %%%%%%%%%%%%%%%%%%%%%%
		
		JLabel logoLabel = new JLabel();
		logoLabel.setIcon(resMan.getIcon("lgeicon.gif"));
		logoLabel.setOpaque(true);
		JPanel logoPanel = new JPanel();
		logoPanel.add(logoLabel);
		
        //%%%%%%%%%%%%%%%%%%%%%%%%% TEXT PANEL starts here %%%%%%%%%%%%%%%%%%%%%%
		
		//text components
		JPanel buttonPanel = new JPanel();
		
		regBtn = new JButton();
		regBtn.setText(resMan.getString("register"));
		regBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doReg(regTextField.getText());
			}
		});

		cancelBtn = new JButton();
		cancelBtn.setText(resMan.getString("Cancel"));
		cancelBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exit();
			}
		});
		
		//%%%%%%%%%%%%%%%%%%%%%%%%%%%%% BUTTONS PANELS %%%%%%%%%%%%%%%%%%%%%%%%%%
		buttonPanel.add(Box.createHorizontalStrut(12));
		buttonPanel.add(regBtn);
		buttonPanel.add(cancelBtn);
		
		Box text = Box.createVerticalBox();
		text.add(new JLabel(ResourceManager.getInstance().getString("enterregno")));
		text.add(Box.createVerticalStrut(8));
		
		// A text field fires its action event on Enter, so Enter submits the number the same way
		// the Register button does.
		regTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e ) {
				doReg(regTextField.getText());
			}
		});
		
		text.add(regTextField);
		text.add(Box.createVerticalStrut(8));
		text.add(buttonPanel);
		
		//%%%%%%%%%%%%%%%%%%%%%%%%%%%%% MAIN PANEL %%%%%%%%%%%%%%%%%%%%%%%%%%%%%
		
		final Box main = Box.createHorizontalBox();
		main.add(logoPanel);
		main.add(Box.createHorizontalStrut(16));
		main.add(text);
		
		//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
		//%%%%%%%%%%%%%%%%%%%% INITIALIZE DIALOG %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		c.add(Box.createVerticalStrut(15), BorderLayout.NORTH);
		c.add(main, BorderLayout.CENTER);
		c.add(Box.createHorizontalStrut(24), BorderLayout.EAST);
		c.add(Box.createHorizontalStrut(24), BorderLayout.WEST);
		
		JPanel layoutPanel = new JPanel(new BorderLayout());
		layoutPanel.add(buttonPanel, BorderLayout.EAST);
		layoutPanel.add(new JPanel(),BorderLayout.CENTER);
		layoutPanel.add(Box.createHorizontalGlue(), BorderLayout.WEST);
		c.add(layoutPanel, BorderLayout.SOUTH);
		
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				// For the Register shortcut, the key must match the label's first character after
				// upper-casing, and the modifiers must equal the platform menu shortcut mask
				// exactly. For example, with a label starting with R and a Ctrl mask, Ctrl+R
				// clicks Register but Ctrl+Shift+R does not.
				if(regBtn.getText().charAt(0)==Character.toUpperCase(ke.getKeyChar()) && 
						ke.getModifiers()==Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
					regBtn.doClick();
				}else {
					// Any key in this set is routed to the Cancel button with doClick, so exit
					// runs through the same path as a mouse click.
					switch(ke.getKeyCode()) {
						case KeyEvent.VK_ENTER:
						case KeyEvent.VK_CANCEL:
						case KeyEvent.VK_ESCAPE:
							cancelBtn.doClick();
					}
				}
			}
		});
		
		// As the default button, Register is clicked when Enter reaches the root pane without
		// being consumed by the focused component.
		getRootPane().setDefaultButton(regBtn);
		
		// pack sizes the dialog to its components' preferred sizes, and turning off resizing
		// afterwards keeps that size.
		pack();

		setResizable(false);
	}
}
