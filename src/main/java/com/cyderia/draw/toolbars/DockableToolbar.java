/*
 * Toolbar that reacts to being hosted in a JDialog rather than in the main form. A hierarchy
 * listener fires on each parent change. In a dialog it attaches, once each, a listener that keeps
 * the dialog on screen and a focus listener, and any window other than the main form also gets a
 * close listener. Back in the main form, the focus listener is dropped and stencils are cleared.
 * Stencil calls are made only when the controller exists and passes isCyderia3, and they report
 * the toolbar's screen rectangle to the controller.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;
import com.cyderia.draw.ResourceManager;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Toolbar that switches between being floating and dockable
 *
 */
public class DockableToolbar extends JToolBar {
	private static final long serialVersionUID = 1L;
	protected int lastMouseX = 0;
	protected int lastMouseY = 0;      
	protected int lastx = 0, lasty = 0;
	protected boolean horizontal = true;
	protected MainForm myParent;
	protected ResourceManager resourceManager = ResourceManager.getInstance();
	protected Border rolloverBorder;
	protected Border selectedToggleBorder;
	protected ComponentAdapter dialogListener;
	protected Robot robot;
	/**
	 * Lets the anonymous listeners below refer to the toolbar, since inside them this is the
	 * listener.
	 */
	protected DockableToolbar toolbar;
	protected FocusListener focusListener;
	private WindowAdapter closeListener;
	
	protected boolean hasFocus = false;
	
	/**
	 * Returns the flag that focusListener sets on focus gained, not the component's live focus
	 * state.
	 */
	public boolean hasFocus() {
		return hasFocus;
	}

	
	/**
	 * Holds the same Dimension object as ToolbarHandler.buttonSize, so resizing it changes the
	 * size seen through that field too.
	 */
	public Dimension buttonSize = ToolbarHandler.buttonSize;
	

	
	public DockableToolbar(MainForm mf) {
		super();
		this.myParent = mf;
		toolbar = this;
		this.setFloatable(false);
		initComponents();
	}
	
	protected void initComponents() {
		try {
			// If the Robot cannot be created, it stays null and the mouse release below is
			// skipped.
			robot = new Robot();
		} catch (AWTException ex) {
			ex.printStackTrace();
		}
		
		// The listener that keeps the floating dialogs on the desktop screen
		dialogListener = new ComponentAdapter() {
			// Clamps the dialog into the screen rectangle starting at (0,0): on a 1920-wide
			// screen, a 200-wide dialog moved to x=1800 reaches 2000 and is put back at x=1720.
			// Left and top are checked first, so a dialog larger than the screen ends up aligned
			// to the right or bottom edge.
			public void componentMoved (ComponentEvent e) {
				JDialog dialog = (JDialog) e.getSource();
				int dialogX = dialog.getX();
				int dialogY = dialog.getY();
				int dialogW = dialog.getWidth();
				int dialogH = dialog.getHeight();
				
				int frameX = 0;
				int frameY = 0;
				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				int frameW = dim.width;
				int frameH = dim.height;
				boolean needToMove = false;
				
				if (dialogX < frameX) {
					dialogX = frameX;
					needToMove = true;
				}
				if (dialogY < frameY) {
					dialogY = frameY;
					needToMove = true;
				}
				if (dialogX + dialogW > frameX + frameW) {
					dialogX = (frameX + frameW) - dialogW;
					needToMove = true;
				}
				if (dialogY + dialogH > frameY + frameH) {
					dialogY = (frameY + frameH) - dialogH;
					needToMove = true;
				}
				if (needToMove) {
					// Releasing button 1 ends the user's drag before the dialog is moved back.
					if (robot != null) {
						// Release the mouse button.
						robot.mouseRelease(InputEvent.BUTTON1_MASK);
					}
					dialog.setLocation(dialogX, dialogY);
				}
				// After every move, the stencil follows the dialog's new position.
				if(DrawDomain.getInstance().getController() != null && DrawDomain.getInstance().getController().isCyderia3())
					setStencil();
			}
		};
		
		// Set the stencil on focus gained
		focusListener = new FocusListener() {
			public void focusGained(FocusEvent arg0) {
				hasFocus = true;
				if(DrawDomain.getInstance().getController() != null && DrawDomain.getInstance().getController().isCyderia3())
					setStencil();
			}
			public void focusLost(FocusEvent arg0) {
			}
		};
		
		closeListener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ResourceManager.getInstance().getMainForm().viewCustomToolbar(true, true);
			}
		};
		
		this.addHierarchyListener(
			new HierarchyListener() {
				public void hierarchyChanged(HierarchyEvent e) {
					boolean listenerAdded;
					
					// Runs on every hierarchy change, so each attach step below first checks that
					// the listener is not already present, which avoids duplicates.
					Window window = SwingUtilities.getWindowAncestor(toolbar);
					if (window instanceof JDialog) {
						listenerAdded = false;
						for (ComponentListener listener : window.getComponentListeners()) {
							if (listener == dialogListener) {
								listenerAdded = true;
								break;
							}
						}
						if (!listenerAdded) {
							window.addComponentListener(dialogListener);
						}
						if(DrawDomain.getInstance().getController() != null && DrawDomain.getInstance().getController().isCyderia3()) {
							setStencil();
						}
						if (!Arrays.asList(getFocusListeners()).contains(focusListener)) {
							addFocusListener(focusListener);
						}
					}
					// Any host window other than the main form gets the close listener, which
					// calls the main form's viewCustomToolbar(true, true) when that window is
					// closed.
					if(window != null && (window instanceof MainForm == false)) {
						if (!Arrays.asList(window.getWindowListeners()).contains(closeListener)) {
							window.addWindowListener(closeListener);
						}
					}
					// Back in the main form, the focus listener is detached and, under the
					// isCyderia3 check, all stencils are removed.
					if(window instanceof MainForm) {
						removeComponentListener(dialogListener);
						removeFocusListener(focusListener);
						if(DrawDomain.getInstance().getController() != null && DrawDomain.getInstance().getController().isCyderia3()) {
							DrawDomain.getInstance().getController().removeAllStencils();
						}
					}
				}
			}
		);
		this.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
			}
		});
	}
	
	public void setStencil() {
		// Block out the toolbar
		if(this.isShowing()) {
			Rectangle r = this.getBounds();
			Point p = this.getLocationOnScreen();
			DrawDomain.getInstance().getController().showingDialog(p, new Point(r.width+p.x, r.height+p.y));
		}
	}
	
	protected void calculatePosition() {
		Point p = this.getLocationOnScreen();
		System.out.println("toolbar at "+p);
		// A toolbar whose screen position is left of or above the screen origin is moved to
		// (10,10) in its parent's coordinates; it must be showing for getLocationOnScreen to work.
		if(p.x<0 || p.y<0) {
			this.setLocation(10, 10);
			System.out.println("toolbar now at "+this.getLocationOnScreen());			
		}
	}
	
	/**
	 * Check if the toolbar is in floating state
	 */
	public boolean isFloating() {
		// Only a JDialog ancestor counts as floating, so having no window or sitting in the main
		// form gives false.
		Window window = SwingUtilities.getWindowAncestor(toolbar);
		if (window instanceof JDialog) 
			return true;
		return false;
	}
}
