/*
 * Shows the document's pages as a vertical column of thumbnail panels inside a toolbar that docks
 * on the east or west side of the main form, floats in its own window, or swaps the column for a
 * clipart panel. The column lives in a Box whose children alternate SepPanel and page panel, so
 * page n sits at box index 2n+1 and currentSelection always holds such an odd index. rebuild
 * reloads the column from the DrawDomain singleton and is the only assignment of domain here, so
 * methods that use domain need a prior rebuild. Dragging a thumbnail turns pointer heights into
 * positions and moves the page one step at a time, while key bindings and a right-click popup pass
 * page commands to the main form. dock and undock move the same content panel between this toolbar
 * and a FloatingPageSorter, and deactivate/activate save and restore that floating state around a
 * full-screen switch.
 */
package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Built vertical and non-floatable, so taking the sorter out of its dock goes through undock and
 * FloatingPageSorter rather than JToolBar's own floating.
 */
public class PageSorter extends JToolBar implements MultiplePageView {

	private static final long serialVersionUID = 1L;

	private JButton dockBtn = new JButton();
	/**
	 * Content flags read by dock, undock, setDockPosition and swapContent to decide whether jp or
	 * dockingClipart is attached; swapContent is their main writer.
	 */
	public boolean displayingSorter = true;
	public boolean displayingClipart = false;
	public boolean displayingTutorial = false;
	/**
	 * Side of the main form used for docking, "East" or "West"; setDockPosition reacts only to
	 * these two strings.
	 */
	private String dockedPosition = "East";

	protected DockingClipart dockingClipart = null;
	protected DrawDomain domain;
	protected FloatingPageSorter floatingPageSorter;

	/**
	 * Box index of the selected page panel, always odd: index 0 and every even index hold a
	 * SepPanel, so page n is at 2n+1.
	 */
	protected int currentSelection;
	protected Box box;
	protected Cursor dropcur; 

	protected Cursor nodrop;
	protected JPanel filler;
	/**
	 * startIndex and dropIndex come from getPageIndex, not from box indexes; movePages uses their
	 * difference as a step count.
	 */
	protected int startIndex = 0;
	protected boolean showingslide = false;
	protected boolean floating = false;
	/**
	 * Floating state and window location saved by deactivate and read back by activate.
	 */
	protected boolean floatingBeforeHide;
	protected int xBeforeFullScreen;
	protected int yBeforeFullScreen;
	/**
	 * Visibility as requested through setVisible, kept apart from Component visibility because
	 * while floating the toolbar itself is hidden and the window is shown.
	 */
	private boolean isVisible = false;

	public int dropIndex = 0;
	protected JScrollPane scroller;
	protected JPanel jp;
	/**
	 * Shared listener added to every page panel by rebuild and taken off again when rebuild
	 * discards that panel.
	 */
	public PageSorterMouseListener mouseAdapter;
	protected ButtonPanel buttonPanel;
	/**
	 * Set by the first mouseDragged on a page panel and cleared in mouseReleased; while it is set,
	 * rebuild skips updateUI.
	 */
	protected boolean dragging = false;
	/**
	 * Press point that psMouseDrag and mouseDragged compare against to ignore small movements.
	 */
	private int dragstartX;
	private int dragstartY;
	/**
	 * Attached to the floating window so that moving it into docking range docks the sorter again.
	 */
	private ComponentListener componentListener;
    protected ResourceManager resourceManager = ResourceManager.getInstance();

	/**
	 * Just instantiate and init components.
	 */
	public PageSorter() {
		// domain is not set here, so rebuild must run before anything that reads it, such as the
		// dock button or getLastDockPosition.
		super(SwingConstants.VERTICAL);

		componentListener = new PageSorterComponentListener();
		mouseAdapter = new PageSorterMouseListener(this);

		initComponents();

		mapKeys();

		setFloatable( false );
	}

	/**
	 * Reverses deactivate: if the sorter floated before, undock builds a new window, which is put
	 * back at the saved location and shown or hidden by the saved visibility; rebuild then
	 * refreshes the thumbnails.
	 */
	public void activate() {
		floating = floatingBeforeHide;
		if (floating) {
			undock();
			floatingPageSorter.setLocation(xBeforeFullScreen, yBeforeFullScreen);
			setVisible(visible());
		}
		rebuild();
	}	

	/**
	 * Must run before activate, which reads floatingBeforeHide and the saved coordinates; a
	 * floating sorter is docked, so its window is disposed.
	 */
	public void deactivate() {
		floatingBeforeHide = floating;
		if (floating) {
			// remember location of slide sorter before going full screen
			xBeforeFullScreen = floatingPageSorter.getX();
			yBeforeFullScreen = floatingPageSorter.getY();
			dock();
		}
	}

