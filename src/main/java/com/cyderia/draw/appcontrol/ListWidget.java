package com.cyderia.draw.appcontrol;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Scrolling list of rows Object[]{String, Icon}, each drawn as its icon and text. The widget keeps
 * its own copy of the rows it is given: callers pass live lists that they later clear and refill
 * from getAllObjects().
 */
public class ListWidget extends JPanel
{
	private static final long serialVersionUID = 1L;

	protected DefaultListModel<Object[]> listModel = new DefaultListModel<Object[]>();

	protected JList<Object[]> list = new JList<Object[]>(listModel);

	/** Set by every add, remove or replace. */
	protected boolean changed = false;

	public ListWidget(Vector<Object[]> rows)
	{
		for (Object[] row : rows)
			listModel.addElement(row);
		init();
	}

	/**
	 * Pairs actions[i] with icons[i] into one row each.
	 */
	public ListWidget(Vector<String> actions, Vector<ImageIcon> icons)
	{
		for (int i = 0; i < actions.size(); i++)
			listModel.addElement(new Object[] {actions.elementAt(i), icons.elementAt(i)});
		init();
	}

	protected void init()
	{
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> jlist, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
			{
				Object[] row = (Object[]) value;
				super.getListCellRendererComponent(jlist, row[0], index, isSelected, cellHasFocus);
				setIcon((Icon) row[1]);
				return this;
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public void addValue(Object row)
	{
		listModel.addElement((Object[]) row);
		changed = true;
	}

	public void removeSelection()
	{
		int index = list.getSelectedIndex();
		if (index >= 0)
		{
			listModel.remove(index);
			changed = true;
		}
	}

	/**
	 * Replaces the selected row with the given one; without a selection nothing changes.
	 */
	public void setSelectedValue(Object row)
	{
		int index = list.getSelectedIndex();
		if (index >= 0)
		{
			listModel.set(index, (Object[]) row);
			changed = true;
		}
	}

	/**
	 * @return the selected row, or null when nothing is selected
	 */
	public Object getSelectedItem()
	{
		return list.getSelectedValue();
	}

	public boolean hasChanges()
	{
		return changed;
	}

	/**
	 * @return a new vector of all rows, in list order
	 */
	public Vector<Object[]> getAllObjects()
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		for (int i = 0; i < listModel.getSize(); i++)
			rows.add(listModel.getElementAt(i));
		return rows;
	}

	/**
	 * The same rows as getAllObjects, typed for ApplicationControlManager.updateKeys.
	 */
	public Vector<Object> getAllValues()
	{
		return new Vector<Object>(getAllObjects());
	}

	public int getLength()
	{
		return listModel.getSize();
	}

	/**
	 * Listens on the list itself, so callers see clicks on its items.
	 */
	@Override
	public void addMouseListener(MouseListener l)
	{
		list.addMouseListener(l);
	}
}
