/*
 * Holds the state of one drawing page: its shapes, a HistoryManager for undo and z-order, a
 * background image and colour, and a 95x130 thumbnail. Shapes sit in scShapes keyed by session id,
 * and the history keeps the displayed list in z-order. Most editing calls go to the history and
 * then to setPageChanged, which stamps the time, sets the change flag and marks the main form
 * dirty. The background image lives in the shared image cache under this object's hashCode(), in a
 * full-size slot and a scaled slot. Added elements are scaled by currentScalingFactor (display
 * size over ORIGIN_DIMENSION) and by the thumbnail scales, so setScaleFactor or scaleLines should
 * run before elements are added.
 */
package com.cyderia.draw;

import com.cyderia.draw.TUIO.TuioCursor;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PageData
{
	/**
	 * Reference space for element coordinates; getScalingFactor divides display sizes by it, e.g.
	 * a 1024-pixel width gives 1024/65535, about 0.0156.
	 */
	public static final Dimension ORIGIN_DIMENSION = new Dimension(65535, 65535);

	private int backgroundWidth;
	private int backgroundHeight;
	/**
	 * Set by setPageChanged and cleared by pageSaved and by the two element-list constructors.
	 */
	private boolean changed = false;
	private boolean doGrid = false;

	/**
	 * Stays null until setScaleFactor runs; every reader falls back to a factor of (1, 1) while it
	 * is null.
	 */
	public Point2D.Double currentScalingFactor = null;

	public boolean hasBackground = false;

	private HistoryManager history;

	/**
	 * Images are keyed by this page's hashCode(); the boolean argument picks the scaled slot
	 * (true) or the full-size slot (false).
	 */
	private final ImageCacheManager imageCache = ImageCacheManager.getInstance();

	private Calendar lastUpdated;

	public int oldHashCode = 0;

	public Vector<QTData> savedQTData = null;

	/**
	 * Size of the image in the scaled cache slot, set by scaleBackground or copyBackground;
	 * getBackground compares requests against it.
	 */
	private int scaledBackgroundHeight;
	private int scaledBackgroundWidth;

	public long defaultSessionId = -1;

	public Hashtable<Long, TuioPageElement> scShapes = new Hashtable<Long, TuioPageElement>();
	public Hashtable<Long, TuioCursor> cursorList = new Hashtable<Long, TuioCursor>();

	/**
	 * PixelImage wrapper around thumbNail, rebuilt after each thumbnail change once the old
	 * wrapper's images are freed.
	 */
	private PixelImage thumbBackground;

	//For Page Sorter
	private final BufferedImage thumbNail = PageRenderer.getBufferedImage(95, 130);
	/**
	 * Set by setScaleFactor: X is the sorter height over the display width, Y the sorter width
	 * over the display height.
	 */
	public double thumbscaleX;
	public double thumbscaleY;

	private Color backgroundColour = Color.white;
	/**
	 * getBackground only checks for "stretched-to-fill"; any other posture always gets the
	 * full-size image.
	 */
	private String backgroundPosture = "stretched-to-fill";
	private Point backgroundPosition = new Point(0, 0);

	public PageData()
	{
		// Field initialisers have already run, so the thumbnail is filled with the default white.
		clearThumbNail();
		history = new HistoryManager(this, new Vector<TuioPageElement>(scShapes.values()));
		// Using the origin size gives a scaling factor of (1, 1) and sets the thumbnail scales
		// before any element exists.
		scaleLines(ORIGIN_DIMENSION);
		lastUpdated = Calendar.getInstance();
	}

	/**
	 * Builds an independent copy of another page: cloned elements, its own cache entry for the
	 * background, and the same colour and scales.
	 */
	public PageData(PageData pageData) throws Exception
	{
		clearThumbNail();
		// Copies the reference, so both pages share the same Point2D until either calls
		// setScaleFactor.
		currentScalingFactor = pageData.currentScalingFactor;
		// The thumbnail scales must be set before copying, because copyVectorOfPageElements
		// applies them to each clone.
		thumbscaleX = pageData.thumbscaleX;
		thumbscaleY = pageData.thumbscaleY;

		history = new HistoryManager(this, new Vector<TuioPageElement>());
		// Clones keep the source's z-order in the displayed list and are registered by session id
		// in scShapes.
		copyVectorOfPageElements(scShapes, history.currentDisplayed, pageData.history.currentDisplayed);
		if (pageData.hasBackgroundImage())
		{
			try
			{
				copyBackground(pageData);
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		// Passing true adds no history entry, so the copy opens with no undoable colour change.
		setBackgroundColour(pageData.getBackgroundColour(), true);
		// The grid flag is copied only when grid-all is on; otherwise the copy keeps the default
		// of no grid.
		if (DrawDomain.getInstance().getGridAll())
		{
			doGrid = pageData.getViewGrid();
		}
		setPageChanged();
		lastUpdated = Calendar.getInstance();
	}

	/**
	 * Builds a page from stored elements; the scale factor comes from the live renderer before the
	 * elements are copied.
	 */
	public PageData(Vector<TuioPageElement> elements, boolean phasBackground, Dimension dim, int imageWidth, int imageHeight, Color bgc, String bgPosture) throws Exception
	{
		backgroundColour = bgc;
		backgroundPosture = bgPosture;
		clearThumbNail();
		setScaleFactor(DrawDomain.getInstance().getPageRenderer().displayDimension);
		history = new HistoryManager(this, new Vector<TuioPageElement>());
		//*************** NB Scaling within this method ***************
		copyVectorOfGridsizePageElements(scShapes, history.currentDisplayed, elements);
		// A freshly built page counts as unchanged.
		changed = false;
		hasBackground = phasBackground;
		// Only the size is recorded here; no image is put into the cache.
		if (hasBackground)
		{
			backgroundWidth = imageWidth;
			backgroundHeight = imageHeight;
		}
		lastUpdated = Calendar.getInstance();
	}

	/**
	 * Builds a page from elements and an image, then scales everything to dim at the end.
	 */
	public PageData(
			Vector<TuioPageElement> elements,
			PixelImage background,
			Dimension dim,
			Color bgc) throws Exception
	{
		backgroundColour = bgc;
		clearThumbNail();
		history = new HistoryManager(this, new Vector<TuioPageElement>());
		// The scaling factor is still null and the thumbnail scales are still 0 here; the
		// scaleLines call below sets both and rescales each element.
		copyVectorOfPageElements(scShapes, history.currentDisplayed, elements);
		try
		{
			// Passing false records the image in history as an undoable step.
			setBackgroundImage(background, false);
		}
		catch (Exception e)
		{
			throw e;
		}

		//*************** NB Scaling within this method ***************
		scaleLines(dim);

		// setBackgroundImage set the flag, so it is reset here to start the page clean.
		changed = false;
		lastUpdated = Calendar.getInstance();
	}

	/**
	 * Adds a pasted or duplicated element, then places it either at the centre of the page or at
	 * the paste point.
	 */
	public void addCopyPageElement(TuioPageElement pageElement)
	{
		DrawDomain domain = DrawDomain.getInstance();

		Point p = domain.getPastePoint();
		int x = (int) p.getX();
		int y = (int) p.getY();

		Point2D.Double scale = null;
		scale = getScalingFactor();
		if (scale == null)
		{
			scale = new Point2D.Double(1, 1);
		}

		// Same scaling sequence as addGridsizePageElement, so the copy matches the current
		// display.
		pageElement.scale(scale.x, scale.y);
		pageElement.reverseScale();
		pageElement.scaleToThumb(thumbscaleX, thumbscaleY);
		history.add(pageElement);

		// In moving-object mode the element is centred: page width 800, bare bounds x 100 and
		// bounds width 200 give a move of 400 - 100 - 100 = 200.
		if (domain.isMovingObject())
		{
			Page pg = domain.getPageRenderer();
			x = pg.getWidth() / 2;
			y = pg.getHeight() / 2;
			x = (int) (x - pageElement.getBareBounds().getX() - (pageElement.getBounds().width / 2));
			y = (int) (y - pageElement.getBareBounds().getY() - (pageElement.getBounds().height / 2));
			domain.setMovingObject(false);
			pageElement.move(x, y);
			pg.render();
			pg.fireUpdateEvent();
			// Rendering and the update event must happen before the handler is cleaned up, so the
			// centred copy is shown.
			pg.getPrimaryInputHandler().cleanUp();
		}
		else
		{
			//A paste point of (1, 1) means no paste position was set
			if (x == 1 && y == 1)
			{
				x = 10;
				y = 5;
			}
			else
			{
				// Moves the element so its bare-bounds corner lands on the paste point, e.g. paste
				// x 300 and bare x 120 give a move of 180.
				x = (int) (x - pageElement.getBareBounds().getX());
				y = (int) (y - pageElement.getBareBounds().getY());
			}
			// This move goes straight to the element, not through history, so the placement is
			// part of the single add step.
			pageElement.move(x, y);
		}
		// Reset to the (1, 1) marker so the next paste without a chosen point falls back to the
		// (10, 5) offset.
		domain.setPastePoint(new Point(1, 1));
		// A clone dragged out with the select tool keeps its handler, which drags the copy on.
		if (!domain.getToolshandler().getCurrentTool().getName().equals("SELECT_TOOL"))
			domain.getToolshandler().setCurrentTool("SELECT_TOOL");
		setPageChanged();
	}

	/**
	 * Adds an element stored in grid-size coordinates, using reverseScale where addPageElement
	 * uses originalToScale.
	 */
	public void addGridsizePageElement(TuioPageElement pageElement)
	{
		Point2D.Double scale = null;
		scale = getScalingFactor();
		if (scale == null)
		{
			scale = new Point2D.Double(1, 1);
		}

		pageElement.scale(scale.x, scale.y);
		pageElement.reverseScale();
		pageElement.scaleToThumb(thumbscaleX, thumbscaleY);
		history.add(pageElement);
		setPageChanged();
	}

	//normal addpageelement
	public void addPageElement(TuioPageElement pageElement)
	{
		Point2D.Double scale = null;
		scale = getScalingFactor();
		if (scale == null)
		{
			scale = new Point2D.Double(1, 1);
		}

		// A null element is ignored, and the page is not marked changed.
		if (pageElement != null)
		{
			pageElement.scale(scale.x, scale.y);
			pageElement.originalToScale();
			pageElement.scaleToThumb(thumbscaleX, thumbscaleY);
			history.add(pageElement);
			setPageChanged();
		}
	}

	/**
	 * The list is created on first use, so savedQTData stays null on pages that never store QT
	 * data.
	 */
	public void addQTData(QTData qtd)
	{
		if (savedQTData == null)
		{
			savedQTData = new Vector<QTData>();
		}
		savedQTData.add(qtd);
	}

	/**
	 * Checks scShapes, not the history's displayed list.
	 */
	public boolean anyLines()
	{
		if (scShapes.size() > 0)
		{
			return true;
		}
		return false;
	}

	public boolean anyUndoneLines()
	{
		return (history.undoneElements());
	}

	/**
	 * Pass alreadyInHistory true when replaying history or wiping the page, so that no new undo
	 * entry is added.
	 */
	public void clearBackgroundImage(boolean alreadyInHistory)
	{
		if (hasBackground)
		{
			if (!alreadyInHistory)
			{
				try
				{
					// Records the full-size image before it is deleted so undo can restore it; a
					// failed fetch is only printed and deletion goes on.
					history.clearBackground(imageCache.getImage(hashCode(), false));
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
			imageCache.deleteImage(hashCode());
			hasBackground = false;
		}
		// Marks the page changed even when there was no background to clear.
		setPageChanged();
	}

	/**
	 * Wipes the page: movie resources, elements, background and thumbnail, and then it replaces
	 * the history manager with a new one.
	 */
	public void clearPage()
	{
		// Must come first: it frees every movie player while they are still in scShapes, and it
		// also empties the undo and redo lists.
		deleteFlash();
		scShapes.clear();
		clearBackgroundImage(true);
		clearThumbNail();
		resetHistory();
		history = new HistoryManager(this, new Vector<TuioPageElement>());
		lastUpdated = Calendar.getInstance();
	}

	public void clearThumbNail()
	{
		Graphics2D g2D = thumbNail.createGraphics();
		g2D.setColor(getBackgroundColour());
		// Fills the whole 95x130 thumbnail with the current background colour.
		g2D.fillRect(0, 0, 95, 130);
		g2D.dispose();
		if (thumbBackground != null)
		{
			thumbBackground.freeImages();
			thumbBackground = null;
		}
		thumbBackground = new PixelImage(thumbNail);
	}

	public void cloneElement(TuioPageElement element, boolean isclone)
	{
		history.changeCloneState(element, isclone);
		setPageChanged();
	}

	/**
	 * Copies the source page's cached images to this page's cache key; only the full-size image is
	 * required.
	 */
	private void copyBackground(PageData pageData) throws Exception
	{
		try
		{
			PixelImage background = new PixelImage(imageCache.getImage(pageData.hashCode(), false));
			imageCache.setImage(hashCode(), background, false);
			backgroundWidth = background.getWidth();
			backgroundHeight = background.getHeight();
			hasBackground = true;
		}
		catch (Exception e)
		{
			// The page ends up without a background if the full-size copy fails; the exception is
			// rethrown to the constructor.
			hasBackground = false;
			throw e;
		}

		//Scaled images
		try
		{
			// A missing scaled image is ignored and the scaled size stays as it was; getBackground
			// rebuilds the scaled image when it is next needed.
			PixelImage scaled = new PixelImage(imageCache.getImage(pageData.hashCode(), true));
			imageCache.setImage(hashCode(), scaled, true);
			scaledBackgroundWidth = scaled.getWidth();
			scaledBackgroundHeight = scaled.getHeight();
		}
		catch (Exception e)
		{
			//do nothing
		}
	}

	/**
	 * Clones src into dest and into shapes, scaling each clone from grid size to the current
	 * display.
	 */
	private void copyVectorOfGridsizePageElements(Hashtable<Long, TuioPageElement> shapes,
			Vector<TuioPageElement> dest,
			Vector<TuioPageElement> src)
	{
		Enumeration<TuioPageElement> en = src.elements();
		Point2D.Double scale = null;
		scale = getScalingFactor();
		if (scale == null)
		{
			scale = new Point2D.Double(1, 1);
		}
		TuioPageElement pe;
		while (en.hasMoreElements())
		{
			TuioPageElement element = en.nextElement();
			pe = (TuioPageElement) element.clone();
			pe.scale(scale.x, scale.y);
			pe.reverseScale();
			pe.scaleToThumb(thumbscaleX, thumbscaleY);
			// A duplicate session id replaces the earlier entry in shapes, but dest keeps both
			// clones.
			shapes.put(pe.getSessionID(), pe);
			dest.add(pe);
		}
	}

	/**
	 * Clones src into dest and shapes and points each clone at this page; null clones are skipped.
	 */
	private void copyVectorOfPageElements(Hashtable<Long, TuioPageElement> shapes,
			Vector<TuioPageElement> dest,
			Vector<TuioPageElement> src)
	{
		Enumeration<TuioPageElement> en = src.elements();
		Point2D.Double scale = null;
		scale = getScalingFactor();
		if (scale == null)
		{
			scale = new Point2D.Double(1, 1);
		}
		TuioPageElement pe;
		while (en.hasMoreElements())
		{
			TuioPageElement element = en.nextElement();
			pe = (TuioPageElement) element.clone();
			if (pe != null)
			{
				pe.reverseScale();
				pe.scaleToThumb(thumbscaleX, thumbscaleY);
				pe.setPageData(this);
				shapes.put(pe.getSessionID(), pe);
				dest.add(pe);
			}
		}
	}

	public void deleteElement(TuioPageElement element)
	{
		history.remove(element);
		setPageChanged();
	}

	public void deleteElements(TuioPageElement[] elements)
	{
		history.remove(elements);
		setPageChanged();
	}

	/**
	 * Frees every MoviePlayer's resources, then empties the history and undone lists and scShapes,
	 * so undo and redo are lost.
	 */
	public void deleteFlash()
	{
		Enumeration<TuioPageElement> e = scShapes.elements();
		TuioPageElement element;
		while (e.hasMoreElements())
		{
			element = e.nextElement();
			if (element instanceof MoviePlayer)
			{
				((MoviePlayer) element).freeResources();
				element = null;
			}
		}
		history.history.removeAllElements();
		history.undone.removeAllElements();
		scShapes.clear();
	}

	public void edit(TextObject te, String oldText)
	{
		history.edit(te, oldText);
		setPageChanged();
	}

	public PixelImage getBackground() throws Exception
	{
		return getBackground(backgroundWidth, backgroundHeight);
	}

	/**
	 * Picks a cached background for the requested size and returns null when the page has no
	 * background.
	 */
	public PixelImage getBackground(int width, int height) throws Exception
	{
		PixelImage returnImage = null;
		if (hasBackground == false)
		{
			return null;
		}

		// Reuses the scaled slot when the size matches it; if that fetch fails the image is
		// rescaled and fetched again.
		if ((width == scaledBackgroundWidth) && (height == scaledBackgroundHeight) && getBackgroundPosture().equals("stretched-to-fill"))
		{
			try
			{
				returnImage = imageCache.getImage(hashCode(), true);
			}
			catch (Exception e)
			{
				try
				{
					scaleBackground(width, height);
					returnImage = imageCache.getImage(hashCode(), true);
				}
				catch (Exception e2)
				{
					throw e2;
				}
			}
		}
		else if ((width == backgroundWidth) && (height == backgroundHeight) && getBackgroundPosture().equals("stretched-to-fill"))
		{
			try
			{
				returnImage = imageCache.getImage(hashCode(), false);
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		else
		{
			// Any other size under stretch: e.g. full size 1600x1200 asked for at 1024x768
			// rescales, and the scaled slot and its size become 1024x768.
			if (getBackgroundPosture().equals("stretched-to-fill"))
			{
				try
				{
					scaleBackground(width, height);
					returnImage = imageCache.getImage(hashCode(), true);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			else
			{
				try
				{
					// Other postures always get the full-size image, whatever size is asked for.
					returnImage = imageCache.getImage(hashCode(), false);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
		}
		return returnImage;
	}

	public Color getBackgroundColour()
	{
		return backgroundColour;
	}

	public int getBackgroundHeight()
	{
		return backgroundHeight;
	}

	public Point getBackgroundPosition()
	{
		return backgroundPosition;
	}

	public String getBackgroundPosture()
	{
		return backgroundPosture;
	}

	public int getBackgroundWidth()
	{
		return backgroundWidth;
	}

	public int getIndexFromZOrder(PageElement element)
	{
		return history.getIndex(element);
	}

	/**
	 * Returns the history's own vector, so changes made by callers change the displayed list
	 * directly.
	 */
	public Vector<TuioPageElement> getLines()
	{
		return history.currentDisplayed;
	}

	public Dimension getOrigin()
	{
		return ORIGIN_DIMENSION;
	}

	public Point2D.Double getScalingFactor()
	{
		return currentScalingFactor;
	}

	/*
	 * The scaling factor from the origin dimension to the given dimensions
	 */
	public Point2D.Double getScalingFactor(Dimension newDimensions)
	{
		double scalex = 0;
		double scaley = 0;

		if (newDimensions != null)
		{
			if ((newDimensions.width != 0) & (ORIGIN_DIMENSION.width != 0))
			{
				scalex = (double) newDimensions.width / (double) ORIGIN_DIMENSION.width;
			}
			else
			{
				scalex = 0;
			}

			if ((newDimensions.height != 0) & (ORIGIN_DIMENSION.height != 0))
			{
				scaley = (double) newDimensions.height / (double) ORIGIN_DIMENSION.height;
			}
			else
			{
				scaley = 0;
			}
		}

		Point2D.Double returnFactor = new Point2D.Double(scalex, scaley);
		return returnFactor;
	}

	public PixelImage getThumbBackground()
	{
		return thumbBackground;
	}

	public BufferedImage getThumbNail()
	{
		return thumbNail;
	}

	public String getUpdateTime()
	{
		// Short date and time in the default locale, taken from the last setPageChanged or
		// constructor stamp.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastUpdated.getTime());
	}

	public boolean getViewGrid()
	{
		return doGrid;
	}

	public void group(TuioPageElement[] elements)
	{
		history.group(elements);
		setPageChanged();
	}

	public boolean hasBackgroundImage()
	{
		return hasBackground;
	}

	public boolean havePast()
	{
		return history.havePast();
	}

	public void lockElement(TuioPageElement element, boolean islock)
	{
		history.changeLockState(element, islock);
		setPageChanged();
	}

	public void move(TuioPageElement element, int deltax, int deltay)
	{
		history.moveElement(element, deltax, deltay);
		setPageChanged();
	}

	public void move(TuioPageElement[] elements, int deltax, int deltay)
	{
		history.moveElements(elements, deltax, deltay);
		setPageChanged();
	}

	public void moveDown(TuioPageElement element)
	{
		history.moveDown(element);
		setPageChanged();
	}

	public void moveDown(TuioPageElement[] elements)
	{
		history.moveDown(elements);
		setPageChanged();
	}

	public void moveToBottom(TuioPageElement element)
	{
		history.moveToBottom(element);
		setPageChanged();
	}

	public void moveToBottom(TuioPageElement[] elements)
	{
		history.moveToBottom(elements);
		setPageChanged();
	}

	public void moveToTop(TuioPageElement element)
	{
		history.moveToTop(element);
		setPageChanged();
	}

	public void moveToTop(TuioPageElement[] elements)
	{
		history.moveToTop(elements);
		setPageChanged();
	}

	public void moveUp(TuioPageElement element)
	{
		history.moveUp(element);
		setPageChanged();
	}

	public void moveUp(TuioPageElement[] elements)
	{
		history.moveUp(elements);
		setPageChanged();
	}

	/**
	 * Clears both the page flag and the main form's dirty mark.
	 */
	public void pageSaved()
	{
		changed = false;
		ResourceManager.getInstance().getMainForm().setDirty(false);
	}

	public boolean queryPageChanged()
	{
		return changed;
	}

	public void redo()
	{
		history.redo();
		setPageChanged();
	}

	public void replaceFlashWithImage(Graphics g)
	{
		// Does nothing once the flash has been swapped out.
		if (!MoviePlayer.isSwappedOutFlash())
		{
			MoviePlayer.replaceFlashWithImage(scShapes.elements(), g);
		}
	}

	public void replacePageElement(TuioPageElement original, TuioPageElement replacement)
	{
		// Hashtable.contains searches the values, so this tests whether the original element is on
		// the page.
		if (scShapes.contains(original))
		{
			Point2D.Double scale = null;
			scale = getScalingFactor();
			if (scale == null)
			{
				scale = new Point2D.Double(1, 1);
			}

			replacement.scale(scale.x, scale.y);
			replacement.originalToScale();
			replacement.scaleToThumb(thumbscaleX, thumbscaleY);
			// The replacement takes over the original's transform, so it keeps the original's
			// position, rotation and size.
			replacement.setTransform(original.getTransform());
			history.replace(original, replacement);
			setPageChanged();
		}
		else
		{
			// An element that is not on the page is added as a new element instead.
			addPageElement(replacement);
		}
	}

	/**
	 * Rescales by the ratio between two display sizes; the factor is updated first even if the
	 * early return then skips the elements.
	 */
	public void rescaleLines(Dimension oldDimension, Dimension newDimension)
	{
		setScaleFactor(newDimension);

		if (newDimension.width <= 0 ||
			oldDimension.width <= 0 ||
			newDimension.equals(oldDimension))
		{
			return;
		}
		// e.g. a change from 800 to 1600 wide gives scalex 2.
		double scalex = newDimension.getWidth() / oldDimension.getWidth();
		double scaley = newDimension.getHeight() / oldDimension.getHeight();

		Enumeration<TuioPageElement> e = scShapes.elements();
		while (e.hasMoreElements())
		{
			TuioPageElement pl = e.nextElement();
			// Concatenating keeps the element's own transform and then applies the display scale
			// to it.
			AffineTransform scat = AffineTransform.getScaleInstance(scalex, scaley);
			scat.concatenate(pl.getTransform());
			pl.setTransform(scat);
			pl.scaleToThumb(thumbscaleX, thumbscaleY);
		}
	}

	public void resetHistory()
	{
		history.reset();
	}

	public void rotate(TuioPageElement element, AffineTransform at, float angle)
	{
		history.rotate(element, at, angle);
		setPageChanged();
	}

	public void scale(TuioPageElement element, AffineTransform at)
	{
		history.scale(element, at);
		setPageChanged();
	}

	/**
	 * Rebuilds the scaled slot from the full-size image; the new size is recorded even when scale
	 * returns null and the old scaled image stays.
	 */
	public void scaleBackground(int width, int height) throws Exception
	{
		try
		{
			PixelImage image = imageCache.getImage(hashCode(), false);
			PixelImage replacement = image.scale(width, height);
			if (replacement != null)
			{
				imageCache.setImage(hashCode(), replacement, true);
			}
			scaledBackgroundWidth = width;
			scaledBackgroundHeight = height;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	//Scales all current lines to (new)display dimensions
	public void scaleLines(Dimension newDimensions)
	{
		setScaleFactor(newDimensions);

		if (newDimensions.width <= 0 || ORIGIN_DIMENSION.width <= 0)
		{
			return;
		}

		double scalex = currentScalingFactor.getX();
		double scaley = currentScalingFactor.getY();

		Enumeration<TuioPageElement> e = getLines().elements();

		while (e.hasMoreElements())
		{
			TuioPageElement pl = e.nextElement();
			scalex = currentScalingFactor.getX();
			scaley = currentScalingFactor.getY();
			pl.scale(scalex, scaley);

			// The shape is rebuilt after scaling so its geometry follows the new factor.
			pl.makeShape();
			pl.scaleToThumb(thumbscaleX, thumbscaleY);
		}
		history.scaleLines(scalex, scaley, thumbscaleX, thumbscaleY);
	}

	public void setAlpha(TuioPageElement element, int alpha)
	{
		history.changeComposite(element, alpha);
		setPageChanged();
	}

	public void setAlpha(TuioPageElement[] elements, int alpha)
	{
		history.changeComposite(elements, alpha);
		setPageChanged();
	}

	/**
	 * Replaces the background; a null image only clears it, and fromHistory true skips both
	 * history entries.
	 */
	public void setBackgroundImage(PixelImage image, boolean fromHistory) throws Exception
	{
		// Clearing first records the old image for undo, so replacing a background adds two
		// history steps.
		clearBackgroundImage(fromHistory);
		if (image != null)
		{
			hasBackground = true;
			try
			{
				imageCache.setImage(hashCode(), image, false);
			}
			catch (Exception e)
			{
				throw e;
			}

			backgroundWidth = image.getWidth();
			backgroundHeight = image.getHeight();

			ResourceManager.getInstance().getMainForm().updateHistoryButtons();

			if (!fromHistory)
			{
				history.addBackgroundImage(image);
			}
		}
		setPageChanged();
	}

	/**
	 * Besides the colour itself, the erase renderer and every EraserLine are recoloured so eraser
	 * strokes keep matching the background.
	 */
	public void setBackgroundColour(Color pBackgroundColour, boolean alreadyInHistory)
	{
		if (!alreadyInHistory)
		{
			// Records the old and new colour for undo unless the change comes from history.
			history.changeBackgroundColour(backgroundColour, pBackgroundColour);
		}
		backgroundColour = pBackgroundColour;
		EraseRenderer.setBackgroundColour(backgroundColour);
		TuioPageElement pl;
		Enumeration<TuioPageElement> e = scShapes.elements();
		while (e.hasMoreElements())
		{
			pl = e.nextElement();
			if (pl instanceof EraserLine)
			{
				pl.setColour(backgroundColour);
			}
		}
		setPageChanged();
		DrawDomain.getInstance().getPageRenderer().fireUpdateEvent();
	}

	/**
	 * The position and posture setters add no history entry and do not mark the page changed.
	 */
	public void setBackgroundPosition(Point backgroundPosition)
	{
		this.backgroundPosition = backgroundPosition;
	}

	public void setBackgroundPosture(String backPosture)
	{
		this.backgroundPosture = backPosture;
	}

	public void setColour(TuioPageElement element, Color newColour)
	{
		// A group is recoloured through its member shapes, as one array call to the history.
		if (element instanceof DrawingGroup)
		{
			setColour(((DrawingGroup) element).shapes.toArray(new TuioPageElement[0]), newColour);
			return;
		}
		history.changeColour(element, newColour);
		setPageChanged();
	}

	public void setColour(TuioPageElement[] elements, Color newColour)
	{
		history.changeColour(elements, newColour);
		setPageChanged();
	}

	public void setFillColour(TuioPageElement element, Color newColour, boolean filled)
	{
		history.changeFillColour(element, newColour, filled);
		setPageChanged();
	}

	public void setFillColour(TuioPageElement[] elements, Color newColour, boolean filled)
	{
		history.changeFillColour(elements, newColour, filled);
		setPageChanged();
	}

	public void setFont(TextObject te)
	{
		FontManager fm = ResourceManager.getInstance().getFontManager();
		Font font = new Font(fm.getCurrentFontName(), fm.getFontStyle(), fm.getFontSize());
		boolean underline = fm.getUnderline();

		// Only the Font is compared, so a change of the underline flag alone is not recorded.
		if (!te.getFont().equals(font))
		{
			history.changeFont(te, font, underline);
			setPageChanged();
		}
	}

	public void setLineWidth(TuioPageElement element, float newLineWidth)
	{
		// A group whose isGrouped is true is left alone and not marked changed; otherwise its
		// member shapes get the new width.
		if (element instanceof DrawingGroup)
		{
			if (!((DrawingGroup) element).isGrouped)
			{
				setLineWidth(((DrawingGroup) element).shapes.toArray(new TuioPageElement[0]), newLineWidth);
			}
			return;
		}
		history.changeLineWidth(element, newLineWidth);
		setPageChanged();
	}

	public void setLineWidth(TuioPageElement[] elements, float newLineWidth)
	{
		history.changeLineWidth(elements, newLineWidth);
		setPageChanged();
	}

	public void setPageChanged()
	{
		lastUpdated = Calendar.getInstance();
		changed = true;
		ResourceManager.getInstance().getMainForm().setDirty(true);
	}

	/**
	 * newDimensions must not be null because its sizes are read directly; a zero width or height
	 * makes the double division give infinity.
	 */
	public void setScaleFactor(Dimension newDimensions)
	{
		currentScalingFactor = getScalingFactor(newDimensions);
		thumbscaleX = (double) PageSorterPanel.sorterSize.height / (double) newDimensions.width;
		thumbscaleY = (double) PageSorterPanel.sorterSize.width / (double) newDimensions.height;
	}

	public void setStrokeStyle(TuioPageElement element, int newStrokeStyle)
	{
		if (element instanceof DrawingGroup)
		{
			setStrokeStyle(((DrawingGroup) element).shapes.toArray(new TuioPageElement[0]), newStrokeStyle);
			return;
		}
		history.changeStrokeStyle(element, newStrokeStyle);
		setPageChanged();
	}

	public void setStrokeStyle(TuioPageElement[] elements, int newStrokeStyle)
	{
		history.changeStrokeStyle(elements, newStrokeStyle);
		setPageChanged();
	}

	public void setThumbNail(BufferedImage thumb)
	{
		Graphics2D g2D = thumbNail.createGraphics();
		RenderingHints renderingHints =
									   new RenderingHints(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		g2D.setRenderingHints(renderingHints);
		// Draws the given image scaled into the full 95x130 thumbnail with antialiasing on.
		g2D.drawImage(thumb, 0, 0, 95, 130, null);
		g2D.dispose();
		if (thumbBackground != null)
		{
			thumbBackground.freeImages();
			thumbBackground = null;
		}
		thumbBackground = new PixelImage(thumbNail);
	}

	/**
	 * Expects 95 * 130 = 12350 row-major pixels; a null or empty array keeps the old pixels but
	 * still rebuilds the wrapper.
	 */
	public void setThumbNail(int[] rgbData)
	{
		if (rgbData != null && rgbData.length > 0)
		{
			thumbNail.setRGB(0, 0, 95, 130, rgbData, 0, 95);
		}
		if (thumbBackground != null)
		{
			thumbBackground.freeImages();
			thumbBackground = null;
		}
		thumbBackground = new PixelImage(thumbNail);
	}

	public void setViewGrid(boolean flag)
	{
		this.doGrid = flag;
	}

	public void swapOutFlash(boolean flag)
	{
		MoviePlayer.swapOutFlash(scShapes.elements(), flag);
	}

	/**
	 * Searches scShapes for a MoviePlayer whose bounds contain the point.
	 */
	public boolean withinFlashBounds(int x, int y)
	{
		Enumeration<TuioPageElement> en = scShapes.elements();
		TuioPageElement element;
		while (en.hasMoreElements())
		{
			element = en.nextElement();
			if (element instanceof MoviePlayer)
			{
				if (element.getBounds().contains(x, y))
				{

					return true;
				}
			}
		}
		return false;
	}

	public void undo()
	{
		history.undo();
		setPageChanged();
	}

	public void ungroup(DrawingGroup group)
	{
		history.ungroup(group);
		setPageChanged();
	}
}
