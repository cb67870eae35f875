/*
 * Hosts a QuickTime movie in its own window laid over the drawing page, as a page element that can
 * be played, looped, captured and saved. The constructor and readExternal both read the page
 * geometry and then call createNewMovieFromURL, which loads the movie, puts a QTComponent into
 * myWindow, turns on looping and registers a draw-complete callback. QuickTime then calls execute,
 * which removes that callback and asks for a thumbnail refresh. grabMovieImage copies the screen
 * area under the window, while grabMoviePoster renders a still frame off screen and caches it in
 * storedPoster. freeResources removes the listeners and cached images that these steps set up.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ScreenCapturer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.app.anim.Compositor;
import quicktime.app.players.MoviePresenter;
import quicktime.app.view.GraphicsImporterDrawer;
import quicktime.app.view.QTComponent;
import quicktime.app.view.QTFactory;
import quicktime.app.view.QTImageProducer;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.qd.Pict;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsImporter;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.MovieDrawingComplete;
import quicktime.std.movies.media.DataRef;

/**
 * Implements MovieDrawingComplete so QuickTime can call execute after the movie draws, and
 * Externalizable so only the fields handled by writeExternal and readExternal are saved.
 */
public class QTFlashWindow extends MoviePlayer implements MovieDrawingComplete,
Externalizable 
{
	private static final long serialVersionUID = 2L;
	////////////////////////////////////////////////////////
	//////////// QT-specific Variables      ////////////
	////////////////////////////////////////////////////////
	protected transient Compositor compositor = null;
	/**
	 * Used only when not on a Mac; its bar height is copied into mcHeight.
	 */
	private transient quicktime.std.movies.MovieController mc = null;
	/**
	 * Height of the movie controller bar in pixels. It is zero on the Mac path and is subtracted
	 * from the height in getPageRelativeBounds.
	 */
	private int mcHeight = 0;
	protected transient MoviePresenter mp = null;
	private transient Movie myMovie = null;
	
	protected boolean playing = false;
	
	/**
	 * Created once and then reused: a later createNewMovieFromURL puts the new movie or controller
	 * into this component rather than adding a second component to the window.
	 */
	private transient QTComponent qtc = null;

	/**
	 * Kept in a field so freeResources can remove the same listener from the root pane.
	 */
	private MouseAdapter mouseListener; 
	///////////////////////////////////////////////////////
	////////////      Constructors       ////////////
	///////////////////////////////////////////////////////
	public QTFlashWindow() 
	{
	}

	/**
	 * Copies the bounds into the origin and size fields before initComponents runs, because
	 * initComponents reads them to load the movie and place the window. myself is set only after
	 * initComponents returns.
	 */
	public QTFlashWindow(final MainForm mf,
			final String pfilename, final Rectangle bounds) 
	{
		super(mf);
		myParent = mf;
		filename = pfilename;
		ox = bounds.x;
		oy = bounds.y;
		myWidth = bounds.width;
		myHeight = bounds.height;
		initComponents();
		myself = this;
		setVisible(true);
	}

	/**
	 * Works out the element size from the movie. A size that is not positive first becomes the
	 * 300x225 default. If the size still equals that default, the movie's own display bounds
	 * replace it, and a zero width or height becomes 100 or 25. The result is kept only when it is
	 * smaller than the page in both directions. For example, a 640x480 movie is kept on an 800x600
	 * page, but on a 600x400 page the size stays 300x225.
	 */
	private void calculateDisplaySize() 
	{
		if (myWidth <= 0 || myHeight <= 0) 
		{
			myWidth = 300;
			myHeight = 225;
		}
		if (myMovie == null)
			return;
		int width = myWidth;
		int height = myHeight;
		try 
		{
			// A separate player is created here only to read the movie's display bounds.
			quicktime.app.view.MoviePlayer mp = new quicktime.app.view.MoviePlayer(
					myMovie);
			QDRect r = mp.getDisplayBounds();
			if (width == 300 && myHeight == 225) 
			{
				width = r.getWidth();
				height = r.getHeight();
			}
			if (width == 0)
				width = 100;
			if (height == 0)
				height = 25;
		} 
		catch (QTException err) 
		{
			err.printStackTrace();
		}
		// make sure movie fits on page
		if (width < pageWidth && height < pageHeight) 
		{
			myWidth = width;
			myHeight = height;
		}
	}

	@Override
	public Object clone() 
	{
		// Creates a new window, which loads the movie again from filename, and then copies the
		// current working corners and scale over the ones the constructor set.
		QTFlashWindow qtw = new QTFlashWindow(myParent, filename, getBounds());
		qtw.x = x;
		qtw.y = y;
		qtw.x1 = x1;
		qtw.y1 = y1;
		qtw.x2 = x2;
		qtw.y2 = y2;
		qtw.x3 = x3;
		qtw.y3 = y3;
		qtw.scalex = scalex;
		qtw.scaley = scaley;
		return qtw;
	}

	/**
	 * Opens a QuickTime session and loads the movie from a local path for getMovieImageFromURL.
	 * The draw-complete callback is registered so that execute runs after the first draw.
	 * Exceptions are only printed.
	 */
	public void createMovieFromURL(final String theURL) 
	{
		try 
		{
			QTSession.open();
			QTFile movieFile = new QTFile(new File(theURL));
			OpenMovieFile fileIn = OpenMovieFile.asRead(movieFile);
			myMovie = Movie.fromFile(fileIn);
			try 
			{
				myMovie.setDrawingCompleteProc(0, this);
				myMovie.setActive(true);
				myMovie.setRate(.5f); // Make sure movie can draw itself
			} 
			catch (QTException qtx) 
			{
				qtx.printStackTrace();
			}
		} 
		catch (QTException qte) 
		{
			System.out.println("QTException");
			qte.printStackTrace();
		}
	}

	/**
	 * Loads the movie and connects it to myWindow. On a Mac the component shows the movie
	 * directly. Elsewhere a MovieController with keyboard input enabled is wrapped instead, and
	 * its bar height is recorded. calculateDisplaySize runs after loading so the size fields
	 * follow the movie.
	 */
	public void createNewMovieFromURL(final String theURL) 
	{
		try 
		{
			QTFile movFile = new QTFile(new java.io.File(theURL));
			OpenMovieFile omf = OpenMovieFile.asRead(movFile);
			myMovie = Movie.fromFile(omf);
			myMovie.setActive(true);
			calculateDisplaySize();
			if (ResourceManager.getInstance().isMac()) 
			{
				if(qtc == null)
				{
					qtc = QTFactory.makeQTComponent(myMovie);
					myWindow.getContentPane().add(qtc.asComponent());
				}
				else
				{
					qtc.setMovie(myMovie);
				}
				mcHeight = 0;
			} 
			else 
			{
				mc = new MovieController(myMovie);
				mc.setKeysEnabled(true);
				mc.activate();
				if(qtc == null)
				{
					qtc = QTFactory.makeQTComponent(mc);
					myWindow.getContentPane().add(qtc.asComponent());
				}
				else
				{
					qtc.setMovieController(mc);
				}
				mcHeight = mc.getBounds().getHeight();
			}
			// loop the movie
			myMovie.getTimeBase().setFlags(1);
			// Packing sizes the window to fit the component; initComponents sets explicit bounds
			// afterwards.
			myWindow.pack();
			setDrawCompleteProc();
			// The popup is rebuilt on every click, so the loop item always shows the current time
			// base flags.
			mouseListener = new MouseAdapter() 
			{
				public void mouseClicked(MouseEvent e)
				{
					JPopupMenu popup = evaluatePopup();
					popup.show(myWindow.getContentPane(), e.getX(), e.getY());
				}
			};
			myWindow.getRootPane().addMouseListener(mouseListener);
		} 
		catch (QTException err) 
		{
			err.printStackTrace();
		}
	}

	/**
	 * Paints nothing into the page and returns null.
	 */
	public Rectangle drawImage(Graphics2D g2D, BufferedImage clipImage) 
	{
		return null;
	}

	/**
	 * Adds a loop toggle to the inherited popup. When chosen, the item switches the time base
	 * flags between 1 and 0. A movie loaded by createNewMovieFromURL starts with flags set to 1,
	 * so it first shows as looping.
	 */
	public JPopupMenu evaluatePopup() 
	{
		JPopupMenu popup = super.evaluatePopup();
		popup.addSeparator();
		final JRadioButtonMenuItem loopjmi = new JRadioButtonMenuItem(
				ResourceManager.getInstance().getString("loop"));
		loopjmi.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				try 
				{
					// Any positive flag value counts as looping, so choosing the item in that
					// state clears every flag.
					if (myMovie.getTimeBase().getFlags() > 0) 
					{
						try 
						{
							myMovie.getTimeBase().setFlags(0);
						} 
						catch (StdQTException e) 
						{
							e.printStackTrace();
						}
						loopjmi.setSelected(false);
					} 
					else 
					{
						try
						{
							myMovie.getTimeBase().setFlags(1);
						} 
						catch (StdQTException e)
						{
							e.printStackTrace();
						}
						loopjmi.setSelected(true);
					}
				} 
				catch (StdQTException e)
				{
					e.printStackTrace();
				}
			}
		});
		try 
		{
			// The item's initial selection reflects the flags at the moment the menu is built.
			if (myMovie.getTimeBase().getFlags() > 0) 
			{
				loopjmi.setSelected(true);
			} 
			else 
			{
				loopjmi.setSelected(false);
			}
		} 
		catch (StdQTException e) 
		{
			e.printStackTrace();
		}
		popup.add(loopjmi);
		return popup;
	}

	/**
	 * Callback method Called when the drawing of a movie has completed.
	 * 
	 * @param movie
	 *            the movie that has completed drawing its image
	 * @return an int result code (usually ignored).
	 */
	public int execute(Movie movie) 
	{
		// Turn off drawing-complete callback.
		try 
		{
			// Removing the callback means one refresh per registration; setDrawCompleteProc
			// registers it again later.
			myMovie.removeDrawingCompleteProc();
		}
		catch (QTException ex) 
		{
			ex.printStackTrace();
		}
		doDelayedThumbUpdate();
		return 0;
	}

	/**
	 * Stops playback, takes the component out of the window, removes the page, main form, tools
	 * handler, window and mouse listeners, and releases the cached images. If removing the
	 * component fails, the error is printed and the rest of the cleanup still runs.
	 */
	public void freeResources() 
	{
		setVisible(false);
		stopPlaying();
		try
		{
			myWindow.getContentPane().remove(qtc.asComponent());
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		myPage.removeComponentListener(pageListener);
		pageListener = null;
		myParent.removeComponentListener(mainFormListener);
		mainFormListener = null;
		DrawDomain.getInstance().getToolshandler().removePropertyChangeListener(this);
		myParent.removeWindowListener(windowAdapter);
		windowAdapter = null;
		myWindow.getRootPane().removeMouseListener(mouseListener);
		myWindow.getRootPane().setBorder(null);
		mouseListener = null;
		if (storedImage != null) 
		{
			storedImage.flush();
			storedImage = null;
		}
		if (storedPoster != null) 
		{
			storedPoster.flush();
			storedPoster = null;
		}
	}

	public Color getFillColour() 
	{
		return null;
	}

	public boolean getFilled() 
	{
		return false;
	}

	public Image getMovieImageFromURL(final String filename) 
	{
		Image myImage = null;
		createMovieFromURL(filename);
		myImage = grabMoviePoster();
		return myImage;
	}

	public String getMovieURL() 
	{
		return filename;
	}

	/**
	 * Leaves out the top border and the controller bar. With y=50, myHeight=240 and mcHeight=16,
	 * the rectangle starts at 50+TOP_BORDER and is 224-TOP_BORDER high.
	 */
	public Rectangle getPageRelativeBounds() 
	{
		return new Rectangle(x, y + TOP_BORDER, myWidth, myHeight - TOP_BORDER - mcHeight);
	}

	/**
	 * When visible, returns a new capture of the window's screen area, and that capture replaces
	 * the earlier one.
	 */
	public Image grabMovieImage() 
	{
		// A screen capture would not show the movie here, so the last capture is rescaled instead.
		// Without an earlier capture, null is returned.
		if (!myWindow.isVisible() || DrawDomain.getInstance().inFullScreen()) 
		{
			if (storedImage == null)
				return null;
			return storedImage.getScaledInstance(myWidth, myHeight,
					Image.SCALE_SMOOTH);
		}
		if (myMovie != null) 
		{
			if (storedImage != null) 
			{
				storedImage.flush();
				storedImage = null;
			}
			// The capture is taken at myLocationOnScreen, so that point must be current for the
			// image to contain the movie.
			Rectangle rect = new Rectangle(myLocationOnScreen.x,
					myLocationOnScreen.y, myWidth, myHeight);
			storedImage = ScreenCapturer.captureArea(rect);
		}
		return storedImage;
	}

	/**
	 * Builds an 80x80 still only once and reuses it afterwards. The frame three seconds into the
	 * movie is taken as a picture, prefixed with 512 zero bytes, passed to a graphics importer
	 * through a data reference, and drawn into an RGB image. A playing movie is stopped for the
	 * grab. The work runs under the QuickTime termination lock.
	 */
	public Image grabMoviePoster() 
	{
		if (storedPoster == null) 
		{
			Image im = null;
			boolean wasPlaying = false;
			synchronized (QTSession.terminationLock()) 
			{
				try 
				{
					if (myMovie != null) 
					{
						if (myMovie.getRate() > 0.0f) 
						{
							stopPlaying();
							wasPlaying = true;
						} 
						else 
							return null;
					}
					// 'PICT' file type
					final GraphicsImporter gi = new GraphicsImporter(
							1346978644);
					final GraphicsImporterDrawer gid = new GraphicsImporterDrawer(
							gi);

					if (myMovie == null)
						return null;
					// Movie time is counted in time-scale units, so three times the scale is the
					// three-second point. A scale of 600 gives time 1800.
					final int movieTime = (int) (3d * myMovie.getTimeScale());
					Pict pict = myMovie.getPict(movieTime);
					if (pict.getPictFrame().getWidth() <= 0) 
					{
						System.out.println("pictFrame == 0");
						return null;
					}
					// The copy leaves the first 512 bytes at zero and places the picture data
					// after them.
					final byte[] newPictBytes = new byte[pict.getSize() + 512];
					pict.copyToArray(0, newPictBytes, 512,
							newPictBytes.length - 512);
					pict = new Pict(newPictBytes);
					// 'ftyp' data reference extension
					final DataRef ref = new DataRef(pict,
							1718909296,
							"PICT");
					gi.setDataReference(ref);
					// The producer renders at 80x80, and that fixes the poster's size.
					final Dimension dim = new Dimension(80, 80);
					final QTImageProducer ip = new QTImageProducer(gid, dim);
					im = Toolkit.getDefaultToolkit().createImage(ip);
					storedPoster = new BufferedImage(im.getWidth(null), im
							.getHeight(null),
							BufferedImage.TYPE_INT_RGB);
					if (storedPoster != null) 
					{
						Graphics g = storedPoster.getGraphics();
						g.drawImage(im, 0, 0, null);
						g.dispose();
					}
					im.flush();
					im = null;
				} 
				catch (QTException qte) 
				{
					qte.printStackTrace();
				}
				// The restart is queued on the Swing event thread rather than run inside the lock.
				if (wasPlaying) 
				{
					SwingUtilities.invokeLater(new Runnable() 
					{
						public void run() 
						{
							startPlaying();
						}
					});
				}
			}
		}
		return storedPoster;
	}

	/**
	 * Reads the page position and size first, because createNewMovieFromURL uses pageWidth and
	 * pageHeight to size the movie. The origin is then moved back inside the display. Negative
	 * values become 1, and a shape that runs past the right or bottom edge is shifted back. For
	 * example, ox=700 with width 300 on an 800-wide display becomes 500. The corner fields are
	 * worked out from the origin and size before scale fills in the working coordinates.
	 */
	protected void initComponents() 
	{
		myPage = DrawDomain.getInstance().getPageRenderer();
		myPageData = DrawDomain.getInstance().getCurrentPage();
		myLocationOnScreen = myPage.getLocationOnScreen();
		pageLocationOnScreen = new Point(myLocationOnScreen);
		pageWidth = myPage.getWidth();
		pageHeight = myPage.getHeight();
		createNewMovieFromURL(filename);
		scalex = 1;
		scaley = 1;
		Rectangle r = new Rectangle(ox, oy, myWidth, myHeight);
		if (ox < 0)
			ox = 1;
		if (oy < 0)
			oy = 1;
		if ((r.x + myWidth) > myPage.displayDimension.width) 
		{
			ox = myPage.displayDimension.width - myWidth;
		}
		if ((r.y + myHeight) > myPage.displayDimension.height) 
		{
			oy = myPage.displayDimension.height - myHeight;
		}
		ox1 = ox + myWidth;
		oy1 = oy;
		ox2 = ox + myWidth;
		oy2 = oy + myHeight;
		ox3 = ox;
		oy3 = oy + myHeight;
		// have to call scale to sort the main x,y etc
		scale(scalex, scaley);
		myWindow.setBounds(myLocationOnScreen.x, myLocationOnScreen.y, myWidth,
				myHeight);
		Border border = BorderFactory.createMatteBorder(TOP_BORDER,1,1,1,SystemColor.activeCaption);
		myWindow.getRootPane().setBorder(border);
		createListeners();
	}

	/**
	 * A positive rate counts as playing; a missing movie or a QuickTime error both give false.
	 */
	public boolean isPlaying() 
	{
		boolean ret = false;
		try 
		{
			if (myMovie != null && myMovie.getRate() > 0.0f)
				ret = true;
		} 
		catch (StdQTException e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads the fields in exactly the order writeExternal writes them, so changing only one side
	 * breaks saved data. It then rebuilds the transient state that the no-argument constructor
	 * skips: parent, page, screen location, movie, border and listeners. Unlike initComponents, it
	 * does not clamp the origin or call scale.
	 */
	public void readExternal(ObjectInput in) throws IOException,
	ClassNotFoundException 
	{
		x = in.readInt();
		y = in.readInt();
		x1 = in.readInt();
		y1 = in.readInt();
		x2 = in.readInt();
		y2 = in.readInt();
		x3 = in.readInt();
		y3 = in.readInt();
		ox = in.readInt();
		oy = in.readInt();
		ox1 = in.readInt();
		oy1 = in.readInt();
		ox2 = in.readInt();
		oy2 = in.readInt();
		ox3 = in.readInt();
		oy3 = in.readInt();
		scalex = in.readDouble();
		scaley = in.readDouble();
		hidden = in.readBoolean();
		hideOnClick = in.readBoolean();
		usingGotoPage = in.readBoolean();
		gotoPage = in.readInt();
		usingLink = in.readBoolean();
		myLink = in.readUTF();
		filename = in.readUTF();
		myParent = ResourceManager.getInstance().getMainForm();
		myPage = DrawDomain.getInstance().getPageRenderer();
		myPageData = DrawDomain.getInstance().getCurrentPage();
		myLocationOnScreen = myPage.getLocationOnScreen();
		pageLocationOnScreen = new Point(myLocationOnScreen);
		pageWidth = myPage.getWidth();
		pageHeight = myPage.getHeight();
		createNewMovieFromURL(filename);
		Border border = BorderFactory.createMatteBorder(TOP_BORDER,1,1,1,SystemColor.activeCaption);
		myWindow.getRootPane().setBorder(border);
		createListeners();
		myself = this;
		setVisible(true);
		doDelayedThumbUpdate();
	}

	/**
	 * Registers the callback again so that execute refreshes the thumbnail after the next draw.
	 */
	protected void setDrawCompleteProc() 
	{
		try 
		{
			myMovie.setDrawingCompleteProc(0, this);
		} 
		catch (QTException qtx) 
		{
			qtx.printStackTrace();
		}
	}

	public void setFillColour(final Color newFillColour) 
	{
	}

	public void setFilled(final boolean filled) 
	{
	}

	public void setOutlineColour(final Color newColour) 
	{
	}

	/**
	 * A scale change makes the movie draw again, so the callback is registered again to refresh
	 * the thumbnail.
	 */
	public void setScaleTransform(final AffineTransform at) 
	{
		super.setScaleTransform(at);
		setDrawCompleteProc();
	}

	public void startPlaying() 
	{
		if (myMovie != null) 
		{
			try 
			{
				myMovie.start();
			} 
			catch (QTException err) 
			{
				err.printStackTrace();
			}
		} 
		else
		{
			// A missing movie is reported on standard output rather than thrown.
			System.out.println("myMovie == null in startPlaying");
		}
	}

	public void stopPlaying() 
	{
		if (myMovie != null) 
		{
			try 
			{
				myMovie.stop();
			} 
			catch (QTException err) 
			{
				err.printStackTrace();
			}
		}
	}

	/**
	 * Saves only the geometry, scale, visibility and link settings and the movie path; the movie
	 * itself is loaded again from filename when read. writeUTF throws on null, so myLink and
	 * filename must be set.
	 */
	public void writeExternal(ObjectOutput out) throws IOException 
	{
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(x1);
		out.writeInt(y1);
		out.writeInt(x2);
		out.writeInt(y2);
		out.writeInt(x3);
		out.writeInt(y3);
		out.writeInt(ox);
		out.writeInt(oy);
		out.writeInt(ox1);
		out.writeInt(oy1);
		out.writeInt(ox2);
		out.writeInt(oy2);
		out.writeInt(ox3);
		out.writeInt(oy3);
		out.writeDouble(scalex);
		out.writeDouble(scaley);
		out.writeBoolean(hidden);
		out.writeBoolean(hideOnClick);
		out.writeBoolean(usingGotoPage);
		out.writeInt(gotoPage);
		out.writeBoolean(usingLink);
		out.writeUTF(myLink);
		out.writeUTF(filename);
	}
}
