package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help > About box: the logo, the program name and version, and the version of the touch driver.
 * The caller shows it.
 */
public class AboutDraw extends JDialog
{
	private static final long serialVersionUID = 1L;

	public AboutDraw(Frame owner, String upddVersion)
	{
		super(owner, ResourceManager.getInstance().getString("aboutitem"), true);
		ResourceManager resMan = ResourceManager.getInstance();

		JPanel textPanel = new JPanel(new GridLayout(0, 1));
		textPanel.add(new JLabel(resMan.getString("appName") + " " + resMan.getString("drawversion")));
		// UPDD is the touch-screen driver; the caller passes "unknown" when none is attached.
		textPanel.add(new JLabel("UPDD " + upddVersion));

		JButton okBtn = new JButton(resMan.getString("OK"));
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);

		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(resMan.getIcon("cyderia_logo.png")), BorderLayout.WEST);
		panel.add(textPanel, BorderLayout.CENTER);
		panel.add(btnPanel, BorderLayout.SOUTH);
		setContentPane(panel);
		getRootPane().setDefaultButton(okBtn);

		pack();
		setResizable(false);
		setLocationRelativeTo(owner);
	}
}
