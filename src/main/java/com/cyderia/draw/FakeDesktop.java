/*
 * Shows an undecorated, always-on-top frame painted with a supplied screenshot so the user can
 * drag out a rectangle or freehand region, then stores the selected pixels as a page background or
 * as an image object. The mouse press, drag and release handlers update the shared selection state
 * (dragRect, myShape, origx/lastx), which paintComponent reads to draw a dashed outline over the
 * frozen screenshot. On release the region is cut from the screenshot and a DlgSetCapturedAs
 * choice routes it to setBackground or addImageObject. killTimer then hides the frame, and
 * setVisible(false) turns that into a full teardown and dispose. A static Swing timer started on
 * show cancels the selection after nine seconds unless a drag repaint stops it first.
 */
package com.cyderia.draw;

import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.toolbars.AnnotDlg;
import com.cyderia.draw.toolbars.FullScreenToolBar;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class FakeDesktop extends JFrame implements ViewContainerIF
{
private static final long serialVersionUID = 1L;
/**
 * Shared by every instance, and each init replaces it. The first throttled drag repaint stops it
 * and nothing in the mouse handlers restarts it, so its timeout only cancels a selection that has
 * not begun painting.
 */
protected static Timer timer;

/**
 * Dash pattern of 3 pixels drawn and 2 skipped, used for the 1-pixel selection outline.
 */
protected static final float [] DASH1 = {3.0f,	2.0f};
protected static final BasicStroke DASHED = 
								new BasicStroke(1.0f,
                                           BasicStroke.CAP_BUTT,
                                           BasicStroke.JOIN_MITER,
                                           10.0f, DASH1, 0.0f);

protected DrawDomain domain = DrawDomain.getInstance();
protected AnnotDlg annotDlg;

protected MouseMotionAdapter mouseMotionListener;
protected MouseAdapter mouseListener;
protected WindowAdapter windowAdapter;

/**
 * Current selection in frame coordinates; it is null until the first press and again after
 * killTimer. Its x and y also become the placed image's position.
 */
protected Rectangle dragRect = null;
/**
 * Area repainted on each drag step: the old and new selection plus a 2-pixel margin.
 */
protected Rectangle clipRect = null;
protected GeneralPath myShape = null;

/**
 * True selects by a freehand path in myShape; false selects the rectangle from the press point to
 * the current point.
 */
protected boolean freeHand = true;
protected boolean dragging = false;
protected int lastMouseX = 0;
protected int lastMouseY = 0;
protected int lastx = 0;
protected int lasty = 0;
protected int origx = 0;
protected int origy = 0;
/**
 * Minimum milliseconds between drag repaints, retuned after each repaint from how long painting
 * took.
 */
protected int discard = 60;
/**
 * Event time of the last drag event that triggered a repaint.
 */
protected long lastWhen = 0;

protected BufferedImage screen = null;
protected JPanel contentPanel = null;

public
FakeDesktop(AnnotDlg anndlg, BufferedImage im, boolean isFreehand)
{
	super();
	
	setUndecorated(true);	
	annotDlg = anndlg;
	
	screen = im;
	freeHand = isFreehand;
	
	init();
} //FakeDesktop

/**
 * rescaleScreenCap must run before the ImageObject is built, because it also moves dragRect, whose
 * x and y become the object's position. Any failure shows the FailedToStoreScreenCapture message
 * and reports failedScreenCapture to the main form.
 */
protected void
addImageObject(BufferedImage screenCap, boolean captureOnCurrentPage)
{
	try
	{
		domain.annotating(true);

		BufferedImage scaledScreenCap = rescaleScreenCap(screenCap);

		ImageObject imgObj =
			new ImageObject(scaledScreenCap, screenCap, dragRect.x, dragRect.y, 1.0, 1.0);

		ResourceManager.getInstance().getMainForm().screenCaptured(imgObj,
				captureOnCurrentPage);
	}
	catch (Exception e)
	{
		e.printStackTrace();
		JOptionPane.showMessageDialog(
				null,
				ResourceManager.getInstance().getErrorString(
						"FailedToStoreScreenCapture"));
		ResourceManager.getInstance().getMainForm().failedScreenCapture();
	}
} //addImageObject

/**
 * Shrinks a capture larger than the page display size so it fits inside with its aspect ratio
 * kept. It then moves dragRect so the selection lies inside the page with a 2-pixel margin. A null
 * capture is returned unchanged and leaves dragRect alone.
 */
private BufferedImage rescaleScreenCap (BufferedImage mscreenCap)
{
	if (mscreenCap != null)
	{
		
		double pageWidth = DrawDomain.getInstance().getPageRenderer().displayDimension.width;
		double pageHeight = DrawDomain.getInstance().getPageRenderer().displayDimension.height;
		
		int screenCapWidth = mscreenCap.getWidth (null);
		int screenCapHeight = mscreenCap.getHeight (null);
		
		// se o tamanho da imagem for maior que o tamanho da pagina criar copia pequena
		if ((screenCapWidth > pageWidth) || (screenCapHeight > pageHeight))
		{
			double finalw = screenCapWidth;
			double finalh = screenCapHeight;
			
			if (screenCapWidth > pageWidth)
			{
				finalw = pageWidth;
			}
			
			if (screenCapHeight > pageHeight)
			{
				finalh = pageHeight;
			}
						
			double r = 1.0;
			
			// r is the long side over the short side, and the short side is then derived from the
			// clamped long side. Example: 1600x800 on an 800x600 page clamps to 800x600, r = 2, so
			// the height becomes 800 / 2 = 400, giving 800x400.
			if (screenCapWidth > screenCapHeight)
			{
				r = (double) screenCapWidth / screenCapHeight;
			}
			else
			{
				r = (double) screenCapHeight / screenCapWidth;
			}			
			
			if (screenCapWidth > screenCapHeight)
			{
				finalh = finalw / r;
			}
			else
			{
				finalw = finalh / r;
			}
			
			// The derived side can still exceed the page, so both sides are scaled down again by
			// the overflowing ratio; e.g. 1000x900 on an 800x600 page first gives 800x720, then
			// 666x600.
			if (finalw > pageWidth)
			{
				finalh = finalh * pageWidth / finalw;
				finalw = pageWidth;
			}
			
			if (finalh > pageHeight)
			{
				finalw = finalw * pageHeight / finalh;
				finalh = pageHeight;
			}
			
			Image im = Toolkit.getDefaultToolkit().createImage(mscreenCap.getSource());			
			im = mscreenCap.getScaledInstance((int)finalw, (int)finalh, Image.SCALE_DEFAULT);
			
			// Copies the scaled image into an ARGB buffer so the caller gets a BufferedImage
			// again.
			mscreenCap = new BufferedImage(im.getWidth (null), im.getHeight (null), BufferedImage.TYPE_INT_ARGB);
			Graphics g = mscreenCap.getGraphics ();
			g.drawImage (im, 0, 0, null);
			g.dispose ();
		}
		
		///// posicionar a imagem de modo a caber na pagina
		
		if((dragRect.x + (dragRect.width)) >= pageWidth)
		{
			dragRect.x = (int)(pageWidth - dragRect.width-2);			
		}
		
		if((dragRect.y + (dragRect.height)) >= pageHeight)
		{
			dragRect.y = (int)(pageHeight - dragRect.height -2);			
		}
		
		
		if (dragRect.x <= 0)
		{
			dragRect.x = 2;
		}
		
		if (dragRect.y <= 0)
		{
			dragRect.y = 2;
		}
	}
	
	return mscreenCap;
}

/**
 * This method and the other empty public methods below have no effect in this view.
 */
public void
copyPage()
{
}

public void
doAnnotation()
{
}

public void
doDrawToolbarPrint()
{
}

protected void 
doMouseDown(MouseEvent me)
{
	// Starts a drag at the press point. An existing dragRect is kept, so only the first press
	// after killTimer creates a new 1x1 rectangle here.
	dragging = true;
	origx = me.getX();
	origy = me.getY();

	if (dragRect == null)
		dragRect = new Rectangle(origx, origy, 1, 1);

	if (clipRect == null) clipRect = new Rectangle(dragRect);

	if (freeHand)
	{
		myShape = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		myShape.moveTo(origx, origy);
	}
} //doMouseDown

protected void 
doMouseDrag(MouseEvent me)
{
	if (dragging)
	{
		lastx = me.getX();
		lasty = me.getY();
		
		if (freeHand)
		{
			// The path receives every point, including those from events that are not repainted
			// below.
			myShape.lineTo(lastx, lasty);
		}

		// Throttle: events arriving within discard milliseconds of the last repaint skip the
		// repaint.
		if (me.getWhen() < (lastWhen + discard)) return;

		timer.stop();
		long startTime = System.currentTimeMillis();

		// Keeps the previous selection so its old outline falls inside the repaint area.
		Rectangle r = new Rectangle(dragRect);

		if (freeHand)
		{
			dragRect.setBounds(myShape.getBounds());
		}
		else
		{
			dragRect.setRect(origx, origy, lastx-origx, lasty-origy);
		}

		// Normalizes a rectangle dragged up or left: origx 100 to lastx 40 gives width -60, which
		// becomes x 40, width 60.
		dragRect.setBounds
		(dragRect.width <0 ? dragRect.x+dragRect.width : dragRect.x,
		dragRect.height <0 ? dragRect.y+dragRect.height : dragRect.y,
		dragRect.width <0 ? -dragRect.width : dragRect.width,
		dragRect.height <0 ? -dragRect.height : dragRect.height);

		clipRect = dragRect.union(r);
		clipRect.grow(2,2);
		contentPanel.paintImmediately(clipRect);

		long endTime = System.currentTimeMillis();
		// Adapts the throttle to paint cost: new discard = paint time + old discard / 2. For
		// example, 10 ms of painting with discard 60 gives (20 + 60) / 2 = 40.
		int timeTaken = (int)(endTime - startTime) * 2;
		timeTaken = (timeTaken + discard) / 2;
		discard = timeTaken;
		lastWhen = me.getWhen();
	}
	else
	{
		// A drag with no recorded press starts the selection here instead.
		System.out.println("adding missed mousedown!");
		doMouseDown(me);
	}
} //doMouseDrag

protected void 
doMouseUp(MouseEvent me)
{
	// A release with no drag in progress that comes within 200 ms of the last repaint is ignored.
	if ((!dragging) && (me.getWhen() - lastWhen < 200) )
	{
		System.out.println("released on button!");
		return;
	}

	if (dragging)
	{
		// lastx and lasty stay 0 when nothing was dragged, which leaves the 1x1 press rectangle in
		// place; the reset below restores that marker for the next selection.
		if (lastx != 0 || lasty != 0)
		{
			if (freeHand) dragRect.setBounds(myShape.getBounds());
			else dragRect.setBounds(Math.min(origx, lastx), Math.min(origy, lasty),
					Math.abs(lastx - origx), Math.abs(lasty - origy));
		}
		// Clips the selection to the screenshot so getSubimage stays in range; an empty result
		// cancels the selection and shows the dialog again.
		dragRect = dragRect.intersection(new Rectangle(0, 0, screen.getWidth(), screen.getHeight()));

		if ((dragRect.width <=0) || (dragRect.height <=0) )
		{
			System.out.println("negative or zero!");
			killTimer(true);
			return;
		}

		origx = 0;
		origy = 0;
		lastx = 0;
		lasty = 0;
		
		// Tells the controller that area annotation has ended before the captured region is
		// handled.
		if (DrawDomain.getInstance().getController() != null)
			DrawDomain.getInstance().getController().areaAnnotate(annotDlg, false);
		processScreenCapture(screen.getSubimage(dragRect.x, dragRect.y,
				dragRect.width, dragRect.height));

		// The screenshot is released once its region has been handed on.
		if (screen != null) {screen.flush(); screen = null;}
	}
	else
	{
		System.out.println("Mouse released but not dragging");
	}
} //doMouseUp

public void
doPrint()
{
}

public void
exitFullScreen(boolean goVisible)
{
}

public void 
failedScreenCapture()
{
}

public JFrame 
getFrame()
{
	return this;
}

public FullScreenToolBar 
getFullScreenToolBar()
{
	return null;
}

protected void 
init()
{
	setResizable(false);
	// Registers the frame as the controller's view, then wires the window, mouse and timer
	// handlers and a content panel that paints the screenshot.
	domain.attachViewToController( this );

	windowAdapter = new WindowAdapter ()
    {
        public void windowActivated( WindowEvent evt)
        {
        domain.appDoesHaveFocus();
        // On every activation the frame is resized to the graphics offset and dimension that the
        // domain reports.
        Dimension dim = domain.getCurentGraphicsDim();
    		setBounds(domain.getGraphicsXoff (), domain.getGraphicsYoff (), dim.width, dim.height);
        }
        public void windowDeactivated( WindowEvent evt)
        {
        domain.appDoesNotHaveFocus();
        }
    };
    addWindowListener( windowAdapter);

	mouseListener = new MouseAdapter ()
    {
     public void mousePressed( MouseEvent evt)
     {doMouseDown(evt);}
	
     public void mouseReleased( MouseEvent evt)
     {doMouseUp(evt);}
    };
    addMouseListener( mouseListener);

	mouseMotionListener = new MouseMotionAdapter ()
    {
     public void mouseDragged( MouseEvent evt)
     {doMouseDrag(evt);}
    };
    addMouseMotionListener( mouseMotionListener);

	// Fires killTimer(true) after 9 seconds, which hides the frame and shows the annotation dialog
	// again.
	timer = new Timer (9000, new ActionListener ()
	{
		public void
		actionPerformed(ActionEvent evt)
		{
			killTimer (true);
		}
	});

	contentPanel = new JPanel ()
	{
			private static final long serialVersionUID = 1L;

		public void
		paintComponent(Graphics g)
		{
			Graphics2D g2D = (Graphics2D)g;

			// While dragging, only clipRect is repainted: the screenshot covers the previous
			// outline, and then the current one is drawn dashed.
			if (dragging) g2D.setClip(clipRect);
			g2D.drawImage(screen, 0, 0, null);
			
			if (dragging)
			{
				g2D.setColor(Color.black);
				g2D.setStroke(DASHED);
				if (freeHand)
				{
					g2D.draw(myShape);
				}
				else
				{
					g2D.draw(dragRect);
				}
			}
		} //paintComponent
	}; //contentPanel

	getContentPane().add(contentPanel);
	setCursor (Cursor.getPredefinedCursor (Cursor.CROSSHAIR_CURSOR));
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
} //init

public void
insertPage()
{
} 

/**
 * Ends the selection and hides the frame; the setVisible(false) override also removes the
 * listeners and disposes it. With displayToolbar true the screenshot is released and the
 * annotation dialog shown again; false is passed after a capture has been handled.
 */
protected void
killTimer(boolean displayToolbar)
{
	timer.stop();
	dragging = false;
	dragRect = null;
	setVisible (false);

	if (displayToolbar)
	{
		if (screen != null) screen.flush ();
		screen = null;
		annotDlg.setVisible(true);
	}
} //killTimer

/**
 * Without dragRect the image goes straight to setBackground with captureOnCurrentPage false.
 * Otherwise DlgSetCapturedAs chooses background or image and current or appended page, and
 * cancelling restores the dialog. A null capture is reported as failed.
 */
protected void
processScreenCapture(BufferedImage screenCapture)
{
	if (screenCapture != null)
	{
		if (dragRect == null)
		{
			setBackground(screenCapture, false);
		}
		else
		{
			boolean setBG = false;
			boolean setImage = false;
			boolean captureOnCurrentPage = true;
			DlgSetCapturedAs dlgcaptured = new DlgSetCapturedAs(this, freeHand);
			
			if(dlgcaptured.isCanceled)
			{
				killTimer(true);
				annotDlg.setVisible(true);
				return;
			}
			
			setBG = dlgcaptured.isBackground; 
			captureOnCurrentPage = dlgcaptured.capturenOnCurrentPage;
			
			if (!setBG) setImage = true;
			
			// Freehand: the path is moved into the subimage's coordinates and used as a clip, so
			// pixels outside it stay transparent in the ARGB copy.
			if (freeHand)
			{
				myShape.closePath();
				AffineTransform at = AffineTransform.getTranslateInstance(-dragRect.x, -dragRect.y);	
				myShape   = (GeneralPath) myShape.createTransformedShape(at);				
				BufferedImage img = new BufferedImage(
						screenCapture.getWidth(null),
						screenCapture.getHeight(null),
						BufferedImage.TYPE_INT_ARGB);
				
				Graphics2D g = img.createGraphics();
				g.setClip(myShape);
				g.drawImage(screenCapture, 0, 0, null);
				g.dispose();
				screenCapture.flush();
				screenCapture = null;
				screenCapture = img;
			}

			if (setBG)
				setBackground(screenCapture, captureOnCurrentPage);
			else if(setImage)
				addImageObject(screenCapture, captureOnCurrentPage);
		}

		screenCapture.flush();
		screenCapture = null;
	}
	else
	{
		ResourceManager.getInstance().getMainForm().failedScreenCapture();
	}

	// Hides and disposes the frame without showing the dialog, including after a null capture.
	killTimer (false);
} //processScreenCapture

public void 
returnFromAnnotation()
{
}

public void
screenCaptured()
{
}

public void
screenCaptured(com.cyderia.draw.drawshape.ImageObject imObj,
		boolean captureOnCurrentPage)
{
}

protected void
setBackground(BufferedImage screenCap, boolean captureOnCurrentPage)
{
	// Page errors are only printed, so the annotation background and the screenCaptured notice
	// still follow. When captureOnCurrentPage is false, the page returned by appendScreenCapture
	// is used.
	try
	{
		PageData page = null;
		try
		{
			if(captureOnCurrentPage)
			{	page = domain.getCurrentPage();
			}
	        else
	        {
	        	page =  domain.appendScreenCapture(domain.getCurrentPage());
	        }
			
			page.setBackgroundImage (new PixelImage(screenCap),false);			
		}	
		catch(Exception e)
		{
			e.printStackTrace ();
		}

		domain.annotating(true);		
		domain.setAnnotateBackground (new PixelImage(screenCap));

		screenCap.flush();
		
		ResourceManager.getInstance().getMainForm().screenCaptured();
	}
	catch (Exception e)
	{
		e.printStackTrace();
		JOptionPane.showMessageDialog(
				null,
				ResourceManager.getInstance().getErrorString(
						"FailedToStoreScreenCapture"));
		ResourceManager.getInstance().getMainForm().failedScreenCapture();
	}
} //setBackground

public void 
setPenWidth(int index)
{
}

public void
setVisible(boolean visible)
{						
	// Showing raises the frame above other windows, takes focus, starts area annotation and starts
	// the 9-second timer. Hiding is a one-way teardown: the listeners and panel are removed, the
	// shared timer field is nulled, full screen is disabled and the frame is disposed.
	if (visible)
	{
		domain.attachViewToController( this );

		super.setVisible (true);
		
		domain.appDoesHaveFocus();

		if (domain.getController() != null)
			domain.getController().areaAnnotate(annotDlg, true);

		setAlwaysOnTop (true);
		toFront();
		requestFocus();
		timer.start ();
	}
	else
	{
		removeWindowListener(windowAdapter);
		removeMouseListener (mouseListener);
		removeMouseMotionListener (mouseMotionListener);
		
		timer = null;
		super.setVisible (false);		
		getContentPane().remove(contentPanel);
		
		contentPanel = null;
		domain.disableFullScreen();
		
		super.dispose();
	}
} //setVisible

public void
showFirstPage()
{
}

public void
showLastPage()
{
}

public void
showNextPage()
{
}

public void
showPreviousPage()
{
}

}
