package com.cyderia.draw;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Background Page dialog. This class handles to import Background Image
 * 
 */
public class DlgBackground extends JDialog
{

	private static final long serialVersionUID = 1L;

	/**
	 * The radio buttons used in the dialog.
	 * 
	 */
	protected JRadioButton allPagesBtn;

	/**
	 * Flag that identifies the <code>Action</code> should be applied to
	 * the current Page, Defaults to <code>false</code>.
	 * 
	 * We use <code>protected</code> here because of convenient access from the
	 * inner class.
	 */
	protected boolean applyTocurrentPage = false;
	
	/**
	 * Radio buttons for the background posture
	 */
	private JRadioButton[] bgPostureBtn = new JRadioButton[4];

	ButtonGroup bgPostureBtnGroup = new ButtonGroup();
	
	/**
	 * The radio buttons used in the dialog.

	 */
	protected JRadioButton cPageBtn;

	protected DrawDomain domain = DrawDomain.getInstance();
	
	/**
	 * Generic buttons required on user dialogs.
	 * 
	 */
	protected JButton okBtn, cancelBtn;
	
	protected transient ResourceManager resMan = ResourceManager.getInstance();

	/**
	 * Labels of the posture radio buttons
	 */
	
	private String back_posture[];

	private JPanel posturePanel = new JPanel(new GridLayout(0,1,3,3));
	
	private String backgroundPosture = "stretched-to-fill";
	
	private boolean isImportingImage = true; // default Importing Image
	
	/**
	 * Constructor for general Background Page dialog.
	 * 
	 * @param fr
	 *            the <code>Frame</code> that handles the check action.
	 */

	public DlgBackground(Frame fr, boolean isImporting)
	{
		// Modal. Because the constructor itself shows the dialog, it returns only after OK or
		// Cancel, and callers can then read getBackgroundPosture.
		super(fr, true);

		isImportingImage = isImporting;
		
		// The label order fixes the index of each posture button: 0 stretched, 1 scaled, 2 tile, 3
		// center. The OK handler relies on those indexes.
		back_posture = new String[4];
		back_posture[0] = resMan.getString("stretched");
		back_posture[1] = resMan.getString("scaled");
		back_posture[2] = resMan.getString("tile");
		back_posture[3] = resMan.getString("center");
		
		initComponents();
		setTitle(resMan.getString("backimport"));
		pack();
		setLocationRelativeTo(fr);
		setVisible(true);
	}
	
	/**
	 * Generic close the dialog method.
	 * 
	 */
	protected void exit()
	{
		// This goes through the overridden setVisible, so the menus are reactivated before
		// dispose.
		setVisible(false);
		dispose();
	}
	

    
    public String getBackgroundPosture() {
    	return backgroundPosture;
    }
    
	/**
	 * Method for initialising the visual components.
	 * 
	 */
	
	protected void initComponents()
	{
		// Add Components.
		resMan = ResourceManager.getInstance();
		setContentPane(Box.createVerticalBox());

		JPanel panel = new JPanel(new GridLayout(2, 1));

		okBtn = new JButton(resMan.getString("OK"));

		// Add the radio buttons: these are used if there are multiple pages
		cPageBtn = new JRadioButton(resMan.getString("currentpage"));

		// These two buttons are not in a ButtonGroup. Each listener clears the other so that only
		// one stays chosen.
		if (!domain.isBackgroundToAllPages())
		{
			cPageBtn.setSelected(true);
		}
		cPageBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				allPagesBtn.setSelected(false);
			}
		});
		panel.add(cPageBtn);

		allPagesBtn = new JRadioButton(resMan.getString("allpages"));
		if (domain.isBackgroundToAllPages())
		{
			allPagesBtn.setSelected(true);
		}
		allPagesBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cPageBtn.setSelected(false);
			}
		});
		panel.add(allPagesBtn);

		getContentPane().add(panel);
		
		// Posture buttons exist only when importing. The OK handler reads bgPostureBtn under the
		// same flag, because otherwise the array holds nulls.
		if(isImportingImage) {
			
			posturePanel.setBorder(BorderFactory.createTitledBorder(resMan.getString("bgPosture")));
			backgroundPosture = domain.getBackgroundPosture();
			for(int i = 0; i < 4; i++) {
				JRadioButton rb = new JRadioButton(back_posture[i]);
				rb.setActionCommand(back_posture[i]);
				if (backgroundPosture.equals("stretched-to-fill"))
					rb.setSelected(i == 0);
				else if (backgroundPosture.equals("scaled-to-fit"))
					rb.setSelected(i == 1);
				else if (backgroundPosture.equals("repeated"))
					rb.setSelected(i == 2);
				else if (backgroundPosture.equals("center"))
					rb.setSelected(i == 3);
				posturePanel.add(rb);
				bgPostureBtnGroup.add(rb);
				add(posturePanel);
				bgPostureBtn[i] = rb;
			}
		}
		
		okBtn.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				// Only the all-pages choice writes to the domain. The current-page choice just
				// records applyTocurrentPage.
				if (allPagesBtn.isSelected())
				{
					domain.setBackgroundToAllPages(true);
					applyTocurrentPage = false;
				}
				else
				{
					applyTocurrentPage = true;
				}
				
				if(isImportingImage) {
					// The posture is always applied at position (0, 0).
					Point p = new Point(0, 0);
					// If no button is selected, the posture read from the domain is kept.
					if(bgPostureBtn[0].isSelected())
						backgroundPosture = "stretched-to-fill";
					else if(bgPostureBtn[1].isSelected())
						backgroundPosture = "scaled-to-fit";
					else if (bgPostureBtn[2].isSelected())
						backgroundPosture = "repeated";
					else if(bgPostureBtn[3].isSelected())
						backgroundPosture = "center";
					domain.setBackgroundPosture(backgroundPosture, p);
				}
			
				exit();
			}
		});
		cancelBtn = new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exit();
			}
		});
		
		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		
		getContentPane().add(panel);
		getContentPane().add(btnPanel);
		// Enter triggers OK.
		getRootPane().setDefaultButton(okBtn);
	}
	
	public void setBackgroundPosture(String bgPosture) {
		backgroundPosture = bgPosture;
	}
	
	/**
	 * Menu and full screen toolbar state change only when visibility really changes, so repeated
	 * calls with the same value do not toggle them again.
	 */
	public void setVisible(boolean b)
	{
		if (b != isVisible())
		{
			// Disable menu and toolbar of the full screen mode
			if (domain.inFullScreen()) resMan.getFullScreen().getFullScreenToolBar().setShowingToolWindow(b);
			
			DrawDomain.getInstance().menuActivated(b);
		}

		super.setVisible(b);
	}

}
