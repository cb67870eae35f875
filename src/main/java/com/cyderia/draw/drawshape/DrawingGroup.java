/*
 * Groups an ordered list of child page elements and acts as one element by passing most drawing,
 * moving, scaling, thumbnail and shape-building calls to each child in list order. Bounds are
 * unions of the children's rectangles. Picking asks every child for its distance and remembers the
 * index of the nearest one, and the text helpers later use that index, recursing into nested
 * groups. Hide, link, goto-page, lock, clone, alpha and fill state belong to the group itself, and
 * the link and lock state decide which overlay icons are painted on top after the children.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

public class DrawingGroup extends TuioPageElement {
	private static final long serialVersionUID = 5606330810607892143L;
	protected boolean elementPicked = false;
	protected int gotoPage = 0;
	/**
	 * Toggled by disappear; drawAll and drawPartial skip the children only when this and
	 * hideOnClick are both true.
	 */
	protected boolean hidden = false;
	protected boolean hideOnClick = false;
	protected String myLink = "";
	protected float alpha = 100.0f;
	/**
	 * Running product of the x factors passed to setScaleTransform; calls with 2.0 and then 0.5
	 * leave it at 1.0.
	 */
	protected double resizeScaleX = 1.0;
	protected double resizeScaleY = 1.0;
	/**
	 * Insertion order is the drawing order and also the index space that pickedElementndx points
	 * into; duplicates and later removals are allowed.
	 */
	public java.util.Vector<TuioPageElement> shapes;
	protected double thumbscaleX;
	protected double thumbscaleY;
	/**
	 * Transient, so it is left out of serialization; drawScaled tolerates a null value.
	 */
	protected transient AffineTransform transform = new AffineTransform();
	protected boolean usingGotoPage = false;
	protected boolean usingLink = false;
	protected boolean filled = false;
	protected java.awt.Color fillcolour;
	/**
	 * Index of the nearest child from the last pickElement call, 0 until then; every method that
	 * reads it throws ArrayIndexOutOfBoundsException on an empty group.
	 */
	protected int pickedElementndx = 0;
	protected java.awt.image.BufferedImage myImage;
	/**
	 * Set by addShape when any added child is locked, and read by paintExtraImages to choose the
	 * lock or clone icon.
	 */
	protected boolean isLocked = false;
	protected boolean isClone = false;
	/**
	 * While true, paintExtraImages leaves out the link icon.
	 */
	protected boolean isDragging = false;
	public boolean isGrouped = false;

	public DrawingGroup() {
		super();
		shapes = new Vector<TuioPageElement>();
		transform = new AffineTransform();

	}

	/**
	 * adds the specified shape to the group
	 * 
	 * @param pe
	 *            the shape to add to the group
	 */
	public void addShape(TuioPageElement pe) {
		// A locked child locks the whole group; removing that child later does not clear the flag.
		// A null pe throws NullPointerException here, before anything is added.
		if (pe.getIsLocked()) {
			isLocked = true;
		}
		shapes.add(pe);
	}

	/**
	 * True when every child is a TextObject or a Sentance, or is a nested group that passes the
	 * same test; an empty group returns true.
	 */
	public boolean allText() {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			// These two empty branches accept the text types and let the loop go on to the next
			// child.
			if (pe instanceof TextObject) {
			}

			else if (pe instanceof Sentance) {

			}

			else if (pe instanceof DrawingGroup) {
				// A single non-text element at any depth makes the whole result false.
				if (!((DrawingGroup) pe).allText()) {
					return false;
				}
			}

			else
				return false;

		}

		return true;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#clone()
	 * @see clone
	 */
	@Override
	public Object clone() {
		// Deep copy: each child is cloned except MoviePlayer children, which are shared by
		// reference with the source group.
		DrawingGroup dg = new DrawingGroup();
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			if (pe instanceof MoviePlayer) {
				dg.addShape(pe);
			}

			else {
				dg.addShape((TuioPageElement) pe.clone());
			}

		}
		// The copy gets a fresh identity transform instead of sharing this group's transform
		// object.
		dg.setTransform(new AffineTransform());
		dg.hidden = this.hidden;
		dg.hideOnClick = this.hideOnClick;
		dg.usingGotoPage = this.usingGotoPage;
		dg.gotoPage = this.gotoPage;
		dg.usingLink = this.usingLink;
		dg.myLink = this.myLink;
		dg.alpha = this.alpha;
		dg.filled = this.filled;
		// The fill colour is copied only when filled is true; otherwise the copy keeps a null fill
		// colour.
		if (filled) {
			dg.fillcolour = this.fillcolour;
		}
		// Assigned after the children are added, so the source's flag overrides any lock that
		// addShape picked up from a locked child.
		dg.isLocked = this.isLocked;
		dg.isClone = this.isClone;
		dg.isGrouped = this.isGrouped;
		// Pick state, pickedElementndx, resizeScaleX/Y and isDragging are not copied and start at
		// their defaults.
		return dg;
	}

	/**
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#disappear()
	 */
	@Override
	public void disappear() {
		// Toggles rather than sets, so two calls restore the original state.
		hidden = !hidden;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#dragMove(int, int)
	 */
	@Override
	public void dragMove(int deltaX, int deltaY, java.awt.Graphics2D g2D,
			java.awt.image.BufferedImage destImage,
			com.cyderia.draw.PixelImage sourceImage) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.dragMove(deltaX, deltaY, g2D, destImage, sourceImage);
		}
	}

	/**
	 * the delta X and Y are the amount needed to translate the moved marker to
	 * the origin of the image
	 * 
	 * @see PageElement#dragScale(int, int)
	 */
	@Override
	public void dragScale(int diffx, int diffy, java.awt.Graphics2D g2D,
			java.awt.image.BufferedImage destImage,
			com.cyderia.draw.PixelImage sourceImage) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.dragScale(diffx, diffy, g2D, destImage, sourceImage);
		}
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#drawAll(java.awt.Graphics2D)
	 */
	@Override
	public void drawAll(Graphics2D g2D,
			java.awt.image.BufferedImage destImage,
			com.cyderia.draw.PixelImage sourceImage) {
		// hidden on its own does not stop drawing; hideOnClick must also be set.
		if (hidden && hideOnClick) {

		} else {
			Enumeration<TuioPageElement> en = shapes.elements();
			while (en.hasMoreElements()) {
				TuioPageElement pe = en.nextElement();
				pe.drawAll(g2D, destImage, sourceImage);
			}
			// Painted after the children so the link and lock icons appear on top of them.
			paintExtraImages(g2D);
		}

	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#drawPartial(java.awt.Graphics2D)
	 */
	@Override
	public java.awt.Rectangle drawPartial(Graphics2D g2D, boolean forceDraw,
			java.awt.image.BufferedImage destImage,
			com.cyderia.draw.PixelImage sourceImage) {
		// Starts as an empty rectangle at the origin, and Rectangle.union still counts that point,
		// so a single child at (50,60,10,10) gives a result of (0,0,60,70).
		java.awt.Rectangle r = new Rectangle();
		if (hidden && hideOnClick) {
			// For an empty hidden group getBounds returns null, so this can return null.
			return getBounds();
		} else {
			Enumeration<TuioPageElement> en = shapes.elements();
			while (en.hasMoreElements()) {
				TuioPageElement pe = en.nextElement();
				// Every child must return a non-null rectangle here, or union throws
				// NullPointerException.
				r = r.union(pe.drawPartial(g2D, forceDraw, destImage,
						sourceImage));

			}
			paintExtraImages(g2D);
			return r;
		}
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#drawScaled(java.awt.Graphics2D,
	 *      double, double, int, int)
	 */
	@Override
	public void drawScaled(Graphics2D g2D, double scalex, double scaley,
			int width, int height, java.awt.image.BufferedImage destImage,
			com.cyderia.draw.PixelImage sourceImage) {
		Enumeration<TuioPageElement> en = shapes.elements();
		// Because transform is concatenated onto the scale, points pass through the group
		// transform first and are scaled after: with a translate of 10 in x and a scale of 2, x=5
		// becomes 15 and then 30.
		AffineTransform scat = AffineTransform.getScaleInstance(scalex, scaley);
		if (transform != null) {
			scat.concatenate(transform);
		}
		AffineTransform def = g2D.getTransform();
		g2D.transform(scat);

		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			// Children are drawn with drawAll, so here the hide flags are not checked and no
			// overlay icons are painted.
			pe.drawAll(g2D, destImage, sourceImage);
		}
		// Restores the caller's transform so later drawing on g2D is not scaled.
		g2D.setTransform(def);
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#drawThumb(java.awt.Graphics2D)
	 */
	@Override
	public void drawThumb(Graphics2D g2D,
			java.awt.image.BufferedImage destImage,
			com.cyderia.draw.PixelImage sourceImage) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.drawThumb(g2D, destImage, sourceImage);
		}
	}

	/**
	 * 
	 * Returns an enumeration of all the shapes
	 * 
	 * @return the enumeration
	 * 
	 */
	public java.util.Enumeration<TuioPageElement> elements() {
		return shapes.elements();
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getAlpha()
	 */
	@Override
	public float getAlpha() {
		return alpha;
	}

	/**
	 * returns a rectangle containing ALL shapes
	 * 
	 * @see java.awt.Shape#getBounds()
	 */
	@Override
	public Rectangle getBareBounds() {
		// Returns null for an empty group; any child bounds after the first must be non-null for
		// union.
		Rectangle bounds = null;
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			if (bounds == null) {
				bounds = pe.getBareBounds();
			} else {
				bounds = bounds.union(pe.getBareBounds());
			}
		}

		return bounds;
	}

	/**
	 * 
	 * @return the bounding rectangle of this group
	 * @see getBounds
	 */
	@Override
	public Rectangle getBounds() {
		// A null child bound is skipped wherever it appears, since while bounds is still null the
		// next child's bounds simply replace it; the result is null only when every child returns
		// null or the group is empty.
		Rectangle bounds = null;
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			if (bounds == null) {
				bounds = pe.getBounds();
			} else {
				Rectangle bnds = pe.getBounds();
				if (bnds != null) {
					bounds = bounds.union(bnds);
				}
			}
		}

		return bounds;
	}

	/**
	 * Not useful for a group empty method
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#getColour()
	 */
	@Override
	public Color getColour() {
		return null;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getFillColour()
	 */
	@Override
	public Color getFillColour() {
		return fillcolour;
	}

	@Override
	public boolean getFilled() {
		return filled;
	}

	public Color getFontColour() {
		// The last TextObject or Sentance in list order sets the result, black if there is none;
		// nested groups are not searched.
		Color fontcolour = Color.BLACK;
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();

			if (pe instanceof TextObject) {
				fontcolour = ((TextObject) pe).getColour();
			} else if (pe instanceof Sentance) {
				fontcolour = ((Sentance) pe).getFontColour();
			}

		}

		return fontcolour;
	}

	public int getFontSize() {
		// Same rule as getFontColour: the last text child wins and 10 is the default.
		int fontsize = 10;
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();

			if (pe instanceof TextObject) {
				fontsize = ((TextObject) pe).getFontSize();
			} else if (pe instanceof Sentance) {
				fontsize = ((Sentance) pe).getFontSize();
			}

		}

		return fontsize;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getGotoPage()
	 */
	@Override
	public int getGotoPage() {
		return gotoPage;
	}

	@Override
	public boolean getIsClone() {
		return isClone;
	}

	@Override
	public boolean getIsLocked() {
		return isLocked;
	}

	/**
	 * Returns the last shape added to the group
	 * 
	 * @return TuioPageElement
	 */
	public TuioPageElement getLastShape() {
		// On an empty group this calls elementAt(-1), which throws ArrayIndexOutOfBoundsException.
		return shapes.elementAt(shapes.size() - 1);
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getLineWidth()
	 */
	@Override
	public float getLineWidth() {
		return 1.0f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#getLink()
	 */
	@Override
	public String getLink() {

		return myLink;
	}

	public TuioPageElement getPickedShape() {
		return shapes.elementAt(pickedElementndx);
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getScalex()
	 */
	@Override
	public double getScalex() {
		// The group reports no scale of its own because each child keeps its own scale.
		return 1;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getScaley()
	 */
	@Override
	public double getScaley() {
		return 1;
	}

	public String getSelectedText() {
		String str = "";
		// Picks by the type of the nearest child; a nested group answers from its own
		// pickedElementndx, which was set when this group's pickElement called it. Any other child
		// type gives an empty string.
		if (shapes.elementAt(pickedElementndx) instanceof TextObject) {
			str = ((TextObject) shapes.elementAt(pickedElementndx)).getString();
		}

		else if (shapes.elementAt(pickedElementndx) instanceof Sentance) {
			str = ((Sentance) shapes.elementAt(pickedElementndx))
					.getSelectedText();
		} else if (shapes.elementAt(pickedElementndx) instanceof DrawingGroup) {
			DrawingGroup dg = (DrawingGroup) shapes.elementAt(pickedElementndx);
			str = dg.getSelectedText();
		}
		return str;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getShape()
	 */
	@Override
	public java.awt.Shape getShape() {
		return getBounds();
	}

	@Override
	public java.awt.Shape getScaledShape(double pscalex, double pscaley) {
		AffineTransform scat = AffineTransform.getScaleInstance(pscalex,
				pscaley);
		// The scale is taken about the origin, so bounds of (10,10,20,20) scaled by 2 cover
		// (20,20,40,40).
		return scat.createTransformedShape(this.getBounds());
	}

	/**
	 * Returns the TuioPageElement identified by number.
	 * 
	 * @param shape
	 *            the number of the shape required
	 * @return TuioPageElement
	 */
	public TuioPageElement getShapeAt(int shape) {
		return shapes.elementAt(shape);
	}

	/**
	 * Returns the number of shapes in the group.
	 * 
	 * @return total number of shapes
	 * @see Vector
	 * 
	 */
	public int getSize() {
		return shapes.size();
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getStrokeStyle()
	 */
	@Override
	public int getStrokeStyle() {
		return BasicStroke.JOIN_ROUND;
	}

	public java.lang.String getTextToSpeak() {
		// Joins the children's text in list order; a TextObject is followed by a space only when
		// marked as a complete word, so pieces "c" and "at" with the second marked give "cat ".
		// Nested groups and non-text children add nothing.
		Enumeration<TuioPageElement> en = shapes.elements();
		String toSpeak = "";
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			if (pe instanceof TextObject) {
				toSpeak += ((TextObject) pe).getString();

				if (((TextObject) pe).getIsCompleteWord())

					toSpeak += " ";
			} else if (pe instanceof Sentance) {
				toSpeak += ((Sentance) pe).getTextToSpeak();
			}
		}

		return toSpeak;

	}

	/**
	 * returns a rectangle containing all shapes
	 * 
	 * @see java.awt.Shape#getBounds()
	 */

	public java.awt.Rectangle getThumbBounds() {
		// Null for an empty group; each child's getThumbShape must be non-null.
		java.awt.Rectangle bounds = null;
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			if (bounds == null) {
				bounds = pe.getThumbShape().getBounds();
			} else {
				bounds = bounds.union(pe.getThumbShape().getBounds());
			}
		}

		return bounds;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#getThumbShape()
	 */
	@Override
	public java.awt.Shape getThumbShape() {
		return getThumbBounds();
	}

	@Override
	public AffineTransform getTransform() {
		// Returns the stored object itself, so changes made by the caller affect this group.
		return transform;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#hidden()
	 */
	@Override
	public boolean hidden() {
		return hidden;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#hidden()
	 */
	@Override
	public void hidden(boolean flag) {
		hidden = flag;
	}

	@Override
	public boolean hideOnClick() {
		return hideOnClick;
	}

	@Override
	public void hideOnClick(boolean p) {
		hideOnClick = p;
	}

	/**
	 * Turns a percentage into an opacity: 50 gives 0.5f. AlphaComposite.getInstance rejects values
	 * outside 0.0 to 1.0, so palpha must lie between 0 and 100.
	 */
	public java.awt.AlphaComposite makeComposite(int palpha) {
		int type = AlphaComposite.SRC_OVER;
		float lalpha = palpha / 100.0f;

		return (AlphaComposite.getInstance(type, lalpha));
	}

	/**
	 * adds control points of each shape to it's shape attribute
	 * 
	 */
	@Override
	public void makeShape() {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.makeShape();
		}

	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#move(int, int)
	 */
	@Override
	public void move(int deltaX, int deltaY) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.move(deltaX, deltaY);
		}
	}

	/**
	 * True only when every child is a TextObject with the same y location as the first; a Sentance
	 * or nested group passes allText but then fails here.
	 */
	public boolean onOneLine() {
		// first make sure all text
		if (!allText()) {
			return false;
		}

		// An empty group passes allText, so elementAt(0) throws here; callers need a non-empty
		// group.
		if (shapes.elementAt(0) instanceof TextObject) {
			int heightOnPage = ((TextObject) shapes.elementAt(0))
					.getYLocation();
			for (int i = 1; i < this.getSize(); i++) {

				if (!(shapes.elementAt(i) instanceof TextObject)
						|| (((TextObject) shapes.elementAt(i)).getYLocation() != heightOnPage)) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#originalToScale()
	 */
	@Override
	public void originalToScale() {

		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.originalToScale();
		}

	}

	@Override
	protected void paintExtraImages(Graphics2D g2D) {
		// The 50% composite stays set on g2D after this method returns.
		g2D.setComposite(makeComposite(50));
		if ((usingLink || usingGotoPage) && (!isDragging)) {
			Image img = linkImg;
			// getBounds is null for an empty group, so a linked or locked group must have at least
			// one child here.
			int rectX = (int) (this.getBounds().getX());
			int rectY = (int) (getBounds().getY());

			// Checks run in order: a www or http prefix wins over a wav suffix, which wins over a
			// positive page number, so a link starting with www and ending in wav gets the world
			// icon.
			if (myLink.startsWith("www") || myLink.startsWith("http")) {
				img = com.cyderia.draw.ResourceManager.getInstance()
						.getBufferedImage("world.gif");
			} else if (myLink.toLowerCase().endsWith("wav")) {
				img = com.cyderia.draw.ResourceManager.getInstance()
						.getBufferedImage("sound.png");
			} else if (gotoPage > 0) {
				img = com.cyderia.draw.ResourceManager.getInstance()
						.getBufferedImage("page_link.png");
			}

			if (img != null) {
				g2D.drawImage(img, rectX, rectY, null);
			}
		}

		if (isLocked) {
			// The icon sits 10 pixels in from the right edge and 2 above the top: bounds at x=100,
			// y=20, width 50 give (140,18).
			int popupHandleX = (int) (getBounds().getX()
					+ getBounds().getWidth() - 10.0);
			int popupHandleY = (int) (getBounds().getY() - 2.0);
			// A locked clone shows the clone icon in place of the lock; neither icon appears
			// unless the group is locked.
			if (isClone) {
				g2D.drawImage(this.CLONE_IMG, popupHandleX, popupHandleY, null);
			} else {
				g2D.drawImage(this.LOCK_IMG, popupHandleX, popupHandleY, null);
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#picked()
	 */
	@Override
	public boolean picked() {
		return elementPicked;
	}

	@Override
	public void picked(boolean b) {
		elementPicked = b;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#pickElement(int, int,
	 *      long)
	 */
	@Override
	public long pickElement(int x, int y, long minLineToClickDistance) {
		Enumeration<TuioPageElement> en = shapes.elements();
		// Ties keep the earlier child because the test is strictly less-than. If no child returns
		// below Long.MAX_VALUE (an empty group, or one of erasers only), pickedElementndx keeps
		// its old value. Distances 12, 5, 5 with a threshold of 8 give index 1, picked true and a
		// result of 5.
		long min = Long.MAX_VALUE;
		long val = min;
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			val = pe.pickElement(x, y, minLineToClickDistance);
			if (val < min) {
				min = val;
				// indexOf finds the first occurrence, so a child added twice is always reported at
				// its first position.
				pickedElementndx = shapes.indexOf(pe); // get the index of the
				// picked shape
			}
		}
		picked(min <= minLineToClickDistance);
		return min;
	}

	public void removeShape(PageElement pe) {
		// Removes only the first occurrence and leaves pickedElementndx and isLocked as they were.
		shapes.remove(pe);
	}

	@Override
	public void reverseScale() {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.reverseScale();
		}
	}

	/**
	 * reverse scale only accessed when it is known that the points have already
	 * been scaled.
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#reverseScale(double, double)
	 */
	@Override
	public void reverseScale(double scalex, double scaley) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.reverseScale(scalex, scaley);
		}
	}

	/**
	 * rescale shapes to new scalex scaley. only accessed when it is known that
	 * the points have already been scaled.
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#scale(double, double)
	 */
	@Override
	public void scale(double scalex, double scaley) {

		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.scale(scalex, scaley);
		}
	}

	/**
	 * scale up x and y pixel locations to thumb scale. The shapes are used to
	 * fill the thumbnail
	 * 
	 * @param pThscalex
	 *            the thumbscalex from ThumbManager
	 * @param pThscaley
	 *            the thumbscaley from ThumbManager
	 * 
	 */
	@Override
	public void scaleToThumb(double pThscalex, double pThscaley) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.scaleToThumb(pThscalex, pThscaley);
		}

	}

	@Override
	public void setAlpha(float newAlpha) {
		alpha = newAlpha;
	}

	@Override
	public void setColour(Color col) {
		// The whole call is skipped while the global current tool is WORD_SELECT; the group keeps
		// no colour itself, as getColour shows.
		if (!(DrawDomain.getInstance().getToolshandler().getCurrentToolName()
				.equals("WORD_SELECT"))) {
			Enumeration<TuioPageElement> en = shapes.elements();
			while (en.hasMoreElements()) {
				TuioPageElement pe = en.nextElement();
				pe.setColour(col);
			}
		}

	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#setFillColour(java.awt.Color)
	 */
	@Override
	public void setFillColour(Color newFillColour) {
		// Stored on the group only; the children's fills are left unchanged.
		fillcolour = newFillColour;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#setFilled(boolean)
	 */
	@Override
	public void setFilled(boolean pfilled) {

		filled = pfilled;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#setGotoPage(int)
	 */
	@Override
	public void setGotoPage(int page) {
		gotoPage = page;
	}

	@Override
	public void setIsClone(boolean isclone) {
		isClone = isclone;
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#setIsDragging(boolean)
	 */
	@Override
	public void setIsDragging(boolean pisdragging) {
		isDragging = pisdragging;
	}

	@Override
	public void setIsLocked(boolean islock) {
		isLocked = islock;
	}

	/**
	 * Does nothing. Not applicable to a group
	 */
	@Override
	public void setLineWidth(float newLineWidth) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#setLink(java.lang.String)
	 */
	@Override
	public void setLink(String link) {
		myLink = link;
	}

	/**
	 * 
	 * Not applicable to a group
	 * 
	 * @param newColour
	 */
	public void setOutlineColour(java.awt.Color newColour) {
	}

	/**
	 * Does nothing for a group
	 * 
	 * @see PageElement#setPageData(PageData)
	 */
	@Override
	public void setPageData(PageData pdata) {
		// do none
	}

	/**
	 * @see com.cyderia.draw.drawshape.PageElement#setRotationTransform(java.awt.geom.AffineTransform,
	 *      float)
	 */
	@Override
	public void setRotationTransform(AffineTransform at, float pAngle) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.setRotationTransform(at, pAngle);
		}
		// The inherited angle accumulates, so rotations of 30 and then 15 add 45 to it, while each
		// child receives the same transform.
		angle += pAngle;

	}

	@Override
	public void setScaleTransform(AffineTransform at) {
		// The group keeps a running product of the factors while each child applies the transform
		// itself.
		resizeScaleX *= at.getScaleX();
		resizeScaleY *= at.getScaleY();
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TuioPageElement pe = en.nextElement();
			pe.setScaleTransform(at);
		}
	}

	/**
	 * 
	 * Does nothing. Not applicable to a group
	 * 
	 */
	@Override
	public void setStrokeStyle(int newStrokeStyle) {
	}

	@Override
	public void setTransform(AffineTransform at) {
		// Stored by reference, not copied.
		transform = at;

	}

	@Override
	public void setUsingGotoPage(boolean using) {
		usingGotoPage = using;
	}

	@Override
	public void setUsingLink(boolean using) {
		usingLink = using;
	}

	public void toggleSelectedText(Color colour) {
		// Uses the same dispatch as getSelectedText, recursing into a nested group through that
		// group's own picked index.
		if (shapes.elementAt(pickedElementndx) instanceof TextObject) {
			((TextObject) shapes.elementAt(pickedElementndx))
					.toggleSelect(colour);
		}

		else if (shapes.elementAt(pickedElementndx) instanceof Sentance) {
			((Sentance) shapes.elementAt(pickedElementndx))
					.toggleSelectedText(colour);
		} else if (shapes.elementAt(pickedElementndx) instanceof DrawingGroup) {
			DrawingGroup dg = (DrawingGroup) shapes.elementAt(pickedElementndx);
			dg.toggleSelectedText(colour);
		}
	}

	@Override
	public java.lang.String toString() {
		// Shows the first child's text; an empty group throws ArrayIndexOutOfBoundsException.
		return shapes.elementAt(0).toString();
	}

	@Override
	public boolean usingGotoPage() {
		return usingGotoPage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#usingLink()
	 */
	@Override
	public boolean usingLink() {
		return usingLink;
	}

}
