package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog for choosing any colour, starting from the given one. Callers show it modally and then
 * read getColour(), which is null unless the user pressed OK.
 */
public class ColourChooser extends JDialog {

	private static final long serialVersionUID = 1L;

	private JColorChooser chooser;
	private Color colour = null;

	public ColourChooser(Color initial, Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		ResourceManager resMan = ResourceManager.getInstance();

		chooser = new JColorChooser(initial);
		getContentPane().add(chooser, BorderLayout.CENTER);

		JButton okBtn = new JButton(resMan.getString("OK"));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				colour = chooser.getColor();
				dispose();
			}
		});
		JButton cancelBtn = new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okBtn);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * @return the chosen colour, or null when the dialog was cancelled or closed
	 */
	public Color getColour() {
		return colour;
	}
}