	/**
	 * Puts whichever content is shown back into this toolbar, since undock or swapContent may have
	 * made it the floating window's content pane, then disposes the window and asks the main form
	 * to place and show the docked sorter.
	 */
	public void dock() {
		if (displayingSorter) {
			add(jp);
		} else {
			add(dockingClipart);
			dockingClipart.showCloseLabel(true);
		}
		floating = false;
		if (floatingPageSorter != null) {
			// The window's dock side is read before the window is disposed.
			dockedPosition = floatingPageSorter.getDockPosition();
			floatingPageSorter.removeComponentListener(componentListener);
			floatingPageSorter.dispose();
			floatingPageSorter = null;
		}

		boolean visible = isVisible;
		resourceManager.getMainForm().dockPagesorter(dockedPosition);
		resourceManager.getMainForm().viewPagesorter(true);
		// Restore value of isVisible, which viewPagesorter may have changed
		isVisible = visible;

	}

	public void doClearPage() {
		resourceManager.getMainForm().doClearPage();
	}

	public void doDeletePage() {
		resourceManager.getMainForm().doDeletePage();
	}
	
	/**
	 * Inserts relative to the selected panel; getPage also marks that panel selected.
	 */
	public void doInsertPage() {
		resourceManager.getMainForm().insertPage(getPage());
	}

	/**
	 * Each step rebuilds the whole column, so a move of k positions rebuilds k times.
	 */
	public void doMovePageDown() {
        domain.movePageDown();
		rebuild();
	}
	
	public void doMovePageUp() {
    	domain.movePageUp();
		rebuild();
	}
    
    /**
     * Removes components from the end down to index 3. This keeps the leading SepPanel (0), the
     * first page panel (1) that currentSelection then points at, and its trailing SepPanel (2).
     */
    public void doNew() {
    	// now delete all but the first page in the sorter
    	for(int i = box.getComponentCount()-1; i > 2; i--)
    		box.remove(i);
    	currentSelection = 1;
    	updateUI();
    }

	/**
	 * Falls back to the domain's stored side only when dockedPosition is null, which needs domain
	 * set by rebuild.
	 */
	public String getLastDockPosition() {
		if (dockedPosition ==null) {
			dockedPosition = domain.getDockPosition();
		}
		return dockedPosition;
	}

	
	/**
	 * @return the PageData for the currently selected sorter pane.
	 */
	public PageData getPage() {
		return getPage(currentSelection);
	}
	
	/**
	 * index is a box index, not a page number: it must be odd, because an even index holds a
	 * SepPanel and fails the cast. Returns null when index is at or past the component count, and
	 * selects the panel if it was not already selected.
	 */
	public PageData getPage(int index) {

		int numberComponents = box.getComponentCount();

		if (numberComponents > index) {
			PageSorterPanel psp = (PageSorterPanel) box.getComponent(index);
			if (!psp.isSelected())
				psp.setSelected();

			return psp.getPage();
		}
		return null;
	}

	/**
	 * Integer division by 107 of a height measured from the top of the scrolled content: y = 250
	 * gives 2, y = 106 gives 0, and Java's truncation also gives 0 for heights down to -106.
	 */
	private int getPageIndex(int y) {
		int index =0;

		index = ( y / 107 ) ;  

		return index;
	}

	/**
	 * Builds a fresh panel per domain page carrying the slide-show flag; unlike rebuild, it
	 * neither adds them to the box nor attaches mouse listeners.
	 */
	public Vector<PageSorterPanel> getPagePanels() {

		Vector<PageSorterPanel> thumbs = new Vector<PageSorterPanel>();
		for (int i=0; i<domain.numPages(); i++) {
			PageSorterPanel p = new PageSorterPanel(domain.getPageAt(i));
			p.setSlideShow(showingslide);			
			thumbs.add(p);
		}
		return thumbs;
	}

