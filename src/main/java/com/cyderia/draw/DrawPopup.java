package com.cyderia.draw;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Context menu for an empty spot of the page or for the page sorter: paste and the page commands.
 */
public class DrawPopup extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	private final MultiplePageView view;
	private final ResourceManager resourceManager = ResourceManager.getInstance();

	public DrawPopup(MultiplePageView pView) {
		view = pView;
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				DrawDomain.getInstance().setShowingDrawPopUp(false);
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		setupButtons(false);
	}

	private void addItem(String key, ActionListener l) {
		JMenuItem item = new JMenuItem(resourceManager.getString(key));
		item.addActionListener(l);
		add(item);
	}

	/**
	 * Builds the items. The page sorter menu has no paste (there is no point on the page to paste
	 * at); it moves pages instead.
	 */
	public void setupButtons(boolean fromSorter) {
		removeAll();
		if (!fromSorter) {
			addItem("CLIPBOARD_PASTE", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DrawDomain.getInstance().paste();
				}
			});
			addSeparator();
		}
		addItem("insertitem", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.doInsertPage();
			}
		});
		addItem("copypageitem", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.doCopyPage();
			}
		});
		addItem("deletepageitem", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view.doDeletePage();
			}
		});
		addItem("clearpageitem", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DrawDomain.getInstance().getPageSorter().doClearPage();
			}
		});
		addSeparator();
		if (fromSorter) {
			addItem("shapeup", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					view.doMovePageUp();
				}
			});
			addItem("shapedown", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					view.doMovePageDown();
				}
			});
		} else {
			addItem("backtt", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					view.selectPrevious();
				}
			});
			addItem("forwardtt", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					view.selectNext();
				}
			});
		}
	}
}
