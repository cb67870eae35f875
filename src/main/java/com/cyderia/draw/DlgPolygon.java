/*
 * Asks, in a modal dialog, for the number of sides and whether the polygon is filled, then writes
 * the choice into the ToolsHandler it was given. The constructor builds the controls, then shows
 * the dialog. Because the dialog is modal, the constructor returns only after OK or Cancel has
 * updated the handler and closed it. OK stores the spinner value through setCustomPolygonSides and
 * the checkbox state through setIsfilledPolygon; Cancel calls setPolygonSides(0). The overridden
 * setVisible reports each real visibility change to the full screen toolbar and to DrawDomain.
 */
package com.cyderia.draw;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class DlgPolygon extends JDialog
{
	private static final long serialVersionUID = 1L;

	private transient ResourceManager resMan = ResourceManager.getInstance();
	
	private transient DrawDomain domain = DrawDomain.getInstance();
	
	protected JButton okBtn;
	
	protected JButton cancelBtn;

	protected JCheckBox filledCheckBox;
	
	protected JLabel polygonSidesLabel;
	
	private Frame frame;
	
	protected SpinnerModel model;
	
	/**
	 * The handler both supplies the spinner's starting value and receives the result, so it must
	 * be set before initComponents runs.
	 */
	protected ToolsHandler myHandler;
	
	protected JSpinner pSidesSpinner;
	
	public DlgPolygon(Frame fr, ToolsHandler handler)
	{
		super(fr, true);
		
		myHandler = handler;
		frame = fr;
		initComponents();
		
		this.setTitle(resMan.getString("polygondlg"));
		
		pack();
		
		setLocationRelativeTo(fr);
		// This modal show blocks, so code after new DlgPolygon(...) already sees the handler
		// updated.
		setVisible(true);
	}

	protected void initComponents()
	{
		resMan = ResourceManager.getInstance();
		
		setContentPane(Box.createVerticalBox());
		
		polygonSidesLabel = new JLabel(resMan.getString("polygonsides"));
		filledCheckBox = new JCheckBox(resMan.getString("FILL_POLYGON"));
		JPanel cbPanel = new JPanel(new GridLayout(2, 2));

		GridBagLayout gridBag = new GridBagLayout();
		// This layout replaces the GridLayout passed to the constructor, so only the GridBag
		// constraints decide placement.
		cbPanel.setLayout(gridBag);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.ipadx = 10;
		gbc.ipady = 10;

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		int min = 3;
		int max = 10;
		int step = 1;
		int initValue = this.myHandler.getCustomPolygonSides();
		// The spinner is bounded to 3 through 10 in steps of 1. SpinnerNumberModel throws
		// IllegalArgumentException if getCustomPolygonSides returns a value outside that range.
		model = new SpinnerNumberModel(initValue, min, max, step);
		
		pSidesSpinner = new JSpinner(model);
	    Dimension maxDim = new Dimension(35, 15);
	    pSidesSpinner.setPreferredSize(maxDim);
	    
	    // setConstraints stores a copy of gbc, so the label keeps column 0, row 0, and later
	    // changes to gbc affect only components set after them.
	    gridBag.setConstraints(polygonSidesLabel, gbc);
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    cbPanel.add(polygonSidesLabel);
	    
	    gbc.gridx = 1;
	    gbc.gridy = 0;
	    gridBag.setConstraints(pSidesSpinner, gbc);
	    cbPanel.add(pSidesSpinner);
	    
	    gbc.gridx = 0;
	    // Row 2 with no row 1 leaves an empty row of zero height, so the checkbox sits directly
	    // below the label.
	    gbc.gridy = 2;
	    gridBag.setConstraints(filledCheckBox, gbc);
	    cbPanel.add(filledCheckBox);

		this.getContentPane().add(cbPanel);
		
		okBtn = new JButton(resMan.getString("OK"));
		okBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Starting at 3 means a value that cannot be parsed still ends with 3 sides. For
				// example, parsing fails, 3 is stored, and the dialog closes.
				int sides = 3;
				
				if (pSidesSpinner.getValue() != null)
				{
					try
					{
						sides = Integer.parseInt(pSidesSpinner.getValue().toString());

						// A parsed value such as 2 goes to the catch block but keeps sides at 2.
						// The check below then fails, so the dialog stays open after the message.
						if(sides < 3)
							throw new NumberFormatException();
						
						
					} catch (NumberFormatException ne)
					{

						myHandler.setPolygonSides(3);
						JOptionPane.showMessageDialog(frame, resMan.getString("invalidnum"));
					}
				}
				else
				{
					JOptionPane.showMessageDialog(frame, resMan.getString("invalidnum"));
				}
				
				// Only a count above 2 is stored and closes the dialog. For example, a spinner at
				// 5 stores 5 sides and the fill state, then exits.
				if(sides > 2)
				{
	                myHandler.setCustomPolygonSides(sides);
	                myHandler.setIsfilledPolygon(filledCheckBox.isSelected());
	                exit();
				}
			}
		});

		cancelBtn = new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
			
				// On Cancel the handler gets 0 sides through setPolygonSides, not the custom-sides
				// setter that OK uses.
				myHandler.setPolygonSides(0);
				exit();
			}
		});

		JPanel btnPanel = new JPanel();

		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);

		getContentPane().add(btnPanel);
		
	}

	protected void exit()
	{
		// Hiding before dispose lets the override reset the toolbar and menu state while the
		// dialog still counts as visible.
		setVisible(false);
		dispose();
	}

	@Override
	public void setVisible(boolean b)
	{
		// The guard keeps DrawDomain from receiving duplicate notices when the visibility does not
		// actually change.
		if (b != isVisible())
		{
			if (domain.inFullScreen())
			{
				resMan.getFullScreen().getFullScreenToolBar().setShowingToolWindow(b);
			}

			// menuActivated is called after the full screen toolbar has been updated.
			domain.menuActivated(b);
		}
		super.setVisible(b);
	}
	
}