	// This method is called from within the constructor to
	// initialize the form.
	private void initComponents() {

		// Points at the first page slot; until rebuild runs, the box holds only its leading
		// SepPanel.
		currentSelection = 1;

		box = Box.createVerticalBox();
		SepPanel sp = new SepPanel();
		box.add(sp);

		scroller = new JScrollPane(box);
		// The width is held by the 160-pixel separator added below, so horizontal scrolling is
		// turned off.
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		buttonPanel = new ButtonPanel(0, this);

		// Flips the side based on the domain's stored side rather than dockedPosition, places the
		// tutorial panel on the opposite side, saves the choice in the domain and docks again.
		dockBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// toggle the docking side and remember the tutorial panel's side
				String dockPos = domain.getDockPosition();
				if (dockPos.equals("East")) { 	
					dockedPosition = "West";
					domain.setTutorialDockPosition("East");
				} else {
					dockedPosition = "East";
					domain.setTutorialDockPosition("West");
				}

				setDockPosition(dockedPosition);
				domain.setDockPosition(dockedPosition);
				dock();
				if (ResourceManager.getInstance().M$Windoze())
					ResourceManager.getInstance().getMainForm().dockTutorial();

			}
		});

		dockBtn.setVerticalAlignment(SwingConstants.CENTER);
		dockBtn.setHorizontalAlignment(SwingConstants.CENTER);
		dockBtn.setEnabled(true);

		// A fixed 12x12 size keeps the button narrow at the edge of the BorderLayout.
		Dimension buttonSize = new Dimension( 12, 12 );
		dockBtn.setPreferredSize( buttonSize );
		dockBtn.setMinimumSize( buttonSize );
		dockBtn.setMaximumSize( buttonSize );

		// jp is the sorter content: scroller in the center, buttons south, a 160x0 separator north
		// that fixes the width, and the dock button east or west; dock, undock and swapContent
		// move this one panel around.
		jp = new JPanel(new BorderLayout());
		jp.setLayout(new BorderLayout());
		jp.add(scroller, BorderLayout.CENTER); 
			
		jp.add(buttonPanel, BorderLayout.SOUTH); 

		// Must follow the creation of jp, because setDockPosition adds dockBtn to it.
		setDockPosition(dockedPosition);

		jp.add(new JToolBar.Separator(new Dimension(160, 0)), BorderLayout.NORTH);
		add(jp);

		// Custom drop cursors with hotspot (12,12) are used only when the platform's best size for
		// a 24x24 cursor is 32 pixels wide; otherwise the predefined hand and default cursors are
		// used.
		Toolkit tk = Toolkit.getDefaultToolkit();  
		Dimension bestSize = tk.getBestCursorSize(24, 24); 
		if (bestSize.width == 32) {
			dropcur = resourceManager.getCursor("dropOK.gif", new Point(12,12), "dropok");
			nodrop = resourceManager.getCursor("noDrop.gif", new Point(12,12), "nodrop");
		} else {        
			dropcur = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);    
			nodrop = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);    
		}

		// These listeners on the toolbar itself drive the drag that moves the floating window;
		// page panels use mouseAdapter instead.
		addMouseListener( new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				psMouseDown(evt);
			};
			public void mouseReleased( MouseEvent me ) {
				psMouseUp(me);
			}
		});

		addMouseMotionListener( new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				psMouseDrag(evt);
			}							   
		});
	}

	/**
	 * Replaces the south ButtonPanel with a new instance and repaints jp.
	 */
	public void repaintButtonPanel() {
		jp.remove(buttonPanel);
		buttonPanel = new ButtonPanel(0, this);//BUTTONS on SortPane
		jp.add(buttonPanel, BorderLayout.SOUTH);
		
		jp.repaint();
	}

	/**
	 * Adding dockBtn to a container takes it out of its previous parent, so each call moves the
	 * one button to the inner edge: the WEST edge with a left arrow when docked East, and the EAST
	 * edge with a right arrow when docked West. Any other string only updates dockedPosition. It
	 * runs at the end of swapContent so the button follows the content now shown.
	 */
	protected void setDockPosition( String dPosition ) {

		dockedPosition = dPosition;

		if (dockedPosition.equals( "East" ) ) {
			dockBtn.setIcon(resourceManager.getIcon("left.png"));
			if (displayingSorter)
				jp.add(dockBtn, BorderLayout.WEST);
			else
				dockingClipart.add(dockBtn, BorderLayout.WEST);
		}	
		else if (dockedPosition.equals( "West") ) {
			dockBtn.setIcon(resourceManager.getIcon("right.png"));
			if (displayingSorter)
				jp.add(dockBtn, BorderLayout.EAST);
			else
				dockingClipart.add(dockBtn, BorderLayout.EAST);
		}
	}

	/**
	 * Every binding fires on key release (last argument true) and is registered in both the
	 * focused-window and ancestor maps, so the keys work wherever focus is in the window.
	 */
	public void mapKeys() {

		KeyStroke ksdel = javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true);

		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ksdel, "deleteAction");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksdel, "deleteAction");

		getActionMap().put("deleteAction", new AbstractAction() {

			public void actionPerformed(ActionEvent ae) {
				doDeletePage();
			}
		});

		KeyStroke ksins = javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksins, "insertAction");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ksins, "insertAction");
		getActionMap().put("insertAction", new AbstractAction() {

			public void actionPerformed(ActionEvent ae) {
				doInsertPage();
			}
		});

		// Up and Down change the selected thumbnail and the domain page; PageUp and PageDown are
		// passed to the main form.
		KeyStroke ksup = javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ksup, "upAction");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksup, "upAction");
		getActionMap().put("upAction", new AbstractAction() {

			public void actionPerformed(ActionEvent ae) {
				selectPrevious();
				// setting the scroll bar is a hack.
				setScroller();
				resourceManager.getMainForm().updateDisplayNumber();
			}
		});

		KeyStroke ksdwn = javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ksdwn, "dwnAction");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksdwn, "dwnAction");
		getActionMap().put("dwnAction", new AbstractAction() {

			public void actionPerformed(ActionEvent ae) {
				selectNext();
				// setting the scroll bar is a hack.
				setScroller();
				resourceManager.getMainForm().updateDisplayNumber();
			}
		});

		KeyStroke ksl = javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0, true);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ksl, "pageupAction");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksl, "pageupAction");
		getActionMap().put("pageupAction", new AbstractAction() {

			public void actionPerformed(ActionEvent ae) {
                resourceManager.getMainForm().showPreviousPage();
			}
		});

		KeyStroke ksr = javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, true);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ksr, "pagedwnAction");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksr, "pagedwnAction");
		getActionMap().put("pagedwnAction", new AbstractAction() {

			public void actionPerformed(ActionEvent ae) {
                resourceManager.getMainForm().showNextPage();
			}
		});


	}

	// move thumbnail@start to thumbnail@end and renumber.
	// dropindex is the index of display position where thumb was dropped
	public void movePages(int start, int end) {

		// Steps one position per call until start reaches end: start 1, end 3 calls doMovePageDown
		// twice, and start 3, end 1 calls doMovePageUp twice. Equal values move nothing but still
		// refresh the display number.
		if (start<end) {
			for(; start<end; start++)
				doMovePageDown();
		} else 
			for(; start>end; start--)
				doMovePageUp();

        resourceManager.getMainForm().updateDisplayNumber();
	}


	/** 
	 MouseAdapter for Floating SlideSorter
	 */
	public void psMouseDown(MouseEvent me) {
		// Records the press point so psMouseDrag can ignore small movements.
		dragstartX = me.getX();
		dragstartY = me.getY();
	}

	public void psMouseDrag(MouseEvent me) {

		int x = me.getX();
		int y = me.getY();

		// Dead zone: movement within 8 pixels of the press point on both axes is ignored, so a
		// press at (100,50) followed by a drag to (105,57) does nothing.
		if (x<= dragstartX+8 && x>=dragstartX-8 && 
				y<= dragstartY+8 && y>=dragstartY-8) return;

		// When docked, the pointer is converted to screen coordinates and clamped to the screen
		// shrunk by 10 pixels on every side; on a 1920x1080 screen x stays in 10..1909 and y in
		// 10..1069.
		if (!floating) {
			Point p = new Point(me.getX(), me.getY());
			SwingUtilities.convertPointToScreen(p, this);

			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle r = new Rectangle(0, 0, d.width, d.height);
			r.grow(-10, -10);

			p.x = Math.max(r.x, Math.min(p.x, r.x + r.width - 1));
			p.y = Math.max(r.y, Math.min(p.y, r.y + r.height - 1));

			// Only moves a window that already exists; dock sets floatingPageSorter to null.
			if (floatingPageSorter != null) {
				floatingPageSorter.setLocation(p.x, p.y);
				floatingPageSorter.setVisible(true);
			}
		}
	}

	public void psMouseUp(MouseEvent me) {
		
		// Resets the main form's cursor to the default.
		resourceManager.getMainForm().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	// Replaces the current sorter panels with new ones for the pages of the domain.
	public void rebuild() {

		// The only assignment of domain in this class, so page commands depend on rebuild having
		// run.
		domain = DrawDomain.getInstance();
		isVisible();

		//remove the old sorters
		for(int i = box.getComponentCount()-1; i > 0; i = i-2) {
			SepPanel sp = (SepPanel) box.getComponent(i);
			box.remove(sp);
			sp = null;
			
			PageSorterPanel psp = (PageSorterPanel) box.getComponent(i-1);
			box.remove(psp);
			psp.removeMouseListener(mouseAdapter);
			psp.removeMouseMotionListener(mouseAdapter);
			psp = null;
			
			resourceManager.getMainForm().updateDisplayNumber(); 
		}


		// add the new sorters
		int currentPage = domain.getPageIndex(domain.getCurrentPage() );
		for(int i=0; i < domain.numPages(); i++) {
			PageSorterPanel p = new PageSorterPanel(domain.getPageAt(i));

			p.addMouseMotionListener(mouseAdapter);
			p.addMouseListener(mouseAdapter);

			if (i==currentPage){
				p.setSelected(true);
				currentSelection = i*2 + 1;
			}
			box.add(p);

			SepPanel sp = new SepPanel();
			box.add(sp);
		}

		// Scrolls the selected panel into view; updateUI is skipped while a drag is in progress.
		setScroller();
		if (!dragging) updateUI();
		if (floating)
			floatingPageSorter.repaint();

	}

	public void redrawCurrentPage() {

		// The guard is >=, so when currentSelection equals the count, getComponent throws, and the
		// exception is caught and printed.
		if (box.getComponentCount() >= currentSelection) {
			try {
				PageSorterPanel psp = (PageSorterPanel) box.getComponent(currentSelection);
				psp.showSelection();
				psp.repaint();
				setScroller();
			} catch (ArrayIndexOutOfBoundsException ae) {ae.printStackTrace();}
		}

	}

	/**
	 * Finds the first selected panel at an odd index; a next panel exists only when i < count - 2,
	 * so with 3 pages (7 children) the panel at 5 stays selected. The target page is (i+2)/2, so
	 * box index 3 maps to page 1, and the domain and currentSelection change only when that page
	 * differs from the current one.
	 */
	public void selectNext() {

		int num = box.getComponentCount();
		for(int i=0; i< num; i++){
			if (i%2 != 0) {
				if (((PageSorterPanel)box.getComponent(i)).isSelected()) {
					if (i<num - 2) {
						((PageSorterPanel) box.getComponent(i)).setSelected(false);
						((PageSorterPanel) box.getComponent(i+2)).setSelected(true);
						if (domain.getPageAt((i + 2) / 2) != domain.getCurrentPage())
						{
							currentSelection = i+2;
							domain.goToPage((i + 2) / 2);
							resourceManager.getMainForm().updateDisplayNumber();
							setScroller();
						}
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * Mirror of selectNext: it moves only when i > 1, so the first page panel keeps the selection,
	 * it targets page (i-2)/2, and it scrolls the view afterwards in every case.
	 */
	public void selectPrevious() {
		for(int i=0; i<box.getComponentCount(); i++){  
			if (i%2 != 0) {
				if (((PageSorterPanel)box.getComponent(i)).isSelected()) {
					if (i>1) {
						((PageSorterPanel) box.getComponent(i)).setSelected(false);
						((PageSorterPanel) box.getComponent(i-2)).setSelected(true);
						if (domain.getPageAt((i - 2) / 2) != domain.getCurrentPage())
						{
							currentSelection = i-2;
							domain.goToPage((i - 2) / 2);
							resourceManager.getMainForm().updateDisplayNumber();
							setScroller();
						}
						break;
					}
					break;
				}
			}
		}
		setScroller();
	}

	/**
	 * Sets the selected sorter pane by index for external objects.
	 * @param  newSelection index
	 */
	public void setCurrentSelection(int newSelection) {
		// Converts a page number to a box index, so 0 gives 1 and 3 gives 7; the panels' selection
		// flags are not changed here.
		currentSelection = newSelection*2+1;
	}

	/**
	 * For each selected SorterPanel, compares its bounds with the viewport: if its top is above
	 * the view, the view moves to 12 pixels above the panel; if its bottom is below the view, the
	 * view position becomes the panel's top plus 12. A panel at y=500 with height 100, in a view
	 * at y=0 with height 400, sets the view position to y=512.
	 */
	private void setScroller() {
		scroller.validate();
		for(int count = 0; count < box.getComponentCount(); count++) {
	
	
			Component panel = box.getComponent(count);
			if (panel instanceof SorterPanel) {
				SorterPanel spanel = (SorterPanel)panel;
				if (spanel.isSelected()) {
					Rectangle spanelBound = spanel.getBounds(null);
					Rectangle currentView = scroller.getViewport().getViewRect();
					
					Rectangle panelRect = new Rectangle (spanelBound.x, spanelBound.y, spanelBound.width, spanelBound.height);
							
					if (currentView.y > panelRect.y) {
						spanelBound.translate(0,-12);
						scroller.getViewport().setViewPosition(new Point(spanelBound.x, spanelBound.y));
					}
					if ((currentView.y + currentView.height) < (panelRect.y + panelRect.height)) {
						spanelBound.translate(0,12);
						scroller.getViewport().setViewPosition(new Point(spanelBound.x, spanelBound.y));					
					}
				}
			}
		}
	
	    this.invalidate();
		this.validate();
	}

	/**
	 * Only turning slide mode off rebuilds the column.
	 */
	public void setSlideshow(boolean flag) {
		showingslide = flag;
		if (!flag)
			rebuild();
	}

	/**
	 * Records the request in isVisible; while floating, the request goes to the window, and
	 * showing it also hides the toolbar itself so only the window shows the sorter.
	 */
	public void setVisible(boolean visible) {
		isVisible = visible;
		if (floating) {
			if (floatingPageSorter != null)
				floatingPageSorter.setVisible(visible);
			if (visible)
				super.setVisible(false);
		} else {
			super.setVisible(visible);
		}
	}

	/**
	 * Sets the cursor on whichever component holds the content: the floating window or this
	 * toolbar.
	 */
	private void showCursor(Cursor cursor) {
		if (floating) {
			floatingPageSorter.setCursor(cursor);
		} else {
			setCursor(cursor);
		}
	}

	public boolean showSlides () {
		return showingslide;
	}


	public boolean isShowingClipart() {
		return displayingClipart;
	}


	public boolean isShowingTutorial() {
		return displayingTutorial; 
	}


	/**
	 * Switches the shown content between the sorter (jp) and dockingClipart, in this toolbar or in
	 * the floating window. The first test returns early when displayingSorter differs from both
	 * requests, for example when the sorter is shown and neither clipart nor tutorial is asked
	 * for, and it clears the other two flags. dockingClipart is created on first need, and the
	 * final setDockPosition moves dockBtn onto whichever panel is now displayed.
	 */
	public void swapContent(boolean showClipart, boolean showTutorial) {

		if (displayingSorter!=showClipart && displayingSorter!=showTutorial) {
			displayingClipart = false;
			displayingTutorial = false;
			return;
		}

		if (displayingSorter) {

			displayingSorter = false;
			if (showClipart) {
				// first time sorter to clipart, need to make dockingClipart
				if (dockingClipart ==null) {
					dockingClipart = new DockingClipart();
				}
				if (floating) {
					displayingClipart = true;
					displayingTutorial = false;
					floatingPageSorter.setContentPane(dockingClipart);
					dockingClipart.showCloseLabel(false);						
					floatingPageSorter.pack();
				}
				else {
					remove(jp);
					add(dockingClipart);
					displayingClipart = true;
					displayingTutorial = false;
					dockingClipart.showCloseLabel(true);
					updateUI();
				}
			}


		}
		else if (displayingClipart) {

			// Asking for clipart while clipart is already shown changes nothing.
			if (displayingClipart && showClipart) return; 

			displayingClipart = false;
			
			// With the tutorial requested and M$Windoze() true, only the clipart flag is cleared
			// here.
			if (showTutorial && ResourceManager.getInstance().M$Windoze()) {
				//do nothing.
			}
			else if (floating) {
				displayingSorter = true;
				displayingTutorial = false;
				floatingPageSorter.setContentPane(jp);
				floatingPageSorter.pack();
			}
			else {
				remove(dockingClipart);
				displayingSorter = true;
				displayingTutorial = false;
				add(jp);
				updateUI();
			}

		} else if (displayingTutorial) {

			displayingTutorial = false; 

			if (showClipart) {
				if (dockingClipart == null)
					dockingClipart = new DockingClipart();
				if (floating) {
					floatingPageSorter.setContentPane(dockingClipart);						
					dockingClipart.showCloseLabel(false);						
					floatingPageSorter.pack();
				}
				else {
					add(dockingClipart);
					displayingClipart = true;
					displayingSorter = false;
					dockingClipart.showCloseLabel(true);
					updateUI();
				}
			}
			else if (floating) {
				floatingPageSorter.setContentPane(jp);
				floatingPageSorter.pack();
			}
			else {
				displayingSorter = true;
				displayingClipart = false;
				add(jp);
				updateUI();
			}
		}

		setDockPosition(dockedPosition);
	}


	/**
	 * Hides the docked sorter through the main form, then moves jp or the clipart panel into a new
	 * FloatingPageSorter owned by the main form. pack sizes the window to that content, and the
	 * component listener lets a later move dock it again. The window is not shown here; activate
	 * or setVisible shows it.
	 */
	public void undock() {

		// save the value of isVisible and restore it after viewPagesorter() is called
		boolean visible = isVisible;
		resourceManager.getMainForm().viewPagesorter(false);
		isVisible = visible;

		floating = true;
		floatingPageSorter = new FloatingPageSorter(resourceManager.getMainForm());

		if (displayingSorter) {
			floatingPageSorter.setContentPane(jp);
		}
		else if (displayingClipart) {
			floatingPageSorter.setContentPane(dockingClipart);
			dockingClipart.showCloseLabel(false);
		}

		floatingPageSorter.pack();
		floatingPageSorter.addComponentListener(componentListener);
	}

	public boolean visible() {
		return isVisible;
	}

	/**
	 * A fresh DockingClipart replaces the cached one whenever the resource manager's localChanged
	 * flag is set, and one is created when none exists.
	 */
	public DockingClipart getDockingClipart() {
		if (ResourceManager.getInstance().localChanged)
			dockingClipart = null; 
		if (dockingClipart==null)
			dockingClipart = new DockingClipart();
		return 	dockingClipart;
	}

	public boolean isFloating() {
		return floating;
	}

	public FloatingPageSorter getFloatingPageSorter() {
		return floatingPageSorter;
	}

	public void doCopyPage() {
		resourceManager.getMainForm().copyPage();
	}

    public class PageSorterComponentListener extends ComponentAdapter
    {
		/**
		 * Runs on every move of the floating window; once the window reports isAbleToDock, the
		 * button is placed for the domain's stored side and dock moves the content back.
		 */
		public void componentMoved(ComponentEvent ce) {
            // dock the floating sorter when it has been moved into docking bounds
            if (floatingPageSorter.isAbleToDock()){ 
            	dockedPosition = domain.getDockPosition();
                setDockPosition(dockedPosition);
                dock();
            }
        }

		public void componentShown(ComponentEvent ce) {        	
        	resourceManager.getMainForm().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

    public class PageSorterMouseListener extends MouseAdapter implements MouseMotionListener 
    {
        protected PageSorter peer;

        /**
         * peer is handed to DrawPopup so that popup commands act on this sorter.
         */
        public PageSorterMouseListener(PageSorter peer){
            this.peer = peer;
        }
        
        /**
         * A click only marks a page panel selected; changing the domain page happens in
         * mousePressed.
         */
        public void mouseClicked( MouseEvent me ) {

            if (me.getSource() instanceof PageSorterPanel) {
                ((SorterPanel)me.getSource()).setSelected(true);
            }
            setScroller();

        }

        /**
         * Ignored during a slide show. On a SepPanel it drags the floating window; on a page panel
         * the first event fixes startIndex from the pointer height plus the scroll offset and
         * shows the drop cursor, and later events switch cursors near the edges and auto-scroll.
         */
        public void mouseDragged( MouseEvent mevt) {
            if(showingslide) return;

            if (mevt.getSource() instanceof SepPanel) {
                psMouseDrag(mevt);
            } else {

                // While an object is being moved between pages, dropIndex follows the pointer.
                if(domain.isMovingObject()) {
                    MouseEvent mevt2 = (MouseEvent)SwingUtilities.convertMouseEvent((PageSorterPanel)mevt.getSource(), mevt,scroller);
                    dropIndex = getPageIndex(mevt2.getY()+scroller.getVerticalScrollBar().getValue());
                }

                MouseEvent mevt2 = (MouseEvent)SwingUtilities.convertMouseEvent((PageSorterPanel)mevt.getSource(), mevt,scroller);

                if(!dragging) {
                    startIndex = getPageIndex(mevt2.getY()+scroller.getVerticalScrollBar().getValue());
                    dragging = true;
                    showCursor(dropcur);
                } else {
                    // The no-drop cursor shows within 10 pixels of the left or top, 12 of the
                    // right, or 60 of the bottom of this toolbar; the drop in mouseReleased still
                    // uses only the pointer height.
                    if(mevt2.getX()<10 || mevt2.getX()>getWidth()-12 || mevt2.getY() <10 || mevt2.getY() > getHeight()-60) {
                        showCursor(nodrop);
                    }
                    else 
                        showCursor(dropcur);

                    // Auto-scrolls up by one thumbnail height per event, clamped at 0: with a
                    // height of 100, a value of 150 becomes 50 and a value of 80 becomes 0.
                    if(mevt2.getY() < 60) {
                        int val = scroller.getVerticalScrollBar().getValue();
                        val = ((val - PageSorterPanel.sorterSize.height) >= 0)?val - PageSorterPanel.sorterSize.height:0;
                        scroller.getVerticalScrollBar().setValue(val);
                    }

                    // Scrolls down while the value is below the maximum; the scroll bar's model
                    // keeps the value in range.
                    if(mevt2.getY() > getHeight()-60) {
                        int val = scroller.getVerticalScrollBar().getValue();
                        if(val < scroller.getVerticalScrollBar().getMaximum()) 
                            scroller.getVerticalScrollBar().setValue(val + PageSorterPanel.sorterSize.height);
                    }

                }
            }
        }

        /**
         * Entering a page panel while an object is being moved settles the move through
         * mouseReleased, which clears the domain's moving flag, then shows the selection cursor.
         */
        public void mouseEntered(MouseEvent ree) {

            if(!domain.isMovingObject()) return;

            this.mouseReleased(ree);

            Toolkit tk = Toolkit.getDefaultToolkit();

            Image image = ResourceManager.getInstance().getImage("selection.png");
            Cursor c = tk.createCustomCursor(image , new Point( 0, 0 ), "cursorName");
            showCursor(c);
        }

        public void mouseMoved( MouseEvent me ) {
        }

        /**
         * Selects the pressed panel, clears the others, and moves the domain to page i/2 when that
         * page is not already current; box index 5 is page 2.
         */
        public void mousePressed(MouseEvent me) {
            dragstartX = me.getX();
            dragstartY = me.getY();

            ((SorterPanel)me.getSource()).setSelected(true);
            for(int i=0; i < box.getComponentCount(); i++)
            {
                if (i%2 != 0)
                {
                    if (box.getComponent(i)!= me.getSource())
                    {
                        ((PageSorterPanel)box.getComponent(i)).setSelected(false);
                    }
                    else
                    {
                        if (domain.getPageAt(i / 2) != domain.getCurrentPage() )
                        {
                            currentSelection = i;
                            domain.goToPage( i / 2);
                            resourceManager.getMainForm().updateDisplayNumber();
                            setScroller();
                        }
                    }
                }
            }
        }

        /**
         * Three cases. Ending a thumbnail drag moves pages from startIndex to dropIndex. Ending an
         * object move records in the domain whether the object landed on a different page, then
         * returns. Otherwise, and also after a drag, a non-left button opens the page popup at the
         * pointer.
         */
        public void mouseReleased( MouseEvent me) {

            if(dragging) {

                // The drop position uses the same height-plus-scroll formula as startIndex, so
                // equal values mean no move.
                MouseEvent mevt2 = (MouseEvent)SwingUtilities.convertMouseEvent((PageSorterPanel)me.getSource(), me,scroller);
                dropIndex = getPageIndex(mevt2.getY()+scroller.getVerticalScrollBar().getValue());
                if (startIndex != dropIndex)
                    movePages(startIndex, dropIndex);  
                dragging = false;

                // A docked sorter is shown again through setVisible, which also updates isVisible.
                if (floating) {
                    floatingPageSorter.invalidate();
                    floatingPageSorter.validate();
                } else
                    setVisible(true);

                showCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            } else if (domain.isMovingObject()) {

                MouseEvent mevt2 = (MouseEvent)SwingUtilities.convertMouseEvent((PageSorterPanel)me.getSource(), me,scroller);
                dropIndex = getPageIndex(mevt2.getY()+scroller.getVerticalScrollBar().getValue());

                if (dropIndex+1==domain.getCurrentPageIndex()) {
                    // object dropped back onto the same page
                    domain.setMoved(false);
                }
                else {
                    domain.setMoved(true);
                }

                domain.setMovingObject(false);
                return;
            }

            if (!SwingUtilities.isLeftMouseButton( me )) { 
            	
            	DrawPopup popup = new DrawPopup(peer);
            	popup.setupButtons(true);
            	
				popup.show( me.getComponent(), me.getX(), me.getY());
			}
            
            setScroller();

        }

    }

    /**
     * Casts the source to PageSorter and converts the event toward its root component before
     * psMouseUp, which resets the main form's cursor.
     */
    public void mouseDown( MouseEvent evt, int x, int y ) {
        	
        MouseEvent mevt = (MouseEvent)SwingUtilities.convertMouseEvent((PageSorter)evt.getSource(), evt, null);
        
        psMouseUp( mevt );
    };
}
