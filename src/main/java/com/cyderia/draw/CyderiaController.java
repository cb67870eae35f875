/*
 * Relays pen and stylus input from a native touch driver to the drawing page, and tells the driver
 * which screen rectangles (client and toolbar areas, the "stencils") the application covers.
 * Driver calls arrive through setPoint, setPointEx and setPen; setPointEx routes each stylus
 * sample to a flash area, a maths tool, the screen blind or the primary or secondary input
 * handler. Registration runs on a RegisterThread and must finish before any point is accepted.
 * Shared flags such as registered, hasStencils, whiteboardMode and interactiveEx are read and
 * written by the driver callbacks, the size listeners and the Swing event thread, and reset()
 * returns them all to their starting values.
 */
package com.cyderia.draw;

import com.cyderia.draw.input.FillColourInputHandler;
import com.cyderia.draw.input.SpotlightInputHandler;
import com.cyderia.draw.input.TTSInputHandler;
import com.cyderia.draw.input.TextInputHandler;
import com.cyderia.draw.input.WordSelectInputHandler;
import com.cyderia.draw.mathtools.MathToolController;
import com.cyderia.draw.toolbars.AnnotDlg;
import com.cyderia.draw.toolbars.DrawToolbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Passes input from the CydeRia driver on to the view. 
 * 
 */
public class CyderiaController {

	/**
	 * Not read or written by any method in this class.
	 */
	static boolean libLoaded;
	
	protected boolean annotate = false;
	
	protected boolean areaAnnotating = false;
	
	protected boolean goneFullscreen = false;
	
	/**
	 * set once a client area or toolbar area has been given to the driver
	 */
	protected boolean hasStencils = false;
	/**
	 * are we in interactive mode
	 */
	protected boolean interactiveEx = false;
	
	/**
	 * Top-left and bottom-right of the client area last sent to the driver, so clientAreaChanged
	 * can skip sending an unchanged rectangle.
	 */
	protected Point lastTl = null;
	
	protected Point lastBr = null;
	
	protected String mostRecentDevice = null;
	
	protected String mostRecentToolbar = null;
	
	/**
	 * Button state for the single-pointer setPoint path; compared with each event to tell a press,
	 * a release or a drag apart.
	 */
	protected boolean mouseDown = false;
	
	/**
	 * Holds a key for each stylus id whose button is currently down in setPointEx; the value is
	 * always true, and only the key's presence matters.
	 */
	protected Hashtable<Integer, Boolean> isMouseDown = new Hashtable<Integer, Boolean>();
	
	/**
	 * Stylus ids that currently hold the compass tool down.
	 */
	protected Vector<Integer> inMathTool = new Vector<Integer>();
	
	
	/**
	 * Position of the last drag passed on; only drags move it, so the 5-pixel filter compares
	 * against the previous drag, or against 0,0 before the first one.
	 */
	protected int prevX = 0;
	
	protected int prevY = 0;
	
	protected boolean registered;
	
	/**
	 * Kept after a timed-out join, so a later registerWithCyderia call can pick up a registration
	 * that finished late.
	 */
	protected RegisterThread registerThread = null;
	
	/**
	 * When non-null, events are turned into system mouse events through this Robot rather than
	 * sent to the input handlers.
	 */
	protected Robot rob;
	
	/**
	 * Class that initialises the driver 
	 *
	 */
	class RegisterThread extends Thread
	{
		/**
		 * Written by the registration thread and read by the caller after join or on a later call.
		 */
		private boolean returnCode = false;
		
		public boolean initialised()
		{
			return returnCode;
		}
		
		public void run() {
			try
			{
				// The native call can block, which is why it runs off the caller's thread.
				returnCode = registerWithDriver();
			}
			
			catch (UnsatisfiedLinkError usle)
			{
				System.out.println(usle.getMessage());
				returnCode = false;
			}
		}
		
	}
	
	/**
	 * Are we working on
	 * the screen? If it is
	 * false, we work in the cyderia page area.
	 */
	protected boolean screen = false;
	
	protected int selectedPen;
	
	/**
	 * Range of driver coordinates on each axis; points are scaled to screen pixels by screen size
	 * divided by this.
	 */
	protected Dimension cydeRiaResolution;
	
	protected boolean cyderiaScaled = false;
	
	protected ViewContainerIF view = null;
	
	protected boolean whiteboardMode = false;
	
