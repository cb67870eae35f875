package com.cyderia.draw;

import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.toolbars.FullScreenToolBar;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Handles whole screen.
 * 
 */
public abstract class FullScreen extends JFrame implements ViewContainerIF {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public FullScreen() throws Exception {
		// This must happen before the frame becomes displayable, since Swing rejects
		// setUndecorated on a displayable frame.
		setUndecorated(true);
		setAlwaysOnTop(true);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// The frame takes the full screen size, shifted by the domain's graphics offsets.
		setBounds( domain.getGraphicsXoff(), domain.getGraphicsYoff(), dim.width, dim.height);

		toolbar = new FullScreenToolBar(this);
		
		// When the toolbar loses activation, obtainFocus() pulls focus back to this frame unless
		// this frame already holds it.
		toolbarFocusMonitor = new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent we) {
				toolbar.setFocus(true);
			}
			@Override
			public void windowDeactivated(WindowEvent we) {
				toolbar.setFocus(false);
				obtainFocus();
			}
		};
		toolbar.addWindowListener(toolbarFocusMonitor);

		focusMonitor = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				thisInFocus = true;
			}
			@Override
			public void focusLost(FocusEvent e) {
				thisInFocus = false;
				obtainFocus();
			}
		};
		addFocusListener(focusMonitor);
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent we) {
				obtainFocus();
			}
		});
	}
	
	/**
	 * Copies current page
	 */
	public void copyPage() {
		try {
			domain.copyCurrentPage();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, ResourceManager.getInstance().getErrorString("FailedToCopyPage"));
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets visibelity of this class to false and call method doAnnotation in MainForm instance
	 */
	public void doAnnotation() {
		// The frame is hidden before annotation starts. failedScreenCapture() and screenCaptured()
		// show it again.
		setVisible(false);
		mainForm.doAnnotation();
	}
	
	/**
	 * Call method doDrawToolbarPrint in MainForm instance
	 */
	public void doDrawToolbarPrint() {
		mainForm.doDrawToolbarPrint();
	}
	
	/**
	 * Calls method doPrint in mainForm instance
	 */
	public void doPrint() {
		mainForm.doPrint();
	}
	
	/**
	 * Exits from full screen mode
	 * @param goVisible
	 */
	public void exitFullScreen(boolean goVisible) {
		setVisible(false);
		mainForm.exitFullScreen(goVisible);
	}
	
	/**
	 * Actions when capturing the screen was failed
	 */
	public void failedScreenCapture() {
		setVisible(true);
	}

	/**
	 * Returns this class instance
	 */
	public JFrame getFrame() {
		return(this);
	}
	
	/**
	 * Returns full screen tool bar instance
	 * @return
	 */
	public FullScreenToolBar getFullScreenToolBar() {
		return(toolbar);
	}
	
	/**
	 * Calls insertPage method in mainForm
	 */
	public void insertPage() {
		mainForm.insertPage();
	}
	
	/**
	 *  Inserts a new pageData into the page following the currently showing pageData
	 */
	public void insertPage(PageData insertAfterThisPage) {
		try {
			domain.appendNewPage(domain.getPageSorter().getPage());
		} catch (Exception e) {
			// Any exception from appending a page is reported with the too-many-pages message.
			JOptionPane.showMessageDialog(null, ResourceManager.getInstance().getErrorString("tomanypages"));
			System.out.println("Draw only supports 300 pages in a workbook");
		}
	}
	
	// Obtains focus
	private void obtainFocus() {
		// The check is deferred so that pending focus events can update thisInFocus and the
		// toolbar's focus flag before they are read.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The frame comes to the front only when neither it nor the toolbar has focus.
				// This keeps the two from taking focus from each other.
				if (!(toolbar.getFocus() || thisInFocus)) {
					toFront();
					domain.getPageRenderer().requestFocus();
				}
			}
		});
	}
	
	/**
	 * Does garbage collection, exits from full screen mode. go visible = true. 
	 */
	public void returnFromAnnotation() {
		System.gc();
		exitFullScreen(true);
	}
	
	/**
	 * Sets this visible
	 */
	public void screenCaptured() {
		setVisible(true);
	}

	public void screenCaptured(ImageObject imObj, boolean onCurrentPage) {
		
	}
	
	/**
	 * Calls setPenWidth method with given index
	 */
	public void setPenWidth(int index) {
		mainForm.setPenWidth(index);
	}
	
	/**
	 * If visible is true, full screen mode is enabled. Also sets necessary gui parts for full screen mode
	 * and show those. Otherwise disables full screen toolbars and hide those. 
	 */
	@Override
	public void setVisible(boolean visible) {
		if ( visible ) {
			// When already showing, a repeat call only brings the frame to the front, and only if
			// the toolbar does not hold focus.
			if ( isVisible()) {
				thisInFocus = false;
				if (!toolbar.getFocus()) {
					toFront();
				}
			}
			else {
				// These domain methods are called before 'super.setVisible(true)'
				// Add PageRenderer to front of fullscreen form
				getContentPane().add(domain.getPageRenderer());
				domain.getPageRenderer().setPageData(domain.getCurrentPage());
				// Enable full screen mode
				domain.enableFullScreen();
				// Select solid pen in full screen
				domain.getToolshandler().selectSolidPen();
				// Enable state changes applied from other view
				domain.attachViewToController(this);
				// Show full screen toolbars
				toolbar.setVisible(true);
				// The frame is shown only after the renderer, page, pen and toolbar are set up.
				// onSize() follows so layout uses the real size.
				super.setVisible(true);
				// Force layout to update
				domain.getPageRenderer().onSize();
				domain.appDoesHaveFocus();
				toolbar.setFocus(false);
				thisInFocus = false;
				obtainFocus();
				// Hiding nulls both monitors, so a later show makes new ones. The null check keeps
				// the monitors from the constructor from being registered twice on the first show.
				if (toolbarFocusMonitor == null) {
					toolbarFocusMonitor = new WindowAdapter() {
						@Override
						public void windowActivated(WindowEvent we) {
							toolbar.setFocus(true);
						}
						@Override
						public void windowDeactivated(WindowEvent we) {
							toolbar.setFocus(false);
							obtainFocus();
						}
					};
					toolbar.addWindowListener(toolbarFocusMonitor);
				}
				if (focusMonitor == null) {
					focusMonitor = new FocusAdapter() {
						@Override
						public void focusGained(FocusEvent e) {
							thisInFocus = true;
						}
						@Override
						public void focusLost(FocusEvent e) {
							System.out.println("fullscreen focus lost");
							thisInFocus = false;
							obtainFocus();
						}
					};
					addFocusListener(focusMonitor);
				}
			}
		}
		else {
			// Listeners are removed before the frame hides, so the focus loss caused by hiding
			// does not call obtainFocus() and bring the frame back.
			removeFocusListener(focusMonitor);
			focusMonitor = null;
			toolbar.removeWindowListener(toolbarFocusMonitor);
			toolbarFocusMonitor = null;
			toolbar.setFocus(false);
			thisInFocus = false;
			toolbar.setVisible(false);
			super.setVisible(false);
			// Full-screen mode is turned off in the domain only after the frame and toolbar are
			// hidden.
			domain.disableFullScreen();
		}
	}

	/**
	 * Go to first page.
	 */
	public void showFirstPage() {
		domain.goToFirstPage();
	}
	
	/**
	 * Go to last page
	 */
	public void showLastPage() {
		domain.goToLastPage();		
	}
	
	/**
	 * Go to next page.
	 */
	public void showNextPage() {
		domain.nextPage();		
	}
	
	/**
	 * Go to previous page.
	 */
	public void showPreviousPage() {
		domain.prevPage();		
	}
	
	protected DrawDomain domain = DrawDomain.getInstance();
	protected FocusAdapter focusMonitor = null;
	protected MainForm mainForm = ResourceManager.getInstance().getMainForm();
	protected boolean thisInFocus = false;
	// Tool bar
	protected FullScreenToolBar toolbar;
	protected WindowAdapter toolbarFocusMonitor = null;
}
