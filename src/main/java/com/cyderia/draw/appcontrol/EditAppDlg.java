package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ImageWell;
import com.cyderia.draw.OptionDlg;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.fileIO.DrawFileFilter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that edits a controlled application: its path, short name and icon, and the
 * keystroke buttons it gets. The constructor shows it; on OK the changes go to the
 * ControledAppsPanel and the application manager.
 */
public class EditAppDlg extends JDialog
{
	private static final long serialVersionUID = 1L;
	protected JTextField filePathTf;
	protected JTextField appNameTf;
	protected ImageWell imageWell;
	protected AppKeystrokesPanel keystrokesPanel;
	protected ResourceManager resMan = ResourceManager.getInstance();
	protected ApplicationControlManager appMan;
	protected ControledAppsPanel myParent;
	/** The short name the application had when the dialog opened. */
	protected String oldName;

	/**
	 * appObj is the selected row Object[]{short name, ImageIcon}. With no row selected it is null
	 * and the dialog is not shown.
	 */
	public EditAppDlg(OptionDlg owner, ControledAppsPanel _parent, Object appObj)
	{
		super(owner, true);
		if (appObj == null)
		{
			dispose();
			return;
		}
		myParent = _parent;
		appMan = resMan.getApplicationControlManager();
		oldName = (String) ((Object[]) appObj)[0];
		init();
		filePathTf.setText(appMan.getAppPath(oldName));
		appNameTf.setText(oldName);
		imageWell.setIcon((ImageIcon) ((Object[]) appObj)[1]);
		setTitle(resMan.getString("editmenu"));
		pack();
		setLocationRelativeTo(owner);
		// Modal: returns once OK or Cancel closed the dialog.
		setVisible(true);
	}

	protected void init()
	{
		setContentPane(Box.createVerticalBox());

		JPanel pathPanel = new JPanel();
		pathPanel.add(new JLabel(resMan.getString("apppath")));
		filePathTf = new JTextField();
		filePathTf.setPreferredSize(new Dimension(100, 22));
		pathPanel.add(filePathTf);
		JButton pathBtn = new JButton(resMan.getIcon("filesearch.png"));
		Dimension d = new Dimension(22, 22);
		pathBtn.setMaximumSize(d);
		pathBtn.setPreferredSize(d);
		pathBtn.setMinimumSize(d);
		pathBtn.setToolTipText(resMan.getString("filesearchtt"));
		pathBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DrawFileFilter programs = null;
				if (resMan.M$Windoze())
					programs = new DrawFileFilter("Programs", "exe");
				String path = resMan.getMainForm().getOpenFileName(resMan.getString("open"), programs, false);
				if (path != null && !path.equals(""))
					filePathTf.setText(path);
			}
		});
		pathPanel.add(pathBtn);
		getContentPane().add(pathPanel);

		JPanel namePanel = new JPanel();
		namePanel.add(new JLabel(resMan.getString("appshortname")));
		appNameTf = new JTextField();
		appNameTf.setPreferredSize(new Dimension(100, 22));
		namePanel.add(appNameTf);
		getContentPane().add(namePanel);

		JPanel imagePanel = new JPanel();
		imageWell = new ImageWell(resMan.getIcon("filesearch.png"));
		imagePanel.add(new JLabel(resMan.getString("icon")));
		imagePanel.add(imageWell);
		getContentPane().add(imagePanel);

		keystrokesPanel = new AppKeystrokesPanel(this, oldName);
		getContentPane().add(keystrokesPanel);

		JButton okBtn = new JButton(resMan.getString("OK"));
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The rename moves the key group to the new name before the keys are written under it.
				String newName = appNameTf.getText();
				myParent.replaceApp(filePathTf.getText(), oldName, newName, imageWell.getIcon());
				keystrokesPanel.doApply(newName);
				setVisible(false);
				dispose();
			}
		});
		JButton cancelBtn = new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		getContentPane().add(btnPanel);
	}
}
