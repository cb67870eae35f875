package com.cyderia.draw;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The dialog asking for a registration number. The platform subclasses lay it out in
 * initComponents. The program holds no check for a registration number, so no number is
 * accepted.
 */
public abstract class RegistrationDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** The number field; it exists before initComponents runs. */
	protected JTextField regTextField;

	public RegistrationDialog(RegistrationManager manager) {
		super((java.awt.Frame) null, ResourceManager.getInstance().getString("Registration"), true);
		regTextField = new JTextField(20);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		initComponents();
		setLocationRelativeTo(null);
	}

	protected abstract void initComponents();

	/**
	 * Rejects the number: there is no check that could accept one.
	 */
	protected void doReg(String regNo) {
		JOptionPane.showMessageDialog(this, ResourceManager.getInstance().getString("invalidnum"));
		regTextField.selectAll();
		regTextField.requestFocus();
	}

	protected void exit() {
		setVisible(false);
		dispose();
	}
}
