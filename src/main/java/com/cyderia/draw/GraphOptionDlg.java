package com.cyderia.draw;

import com.cyderia.draw.drawshape.GraphShape;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog that asks for the range, step and divisions of both axes and whether to label
 * them, then puts a GraphShape on the current page. The caller shows it.
 */
public class GraphOptionDlg extends JDialog
{
	private static final long serialVersionUID = 1L;

	private transient ResourceManager resMan = ResourceManager.getInstance();

	private transient DrawDomain domain = DrawDomain.getInstance();

	protected JSpinner startxSpinner, endxSpinner, stepxSpinner, xdivSpinner;

	protected JSpinner startySpinner, endySpinner, stepySpinner, ydivSpinner;

	protected JCheckBox labelCheckBox;

	public GraphOptionDlg()
	{
		super(ResourceManager.getInstance().getMainForm(), true);
		setTitle(resMan.getString("GRAPH_TOOL"));
		initComponents();
		pack();
		setLocationRelativeTo(getOwner());
	}

	protected void initComponents()
	{
		setContentPane(Box.createVerticalBox());

		// Axis bounds and steps may be fractional; divisions are the tick cells per unit.
		startxSpinner = new JSpinner(new SpinnerNumberModel(-10.0, -1000.0, 1000.0, 1.0));
		endxSpinner = new JSpinner(new SpinnerNumberModel(10.0, -1000.0, 1000.0, 1.0));
		stepxSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.01, 1000.0, 1.0));
		xdivSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
		startySpinner = new JSpinner(new SpinnerNumberModel(-10.0, -1000.0, 1000.0, 1.0));
		endySpinner = new JSpinner(new SpinnerNumberModel(10.0, -1000.0, 1000.0, 1.0));
		stepySpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.01, 1000.0, 1.0));
		ydivSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));

		JPanel axisPanel = new JPanel(new GridLayout(3, 5, 5, 5));
		axisPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		axisPanel.add(new JLabel());
		axisPanel.add(new JLabel(resMan.getString("graphfrom")));
		axisPanel.add(new JLabel(resMan.getString("graphto")));
		axisPanel.add(new JLabel(resMan.getString("graphstep")));
		axisPanel.add(new JLabel(resMan.getString("graphdivisions")));
		axisPanel.add(new JLabel("X"));
		axisPanel.add(startxSpinner);
		axisPanel.add(endxSpinner);
		axisPanel.add(stepxSpinner);
		axisPanel.add(xdivSpinner);
		axisPanel.add(new JLabel("Y"));
		axisPanel.add(startySpinner);
		axisPanel.add(endySpinner);
		axisPanel.add(stepySpinner);
		axisPanel.add(ydivSpinner);
		getContentPane().add(axisPanel);

		labelCheckBox = new JCheckBox(resMan.getString("graphlabels"), true);
		JPanel labelPanel = new JPanel();
		labelPanel.add(labelCheckBox);
		getContentPane().add(labelPanel);

		JButton okBtn = new JButton(resMan.getString("OK"));
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// An empty range keeps the dialog open.
				if (value(endxSpinner) <= value(startxSpinner) || value(endySpinner) <= value(startySpinner))
				{
					JOptionPane.showMessageDialog(GraphOptionDlg.this, resMan.getString("invalidnum"));
					return;
				}
				insertGraph();
				exit();
			}
		});
		JButton cancelBtn = new JButton(resMan.getString("Cancel"));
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
		getContentPane().add(btnPanel);
	}

	protected double value(JSpinner spinner)
	{
		return ((Number) spinner.getValue()).doubleValue();
	}

	/**
	 * The graph covers the middle quarter of the visible page; the select tool can move and size
	 * it afterwards.
	 */
	protected void insertGraph()
	{
		Page page = domain.getPageRenderer();
		int width = page.getWidth() / 2;
		int height = page.getHeight() / 2;
		GraphShape graph = new GraphShape(width / 2, height / 2, width, height, 1.0, 1.0, Color.black, 1f);
		graph.setAxis(value(startxSpinner), value(startySpinner), value(endxSpinner), value(endySpinner));
		graph.setParams(value(stepxSpinner), value(stepySpinner), value(xdivSpinner), value(ydivSpinner));
		graph.setLabelAxis(labelCheckBox.isSelected());
		domain.getCurrentPage().addPageElement(graph);
		page.render();
		page.fireUpdateEvent();
	}

	protected void exit()
	{
		setVisible(false);
		dispose();
	}
}