	/**
	 * listeners that keep the driver's
	 * client area up to date
	 */
	protected ComponentAdapter pageSizeListener = null;
	
	protected ComponentAdapter mfSizeListener = null;
	
	protected boolean isCyderia3 = false;
	
	/**
	 * Time in milliseconds of the last setPen call that was accepted, used to drop repeats.
	 */
	long lastSetPen = 0;
	
	public CyderiaController() 
	{
		// Both axes span 65535 driver units, so for a 1920-pixel-wide screen each pixel covers 34
		// units after integer division.
		cydeRiaResolution = new Dimension (65535,65535);
		try
		{
			// Robot creation can fail, for example on a headless display; rob then stays null and
			// events go to the input handlers instead.
			rob = new Robot ();
		}
		
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}	
	
	public native void addToolbarArea (int left, int top, int right, int bottom);
	
	public boolean alreadyRegistered ()
	{
		return registered;
	}
	/**
	 * The Java flag is set before the native call, so it changes even when the native library is
	 * missing. Focus is claimed only when annotating starts.
	 */
	public void areaAnnotate (AnnotDlg pAnnotdlg, boolean flag)
	{
		try
		{
			areaAnnotating = flag;
			setAreaAnnotating (flag);
			
			if (flag)
			{
				setAppDoesHaveFocus ();	
			}
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
	}
	public void attachView (ViewContainerIF pView)
	{
		view = pView;	
	}
	/**
	 * sets the clientArea of the driver
	 *
	 */
	public void clientAreaChanged(boolean forceUpdate)
	{
		
		/**
		 * the client area is not set whilst text is being typed
		 */
		if (DrawDomain.getInstance().getPageRenderer().getPrimaryInputHandler() instanceof TextInputHandler)
			return;
		// Nothing is sent in whiteboard mode or while the page is hidden, because
		// getLocationOnScreen needs a showing component.
		if (isCyderia3() &&!whiteboardMode && DrawDomain.getInstance().getPageRenderer().isShowing())
		{
			try 
			{
				// With no stencils on record the rectangle is always resent, even if it matches
				// the last one.
				if (!hasStencils)
					forceUpdate = true;
				Point p = DrawDomain.getInstance().getPageRenderer().getLocationOnScreen ();
				int width = 
					DrawDomain.getInstance().getPageRenderer().getWidth ();
				int height = 
					DrawDomain.getInstance().getPageRenderer().getHeight ();
					
				// Example: a page at 100,50 with size 800 by 600 gives the rectangle 100,50 to
				// 900,650.
				Point br = new Point (width + p.x, height + p.y);
				if (lastTl == null || forceUpdate || !p.equals (lastTl) || !br.equals (lastBr))
				{
					lastTl = p;
					lastBr = br;
					try
					{
						setClientArea (p.x, p.y, br.x, br.y);
						// Set only after the native call succeeds, so a missing library leaves
						// hasStencils false.
						hasStencils = true;
					}
					catch (UnsatisfiedLinkError usle)
					{
						usle.printStackTrace ();
					}
				}
			}
			catch (Exception e) {
				System.out.println("clientAreaChanged "+e.getMessage());
			}
		}
	}
	
	/**
	 * Deregisters from the driver
	 *
	 */
	public boolean deRegisterWithCyderia ()
	{
		
		try
		{
			// The driver call returns true on success; the method returns the new registered flag,
			// so true means still registered.
			registered = !deregisterWithDriver ();
			return registered;
		}
	
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
		return false;
		
	}
	
	
	public void disableFullScreen ()
	{
		try
		{
			setFullScreenMode (false);
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
	}
	public void enableFullScreen()
	{
		try
		{
			setFullScreenMode (true);
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
		
		// Runs even when the native full-screen call failed.
		showingAnnotationToolbar (false);
		
	}
	public void doRightClick (int x, int y)
	{
		if (hasStencils)
		{
			DrawDomain dd = DrawDomain.getInstance ();
			if (!dd.getPageRenderer().isShowing())
				return;
			
			System.out.println ("doRightClick("+x+","+y+")");
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			Point p = dd.getPageRenderer().getLocationOnScreen();
			// Converts driver units to pixels local to the page: with 34 units per pixel, x =
			// 34000 becomes pixel 1000, then the page's screen x is subtracted.
			x = x / (cydeRiaResolution.width  / dim.width) - p.x; 
			y = y / (cydeRiaResolution.height / dim.height) - p.y;
			// Clicks outside the page leave the mode flags unchanged.
			if (!new Rectangle (dd.getPageRenderer().getSize()).contains (x, y))
				return;
			// A right click on the page switches out of whiteboard mode into interactive mode.
			interactiveEx = true;
			whiteboardMode = false;
		}
		
	}
	/**
	 * @return Returns the mostRecentDevice.
	 */
	public String getMostRecentDevice() {
		// Null is replaced by an empty string and stored, so callers never get null.
		if (mostRecentDevice == null)
			mostRecentDevice = "";
		return mostRecentDevice;
	}
	/**
	 * @return Returns the mostRecentToolbar.
	 */
	public String getMostRecentToolbar() {
		if (mostRecentToolbar == null)
			mostRecentToolbar = "";
		return mostRecentToolbar;
	}
	
	public int getSelectedPen ()
	{
		return selectedPen;
	}
	
	public ViewContainerIF getView ()
	{
		return view;
	}
	public String getUPDDVersion ()
	{
		try
		{
			return getVersion ();
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
			// Null signals that the native library could not be reached.
			return null;
		}
	}
	public boolean hasStencils ()
	{
		return hasStencils;
	}
	/**
	 * asks the driver whether it is in annotation mode
	 */
	public boolean inAnnotationMode() 
	{
		
		try
		{
			return driverInAnnotationMode ();
		}

		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
		return false;
	}
	/**
	 * close the main form
	 *
	 */
	public void initiateExit()
	{
		ResourceManager.getInstance ().getMainForm ().terminate ();
	}
	
	
	/**
	 * @return Returns the annotate.
	 */
	public boolean isAnnotate() {
		return annotate;
	}
	/**
	 * @return Returns the isCyderia3.
	 */
	public boolean isCyderia3() {
		return isCyderia3;
	}
	
	/**
	 * checks to see if a pen is selected
	 */
	
	public boolean isPenSelected()
	{
		
		try
		{
			return penSelected();
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
		return false;
	}
	
	/**
	 * @return Returns the screen.
	 */
	public boolean isScreen() {
		return screen;
	}
	/**
	 * @return Returns the whiteboardMode.
	 */
	public boolean isWhiteBoardMode() {
		return whiteboardMode;
	}
	
	public void prt (String str)
	{
		System.out.println (str);
	}
	
	
	
	/**
	 * minimise the view to the taskbar
	 *
	 */
	public void minimise ()
	{
		// In full screen the annotation action runs in place of iconifying the frame.
		if (DrawDomain.getInstance ().inFullScreen())
			ResourceManager.getInstance ().getFullScreen ().doAnnotation();
		else
		{
			JFrame jf = ResourceManager.getInstance ().getMainForm().getFrame();
			if (jf.isShowing())
			{
				if (jf.getState () != Frame.ICONIFIED) {
				    // minimize the frame
				    jf.setState (Frame.ICONIFIED);
				}
			}
		}
	}
	
	public void queryUser ()
	{
		
	}
	
	/**
	 * registerWithCyderia
	 * this will register with the 
	 * driver
	 * @return true if the registration was successful
	 */
	public boolean registerWithCyderia ()
	{
		boolean returnCode = false;
		
		// Once registration has succeeded, the driver is not contacted again.
		if ( registered ) return true;
		
		if (registerThread != null)
		{
			// A thread from an earlier call that timed out may have finished since then; its
			// result is read again without starting a second one.
			registered = registerThread.initialised();
			return registered;
		}
		
		try
		{
			registerThread = new RegisterThread ();
			registerThread.start ();
			
			try
			{
				// wait up to 11 seconds for the driver
				registerThread.join (11000);
				// If the join times out, the thread keeps running and returns false for now; a
				// later call reads its final result.
				returnCode = registerThread.initialised();
				if (!returnCode)
				System.out.println("can't register with driver");
				registered = returnCode;
			}
			
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
			System.out.println (usle.getMessage ());
			returnCode = false;
		}
		
		return returnCode;
	}
	
	/**
	 * removeAllStencils
	 * removes the stencils from the driver
	 */
	
	public void removeAllStencils()
	{
		if (!hasStencils) return;
		
		try
		{
			removeStencils ();
			hasStencils = false;
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
		
	}
	
	/**
	 * reset
	 * this will reset the 
	 * controller state and
	 * create a new robot
	 *
	 */
	
	public void reset ()
	{
		// All flags and listener references go back to their starting values, and the registration
		// thread reference is cleared so the next registerWithCyderia starts a new one. Listeners
		// already attached are not removed here.
		prevX = 0; 
		prevY = 0;
		view = null;
		goneFullscreen = false;
		mouseDown = false;
		areaAnnotating = false;
		registered = false;
		registerThread = null;
		cyderiaScaled = false;
		rob = null;
		whiteboardMode = false;
		hasStencils = false;
		interactiveEx = false;
		isCyderia3 = false;
		pageSizeListener = null;
		mfSizeListener = null;
		annotate = false;
		screen = false;
		
		try
		{
			rob = new Robot ();
		}
		
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
			
	}

	
	
	
	
	/**
	 * 
	 * @param tbEvent
	 */
	protected boolean sendMouseEventToView (final CydeRiaEvent tbEvent)
	{
		final DrawDomain dd = DrawDomain.getInstance ();
		// While the domain blocks driver input, the event is dropped and false returned; every
		// other path returns true.
		if (dd.isBlockingCyderia())
		{
			System.out.println ("domain blocking cyderia");
			return false;
		}
		
		// The button state in the event is compared with the stored state, and the event is tagged
		// as a press, a release or a drag.
		if (!mouseDown && tbEvent.getButtonDown())
		{
			mouseDown = true;
			tbEvent.setMouseDown();
		}
		else if (mouseDown && !tbEvent.getButtonDown())
		{
			mouseDown = false;
			tbEvent.setMouseUp();
		}
		else if (mouseDown && tbEvent.getButtonDown())
		{
			final int currentX = tbEvent.getX();
			final int currentY = tbEvent.getY();
			// Drags that stay within 5 pixels of the last one are dropped: from 100,100 a move to
			// 104,103 is ignored, while 106,100 becomes a drag and the new reference point.
			if (currentX < prevX - 5 || currentX > prevX + 5 
					|| currentY < prevY - 5 || currentY > prevY + 5)
			{
				prevX = currentX;
				prevY = currentY;
				tbEvent.setMouseDrag();
			}
			else
				return true;
		}
		// In whiteboard mode the event is scaled to the page size; a zero-sized page skips
		// scaling.
		if (whiteboardMode)
		{
			int width =
				dd.getPageRenderer ().getWidth ();
				
			int height = 
				dd.getPageRenderer ().getHeight ();
			if (width > 0 && height > 0)
				tbEvent.scaleEvent (width, height);
		}
		if (rob != null)
		{
			
			// The boolean passed depends on area annotation: false while area annotating, true
			// otherwise.
			if (areaAnnotating)
				tbEvent.createSystemMouseEvent (dd.getPageRenderer(), rob, false);
			else
			{
				tbEvent.createSystemMouseEvent (dd.getPageRenderer(), rob, true);
			}
		}
		else
		{	
			// Without a Robot, the handler calls are queued on the Swing event thread so they run
			// in arrival order with other UI work.
			final MouseEvent me = tbEvent.createMouseEvent (dd.getPageRenderer());
			if (tbEvent.isMouseDown()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dd.getPageRenderer().getPrimaryInputHandler().mouseDown( me);
					}
				});
				
			} else if (tbEvent.isMouseUp()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dd.getPageRenderer().getPrimaryInputHandler().mouseUp( me);
						// Flush any path being created.
						dd.getPageRenderer().fireUpdateEvent ();
					}
				});

			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dd.getPageRenderer().getPrimaryInputHandler().mouseDrag ( me);
					}
				});
			}
		
		}
		return true;
	}
	protected native boolean deregisterWithDriver ();




	
	
	protected native boolean driverInAnnotationMode ();
	
	protected native boolean driverInInteractiveExMode ();
	
	public void setAppDoesHaveFocus ()
	{
		try
		{
			setAppFocus (true);
			// In full screen the toolbar sets its own stencil if it lacks focus; otherwise the
			// client area is resent with a forced update.
			if (DrawDomain.getInstance().inFullScreen())
			{
				if (!ResourceManager.getInstance ().getFullScreen ().getFullScreenToolBar().getFocus())
						ResourceManager.getInstance ().getFullScreen ().getFullScreenToolBar().setStencil();
			}
			else 
				clientAreaChanged(true);
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();	
		}
	}
	
	public void setAppDoesNotHaveFocus ()
	{
		try
		{
			setAppFocus (false);
			// Losing focus clears every stencil from the driver after telling it focus has gone.
			removeAllStencils();
			
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
	}
	
	
	
	protected native boolean registerWithDriver ();
	
	
	/**
	 * @param isCyderia3 The isCyderia3 to set.
	 */
	public void setCyderia3(boolean isCyderia3) {
		System.out.println ("isCyderia3 = "+isCyderia3);
		this.isCyderia3 = isCyderia3;
		if (isCyderia3)
		{
			// Each listener is created once and reused, so the same object can be removed when the
			// flag is turned off.
			if (pageSizeListener == null)
			pageSizeListener = new ComponentAdapter ()
			{
				public void componentHidden(ComponentEvent e) {
				}
				
				// Page moves, resizes and showing resend the area only if it actually changed.
				public void componentMoved(ComponentEvent e) {
					clientAreaChanged(false);
				}
				
				public void componentResized(ComponentEvent e) {
					clientAreaChanged(false);
				}
				
				public void componentShown(ComponentEvent e) {
					clientAreaChanged(false);
				}
				
			}
			;
			
			DrawDomain.getInstance().getPageRenderer().addComponentListener (pageSizeListener);
			
			if (mfSizeListener == null)
			mfSizeListener = new ComponentAdapter ()
			{
				public void componentMoved(ComponentEvent e) {
					// A move of the main form forces a resend even when the page's rectangle
					// compares equal to the last one sent.
					clientAreaChanged(true);
				}
			}
			;
			
			ResourceManager.getInstance().getMainForm().addComponentListener (mfSizeListener);
			
		}
		
		else
		{
			if (pageSizeListener != null)
				DrawDomain.getInstance().getPageRenderer().removeComponentListener (pageSizeListener);
			
			if (mfSizeListener != null)
				ResourceManager.getInstance().getMainForm().removeComponentListener (mfSizeListener);
			
		}
	
	}
	
	
	/**
	 * This tells us why we've been launched
	 *
	 */
	
	public void setLaunchMode (boolean pscreen, boolean pannotate)
	{
		screen = pscreen;
		annotate = pannotate;
		
	}
	
	public void setMainFormMinimised (final boolean flag)
	{
		try
		{
			// The native flag is set later on the Swing event thread, not in the calling thread.
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					setMinimisedFlag (flag);
				}
			});
			
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
	}
	
	protected native void setMinimisedFlag (boolean minimised);
		
	
	
	
	/**
	 * @param mostRecentDevice The mostRecentDevice to set.
	 */
	public void setMostRecentDevice(String mostRecentDevice) {
		this.mostRecentDevice = mostRecentDevice;
	}
	
	/**
	 * @param mostRecentToolbar The mostRecentToolbar to set.
	 */
	public void setMostRecentToolbar(String mostRecentToolbar) {
		this.mostRecentToolbar = mostRecentToolbar;
	}
	
	public void setPen (final int i, final boolean wb)
	{
		
		long thisSetPenTime = System.currentTimeMillis ();
		// Calls within 300 ms of the last accepted one are dropped: a call at time 1000 is
		// accepted, one at 1200 is ignored, and one at 1350 is accepted.
		if (thisSetPenTime - lastSetPen < 300)
			return;
		lastSetPen = thisSetPenTime;
		// The fields are set at once, but the tool change itself runs later on the event thread.
		whiteboardMode = wb;
		selectedPen = i;
		try
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run ()
				{
					DrawDomain dd = DrawDomain.getInstance ();
					// While the spotlight tool is active, any pen button only leaves the spotlight
					// view.
					if (dd.getPageRenderer().getPrimaryInputHandler() instanceof SpotlightInputHandler)
					{
						ResourceManager.getInstance().getMainForm().exitSpotlightView ();	
						return;
					}
					// Ids 2 to 7 are colour pens: the eraser is dropped and a solid pen chosen
					// before the colour is set. In an annotation dialog outside whiteboard mode, a
					// screen capture follows.
					if (i >= 2 & i <= 7)
					{
						dd.getToolshandler().removeEraser ();
						dd.getToolshandler().selectSolidPen();
					  switch(i) {
					    case 2:
					    	dd.getToolshandler().setPenColour (Color.black);
					      break;
					    case 3:
					        dd.getToolshandler().setPenColour (Color.red);
					      break;
					    case 4:
					    	dd.getToolshandler().setPenColour (DrawToolbar.BROWN_COLOUR);
					      break;
					    case 5:
					        dd.getToolshandler().setPenColour (Color.green);
					      break;
					    case 6:
					    	dd.getToolshandler().setPenColour (DrawToolbar.PINK_COLOUR);
					      break;
					    case 7:
					        dd.getToolshandler().setPenColour (Color.blue);
					      break;
					    }
						
						if (dd.displayingAnnotDlg() && !whiteboardMode)
						{
							AnnotDlg annot = dd.getAnnotDlg();
							if (annot != null)
							annot.doScreenCapture(null);
						}
						
					}
					
					else {
						// Other ids do nothing while the annotation dialog is showing.
						if (dd.displayingAnnotDlg()) return;
					}
				
					// Ids 0 and 1 pick the small and large eraser, 8 to 14 run page actions on the
					// view, and any other id does nothing.
					switch(i) {
						case 0:
							dd.getToolshandler().selectEraserPen();
							break;
						case 1:
							dd.getToolshandler().selectLargeEraserPen();
							break;
						case 2:
					    	dd.getToolshandler().setPenColour (Color.black);
							break;
						case 3:
					        dd.getToolshandler().setPenColour (Color.red);
							break;
						case 4:
					    	dd.getToolshandler().setPenColour (DrawToolbar.BROWN_COLOUR);
							break;
						case 5:
					        dd.getToolshandler().setPenColour (Color.green);
							break;
						case 6:
					    	dd.getToolshandler().setPenColour (DrawToolbar.PINK_COLOUR);
							break;
						case 7:
					        dd.getToolshandler().setPenColour (Color.blue);
							break;
						case 8:
						{
							// In full-screen annotation outside whiteboard mode, id 8 starts
							// annotation rather than inserting a page.
							if (dd.inFullScreen() && dd.annotating() && !whiteboardMode)
								view.doAnnotation();
							else
								view.insertPage ();
						}
						break;
						case 9:
							view.copyPage ();
							break;
						case 10:
							view.doDrawToolbarPrint();
							break;
						case 11:
							view.showFirstPage();
							break;
						case 12:
							view.showPreviousPage();
							
						break;
						case 13:
							view.showNextPage();
							break;
						case 14:
							view.showLastPage ();
							break;
						default:
						break;	
					}
				}
				
			});
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		System.out.println ("finished setpen");
			
	}
	/**
	 * this is called when the driver calls us
	 * with data about the position. We want to
	 * pass the data straight onto the view window
	 * @param tbX
	 * @param tbY
	 * @param pressed
	 */
	public void setPoint (int tbX, int tbY, boolean pressed)
	{
		
		
		// Points that arrive before registration finishes are dropped.
		if (!registered)
		{
			System.out.println ("not finished registering yet");
			return;
		}
		
		CydeRiaEvent tbEvent = new CydeRiaEvent (tbX, tbY, pressed, 
				cydeRiaResolution.width, cydeRiaResolution.height);
		sendMouseEventToView (tbEvent);
		// Any point from this path clears interactive mode.
		interactiveEx = false;
		}
	
    /**
    * position data from the driver for a stylus
    * @param stylus
    * @param tbX
    * @param tbY	
	* @param z
	* @param mouseDown
    */
	public void setPointEx (int stylus, int tbX, int tbY, float z, boolean mouseDown)
	{
		if (!registered)
		{
			System.out.println ("not finished registering yet");
			return;
		}
		
		// Nothing is drawn until a client area or toolbar area has been given to the driver.
		if (!hasStencils) return;
		
		DrawDomain dd = DrawDomain.getInstance();
		
		if (dd.menuActivated()) return;
		
		if (!dd.getPageRenderer().isShowing()) return;
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		
		Page p1 = DrawDomain.getInstance().getPageRenderer();
		// Scales driver units to screen pixels and then to page-local pixels: on a 1920-pixel
		// screen, tbX = 32768 gives 32768 * 1920 / 65535 - 1 = 959.
		Point p = new Point (tbX * dim.width/cydeRiaResolution.width - 1, tbY * 
				dim.height / cydeRiaResolution.height - 1);
		SwingUtilities.convertPointFromScreen (p, p1);
		
		int x = p.x;
		int y = p.y;
		
		// This sets the flag directly and does not attach the size listeners that
		// setCyderia3(true) adds.
		isCyderia3 = true;
		/**
		 * Some times people drag
		 * outside the screen area
		 */
		Rectangle pr = p1.getBounds ();
		// Bounds are shifted to the origin so they can be compared with page-local x and y.
		pr.translate (-pr.x, -pr.y);
		if (!pr.contains (x, y))
		{
			// When the stylus leaves the page, a held button is released with a synthetic up at
			// 0,0, so a stroke never stays open off the page. The release goes to the same
			// handler that the stylus draws with below.
			if (!(stylus == 1 && dd.getDualToolbarVisible () && p1.getSecondaryInputHandler() != null)) {
				if (p1.getPrimaryInputHandler().isButtonDown(stylus))
					p1.getPrimaryInputHandler().upDateFromUPDD (stylus, 0, 0, 1.0f, false);
			}
			else {
				if (p1.getSecondaryInputHandler().isButtonDown(stylus))
					p1.getSecondaryInputHandler().upDateFromUPDD (stylus, 0, 0, 1.0f, false);
			}
			
			return;
		}
		else
		{
			// From here, p holds screen coordinates for convertToMouseInput, while x and y stay
			// page-local for hit tests and drawing.
			SwingUtilities.convertPointToScreen (p, p1);
		}
		
			// Flash content and the word-select, text-to-speech and fill tools take plain mouse
			// input instead of stylus strokes.
			if (dd.getCurrentPage().withinFlashBounds (x, y))
			{
				p1.getPrimaryInputHandler().convertToMouseInput(p.x, p.y,mouseDown);
				return;
			}
			else if (p1.getPrimaryInputHandler() instanceof WordSelectInputHandler
					|| p1.getPrimaryInputHandler() instanceof TTSInputHandler
					|| p1.getPrimaryInputHandler() instanceof FillColourInputHandler)
			{			
				p1.getPrimaryInputHandler().convertToMouseInput (p.x, p.y, mouseDown);
				return;
			}
		
		
		/**
		 * ignore positions within the fullscreen toolbar's bounds
		 */
		if (dd.inFullScreen() && ResourceManager.getInstance().getMainForm().getFullScreenToolBar() != null)
		{
			// The toolbar's bounds are tested against page-local coordinates; positions inside
			// them are ignored.
			if (ResourceManager.getInstance().getMainForm().getFullScreenToolBar().getBounds().contains (x, y))
			return;
		}
		
		// The screen blind, protractor, ruler and compass capture a stylus only when it has no
		// stroke under way, so a stroke started on the page keeps drawing even when it crosses
		// them.
		if (DrawDomain.getInstance().isShowingScreenBlind() && isMouseDown.get (new Integer (stylus)) == null
				&& p1.getScreenBlindRect().contains(new Point (x, y)))
		{
			p1.getPrimaryInputHandler().convertToMouseInput(p.x, p.y,mouseDown);
			return;
		}
		
		if (p1.getMathToolInputHandler(MathToolController.MathToolType.PROTRACTOR) != null
				&& isMouseDown.get (new Integer (stylus)) == null
				&& p1.getMathToolInputHandler(MathToolController.MathToolType.PROTRACTOR).getMathTool().withinArea(new Point (x, y)))
		{
			p1.getMathToolInputHandler(MathToolController.MathToolType.PROTRACTOR).convertToMouseInput(p.x, p.y, mouseDown);
			return;
		}
		
		if (p1.getMathToolInputHandler(MathToolController.MathToolType.RULER) != null
				&& isMouseDown.get (new Integer (stylus)) == null
				&& p1.getMathToolInputHandler(MathToolController.MathToolType.RULER).getMathTool().withinArea(new Point (x, y)))
		{
			p1.getMathToolInputHandler(MathToolController.MathToolType.RULER).convertToMouseInput(p.x, p.y,mouseDown);
			return;
		}
		
		if (p1.getMathToolInputHandler(MathToolController.MathToolType.COMPASS) != null
				&& isMouseDown.get (new Integer (stylus)) == null
				&& p1.getMathToolInputHandler(MathToolController.MathToolType.COMPASS).getMathTool().withinArea(new Point (x, y)))
		{
			
			p1.getMathToolInputHandler(MathToolController.MathToolType.COMPASS).convertToMouseInput(p.x, p.y, mouseDown);
			
			// Tracks which styluses hold the compass; Integer.valueOf makes remove take out the
			// element and not an index.
			if (mouseDown)
			{
				if (!inMathTool.contains (stylus))
					inMathTool.add (stylus);
			}
			
			else
			{
				inMathTool.remove (Integer.valueOf (stylus));
			}
			return;
		}
		
		if (mouseDown)
		{
			if (isMouseDown.get (new Integer (stylus)) == null)
				isMouseDown.put (new Integer (stylus), new Boolean (true));
		
		}
		else
		{
			isMouseDown.remove (new Integer (stylus));
		}
		
		// Records pressure for this stylus, and as a side effect leaves whiteboard mode and enters
		// interactive mode.
		setZvalue(stylus, z);
			if (p1.getPrimaryInputHandler() instanceof SpotlightInputHandler)
			{
				p1.getPrimaryInputHandler().upDateFromUPDD (stylus, x, y, z, mouseDown);
				return;
			}
			
			// Stylus 1 draws with the secondary handler while dual toolbars show and that handler
			// exists; every other case uses the primary handler.
			if (stylus == 1 && dd.getDualToolbarVisible () && p1.getSecondaryInputHandler() != null)
				p1.getSecondaryInputHandler().upDateFromUPDD (stylus, x, y, z, mouseDown);
			else
				p1.getPrimaryInputHandler().upDateFromUPDD (stylus, x, y, z, mouseDown);

			
		}
	
	
    /**
     * WhiteBoard Mode 
     * @param wb
     */
	public void setWhiteboardMode (boolean wb)
	{
		
		System.out.println ("setWhiteboardMode called with "+wb);
		
		// Acts when the mode changes or when coming out of interactive mode; entering whiteboard
		// mode clears the driver's stencils.
		if (whiteboardMode != wb || interactiveEx)
		{
			whiteboardMode = wb;
			
			if (whiteboardMode && interactiveEx)
				interactiveEx = false;
			
			if (whiteboardMode)
				removeAllStencils();
		}
		// Dual toolbars are hidden and the current tool rebroadcast on every call, whether or not
		// the mode changed.
		if (DrawDomain.getInstance().getDualToolbarVisible())
		{
			ResourceManager.getInstance().getMainForm().viewDualToolbars(false);
		}
		DrawDomain.getInstance().getToolshandler().broadcastTool();
		
	}
	
	public void setZvalue (int stylus, float f)
	{
		// Stylus 1 feeds the secondary pressure value; every other id feeds the primary one.
		if (stylus == 1)
			DrawDomain.getInstance().setSecondaryZValue(f);
		else
			DrawDomain.getInstance().setPrimaryZValue(f);
		whiteboardMode = false;
		interactiveEx = true;
	}
	
	protected native boolean penSelected ();

	public void showingAnnotationToolbar (boolean b)
	{
		try
		{
			setShowingAnnotationToolbar (b);
			
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
	}
	
	/**
	 * takes overall x, y for window
	 * @param topleft
	 * @param bottomRight
	 */
	public void showingDialog (Point topleft, Point bottomRight)
	{
		if (!isCyderia3() || whiteboardMode)
			return;
		
		try
		{
			// The client area is sent first when no stencils exist, so the driver has it before
			// the toolbar area is added.
			if (!hasStencils)
				clientAreaChanged(true);
		
			addToolbarArea (topleft.x, topleft.y, bottomRight.x, bottomRight.y);
			hasStencils = true;
		}
		
		catch (UnsatisfiedLinkError usle)
		{
			usle.printStackTrace();
		}
	}
	
	protected native void setShowingAnnotationToolbar (boolean b);
	/**
	 * tells the driver whether
	 * the application has focus
	 */
	protected native void setAppFocus (boolean hasFocus);
		
	protected native void setAreaAnnotating (boolean flag);
		
	protected native void setClientArea (int left, int top, int right, int bottom);
	
	protected native void setFullScreenMode (boolean b);
	
	// getting the driver version
	protected native String getVersion();
	
	
	protected native void removeStencils();
	
	/**
	 * @return true if this is a CydeRia 3 not in whiteboard mode
	 */
	public boolean needs3D() {
		// The non-short-circuit & still gives true only when isCyderia3 is true and whiteboard
		// mode is off.
		return isCyderia3 & !whiteboardMode;
	}


}
