/*
 * Keeps one static list model of words that is shared by two dialogs created on demand: one owned
 * by the full-screen frame and one by the main form. getInstance picks between them from
 * DrawDomain.inFullScreen and binds the current model to the chosen dialog's list on each call.
 * setWordList fills the model, addWord and the two clear buttons edit it, and a drag gesture on
 * the list starts a copy drag carrying the selected word as a WordTransferable. setVisible also
 * tells the full-screen toolbar when the dialog opens or closes.
 */
package com.cyderia.draw;

import com.cyderia.draw.clipboard.WordTransferable;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WordWallet
{
	/**
	 * Dialog owned by the full-screen frame; instance below is owned by the main form. Each is
	 * created on first request in its mode.
	 */
	private static WordWallet fsInstance;
	private static WordWallet instance;
	/**
	 * Shared by both dialogs; created by setWordList or by the first initComponents, whichever
	 * runs first.
	 */
	private static DefaultListModel model;

	public static WordWallet getInstance()
	{
		synchronized (WordWallet.class)
		{
			if (DrawDomain.getInstance().inFullScreen())
			{
				if (fsInstance == null)
				{
					synchronized (WordWallet.class)
					{
						WordWallet singleton = new WordWallet(resMan.getFullScreen().getFrame());
						fsInstance = singleton;
					}
				}
				// Binding the shared model on each call keeps the full-screen dialog showing the
				// same words as the main one.
				fsInstance.list.setModel(model);
				return fsInstance;
			}
			else
			{
				if (instance == null)
				{
					synchronized (WordWallet.class)
					{
						WordWallet singleton = new WordWallet(resMan.getMainForm());
						instance = singleton;
					}
				}
				instance.list.setModel(model);
				return instance;
			}
		}
	}

	/**
	 * A null array is ignored. An empty array leaves the model empty, and duplicate words in the
	 * array are all kept.
	 */
	public static void setWordList(String[] words)
	{
		if (words != null)
		{
			if (model == null)
			{
				model = new DefaultListModel();
			}
			// settings loaded again (after a language change) replace the words, not add to them
			model.clear();

			for (int i = 0; i < words.length; i++)
			{
				model.addElement(words[i]);
			}
		}
	}

	protected static ResourceManager resMan = ResourceManager.getInstance();
	protected int origX = 0;
	protected int origY = 0;
	protected DragGestureListener dgListener;
	protected DragSourceListener dsListener;
	protected DragSource dragSource;
	protected JList list;
	protected JScrollPane scroller;
	private JPanel contents;
	protected JButton clearBtn, clearAllBtn;
	protected DragGestureRecognizer drg;
	protected int dragAction = DnDConstants.ACTION_COPY;
	private JDialog myDialog;

	private WordWallet(Frame myParent)
	{
		myDialog = new JDialog(myParent);
		initComponents();
		myDialog.setAlwaysOnTop(true);
		myDialog.pack();
	}

	/**
	 * Null and empty-string values are ignored. A word already present is not added again but is
	 * still selected and scrolled into view; for example, adding "cat" twice leaves one entry,
	 * selected.
	 */
	public void addWord(Object value)
	{
		if ((value != null) && !"".equals(value))
		{
			// The model is non-null here because constructing any instance ran initComponents,
			// which creates it.
			if (!model.contains(value))
			{
				model.addElement(value);
			}

			try
			{
				// Any ArrayIndexOutOfBoundsException from selecting the value is caught and
				// ignored.
				list.setSelectedValue(value, true);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
			}

		}
	}

	public String getSelectedWord()
	{
		// Returns null when nothing is selected.
		return (String) list.getSelectedValue();
	}

	public Object[] getStoredWords()
	{
		// DefaultListModel.toArray returns a new array, so callers cannot change the model through
		// it.
		return model.toArray();
	}

	protected void initComponents()
	{
		myDialog.setTitle(resMan.getString("WORD_WALLET"));

		contents = new JPanel(new BorderLayout());

		clearBtn = new JButton(resMan.getString("ksclear"));
		clearBtn.setToolTipText(resMan.getString("kscleartt"));
		// Both buttons start disabled; the selection listener below enables them.
		clearBtn.setEnabled(false);
		clearBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeSelection();
			}
		});

		clearAllBtn = new JButton(resMan.getString("ksclearall"));
		clearAllBtn.setToolTipText(resMan.getString("ksclearalltt"));
		clearAllBtn.setEnabled(false);
		clearAllBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				reset();
			}
		});

		JPanel btnPanel = new JPanel();

		btnPanel.add(new JPanel());
		btnPanel.add(clearBtn);
		btnPanel.add(clearAllBtn);
		contents.add(btnPanel, BorderLayout.CENTER);

		scroller = new JScrollPane();

		if (model == null)
		{
			model = new DefaultListModel();
		}

		list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(5);
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// The buttons are re-evaluated only when the list selection settles. Clear follows
				// whether a row is selected, and Clear All follows whether the model has any
				// words.
				if (!e.getValueIsAdjusting())
				{
					if (list.getSelectedIndex() != -1)
					{
						clearBtn.setEnabled(true);
					}
					else
					{
						clearBtn.setEnabled(false);
					}

					if (model.isEmpty())
					{
						clearAllBtn.setEnabled(false);
					}
					else
					{
						clearAllBtn.setEnabled(true);
					}
				}
			}
		});
		scroller.setViewportView(list);

		Dimension scrollSize = new Dimension(200, 200);

		scroller.setMaximumSize(scrollSize);
		scroller.setPreferredSize(scrollSize);
		contents.add(scroller, BorderLayout.SOUTH);

		// The empty handler leaves closing to the dialog's default close operation.
		myDialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
			}
		});

		myDialog.setContentPane(contents);
		dragSource = DragSource.getDefaultDragSource();
		dgListener = new DGListener();
		dsListener = new DSListener();
		// Drag gestures on the list with the copy action are routed to DGListener, which starts
		// the drag.
		drg = dragSource.createDefaultDragGestureRecognizer(list, dragAction, dgListener);
	}

	protected void removeSelection()
	{
		if (!list.isSelectionEmpty())
		{
			model.remove(list.getSelectedIndex());
		}
	}

	private void reset()
	{
		model.clear();
	}

	public void setVisible(boolean flag)
	{
		// keep the full screen toolbar informed about the tool window state
		if (flag != myDialog.isVisible())
		{
			if (DrawDomain.getInstance().inFullScreen())
			{
				resMan.getFullScreen().getFullScreenToolBar().setShowingToolWindow(flag);
			}
		}
		myDialog.setVisible(flag);
	}

	class DGListener implements DragGestureListener
	{
		public void dragGestureRecognized(DragGestureEvent e)
		{
			int action = e.getDragAction();
			// Carries the word selected at the moment of the gesture; this is null if nothing is
			// selected.
			Transferable transferable = new WordTransferable((String) list.getSelectedValue());

			try
			{
				// Start the drag

				Cursor c = DragSource.DefaultCopyNoDrop;

				e.startDrag(c, transferable, dsListener);
			}
			catch (InvalidDnDOperationException idoe)
			{
				System.err.println(idoe);
			}
		}
	}

	class DSListener implements DragSourceListener
	{
		public void dragDropEnd(DragSourceDropEvent e)
		{

			// A failed drop resets the dialog cursor. A successful drop changes nothing here,
			// because the action is a copy and the word stays in the list.
			if (!e.getDropSuccess())
			{
				System.out.println("drop not successful");
				myDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				return;
			}

			int myaction = e.getDropAction();
		}

		public void dragEnter(DragSourceDragEvent e)
		{
			DragSourceContext context = e.getDragSourceContext();
			int myaction = e.getDropAction();

			// Either a copy or a move action shows the drop cursor.
			if ((myaction & DnDConstants.ACTION_COPY_OR_MOVE) != 0)
			{
				context.setCursor(DragSource.DefaultCopyDrop);
			}
			else
			{
				context.setCursor(DragSource.DefaultCopyNoDrop);
			}
		}

		public void dragExit(DragSourceEvent e)
		{
			DragSourceContext context = e.getDragSourceContext();
			context.setCursor(DragSource.DefaultCopyNoDrop);
		}

		public void dragOver(DragSourceDragEvent e)
		{
			DragSourceContext context = e.getDragSourceContext();
			// While over a target, the drop cursor is shown whatever the action.
			context.setCursor(DragSource.DefaultCopyDrop);
		}

		public void dropActionChanged(DragSourceDragEvent e)
		{
		}
	}
}
