package com.cyderia.draw.drawshape;

import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ScreenCapturer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Base class for shapes that can be drawn on the canvas, e.g. lines.
 * Subclasses implement makeShape().
 */

public abstract class ShapePageElement extends TuioPageElement
{
    public static final long serialVersionUID = 9076389647060684332L;
    protected int x,  x1,  x2,  x3,  y,  y1,  y2,  y3;
    protected int ox,  ox1,  ox2,  ox3,  oy,  oy1,  oy2,  oy3;
    protected Color colour,  fillcolour = null;
    /**
     * Alpha is a percentage, 0..100, converted in makeComposite.
     */
    protected float lineWidth,  alpha = 100.0f;
    protected double scalex = 1.0d,  scaley = 1.0d;
    protected double thumbscaleX = 0.0d,  thumbscaleY = 0.0d;
    protected double resizeScaleX = 1.0d,  resizeScaleY = 1.0d;
    /**
     * When restored by Java serialization, fields not read in readObject keep JVM defaults, not
     * these initialisers. For example resizeScaleX is 0.0 and thumbscaleX is 0.0 after a reload.
     */
    protected transient AffineTransform transform = new AffineTransform();
    protected boolean hidden = false;
    protected boolean hideOnClick = false;
    protected boolean usingGotoPage = false;
    protected boolean usingLink = false;
    protected boolean elementPicked = false;
    protected int gotoPage = 0;
    protected String myLink = "";
    protected transient Shape myShape = null;
    protected transient BasicStroke stroke,  thstroke = null;
    protected transient RenderingHints renderingHints;
    protected int thx,  thx1,  thx2,  thx3,  thy,  thy1,  thy2,  thy3,
            thwidth,  thheight;
    protected boolean filled = false;
    protected boolean isLocked = false;
    protected boolean isClone = false;
    protected boolean isDragging = false;
    /**
     * init compares this with BasicStroke.JOIN_BEVEL, whose value is 2, so the JOIN_ROUND default
     * gives a plain line.
     */
    protected int strokeStyle = BasicStroke.JOIN_ROUND; // 2 dashed, otherwise plain

    /**
     * Round to the nearest integer, halves up.
     */
    public static int round(double num)
    {
        // Adding 0.5 before flooring rounds halves towards positive infinity: 2.5 gives 3, -2.5
        // gives -2, -2.6 gives -3.
        num += 0.5d;
        return (int) StrictMath.floor(num);
    }

    /**
     * Void constructor. Default values are those set in the declarations. 
     */
    public ShapePageElement()
    {
    }

    /**
     * Constructor
     * @param px x position
     * @param py y position
     * @param pwidth width
     * @param pheight height
     * @param pscalex x scale
     * @param pscaley y scale
     * @param pcolour colour
     * @param plineWidth linewidth
     */
    public ShapePageElement(int px, int py, int pwidth, int pheight,
            double pscalex, double pscaley, Color pcolour, float plineWidth)
    {
        //corners: top left, top right, bottom right, bottom left.
        ox = px;
        oy = py;

        scalex = pscalex;
        scaley = pscaley;
        colour = pcolour;
        lineWidth = plineWidth;
        // Corners run clockwise from top left. px 10, py 20, width 30, height 40 give (10,20),
        // (40,20), (40,60), (10,60).
        ox1 = ox + pwidth;
        oy1 = oy;
        ox2 = ox + pwidth;
        oy2 = oy + pheight;
        ox3 = ox;
        oy3 = oy + pheight;
        // Fills the current corners from the originals, which were set just above.
        scale(scalex, scaley);
        init();
    }

    /**
     * rectangular object - 4 sets of coordinates.
     */
    public ShapePageElement(int px, int py, int px1, int py1, int px2, int py2, int px3, int py3,
            double pscalex, double pscaley, Color pcolour, float plineWidth)
    {

        // The smaller x of each horizontal pair goes to the left-hand corner (0 and 3). The y
        // values are kept as given.
        ox = px < px1 ? px : px1;
        oy = py;
        ox1 = px1 > px ? px1 : px;
        oy1 = py1;
        ox2 = px2 > px3 ? px2 : px3;
        oy2 = py2;
        ox3 = px3 < px2 ? px3 : px2;
        oy3 = py3;
        scalex = pscalex;
        scaley = pscaley;
        colour = pcolour;
        lineWidth = plineWidth;
        scale(scalex, scaley);
        init();
    }

    public abstract Object clone();

    public void disappear()
    {
        // Toggles rather than sets. Two calls restore the original state.
        hidden = !hidden;
    }

    /**
     * @inheritDoc
     * @param deltaX the delta x of the drag
     * @param deltaY the delta y of the drag
     * @param g2D the graphics context of the backCanvas
     * @param destImage destination image to draw on
     * @param sourceImage source image to copy from
     */
    public void dragMove(int deltaX, int deltaY, Graphics2D g2D,
            BufferedImage destImage, PixelImage sourceImage)
    {
        move(deltaX, deltaY);
        drawAll(g2D, destImage, sourceImage);
    }


    /**
     * @inheritDoc
     * @param diffx differential x
     * @param diffy differential y
     * @param g2D the graphics context of the backCanvas
     * @param destImage destination image to draw on
     * @param sourceImage source image to copy from
     */
    public void dragScale(int diffx, int diffy, Graphics2D g2D, 
            BufferedImage destImage, PixelImage sourceImage)
    {
        // Each corner moves away from the centre, so width grows by 2*diffx and height by 2*diffy.
        x -= diffx;
        y -= diffy;
        x1 += diffx;
        y1 -= diffy;
        x2 += diffx;
        y2 += diffy;
        x3 -= diffx;
        y3 += diffy;
        // The originals are rederived before the shape is rebuilt, so both agree with the new
        // corners.
        reverseScale();
        makeShape();        
        drawAll(g2D, destImage, sourceImage);
    }



    /**
     * @inheritDoc
     * Draw the whole element, forcing the draw.
     * @param g2D the graphics context of the backCanvas
     * @param destImage destination image to draw on
     * @param sourceImage source image to copy from
     */
    public void drawAll(Graphics2D g2D, BufferedImage destImage,
                        PixelImage sourceImage)
    {
        drawPartial(g2D,true, destImage,sourceImage);
    }


    /**
     * @inheritDoc
     * @param g2D the graphics context of the backCanvas
     * @param destImage destination image to draw on
     * @param sourceImage source image to copy from
     * @return the damaged bounds
     */
    public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage,
                        PixelImage sourceImage)
    {
        g2D.setComposite(makeComposite(alpha));
        g2D.setRenderingHints(renderingHints);
        g2D.setStroke(stroke);	
			
        // Hidden suppresses drawing only together with hideOnClick. The bounds are still returned
        // so the caller can repaint that area.
        if (hidden && hideOnClick)
        {
            return getBounds();
        }
        else if (filled)
        {
            // Fill goes down before the outline so the outline stays on top.
            g2D.setColor(fillcolour);
            g2D.fill(getShape());
        }

	
        g2D.setColor(colour);
        g2D.draw(getShape());
		
        paintExtraImages(g2D);
    	
        return getBounds();
    }

    /**
     * @inheritDoc
     * @param g2D the graphics context of the backCanvas
     * @param pscalex the X scale factor
     * @param pscaley the Y scale factor
     * @param width the width of the destination image
     * @param height the height of the destination image
     * @param destImage destination image to draw on
     * @param sourceImage source image to copy from
     */
    public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, 
            int width, int height, BufferedImage destImage,
            PixelImage sourceImage)
    {
        g2D.setComposite(makeComposite(alpha));
        g2D.setRenderingHints(renderingHints);
        g2D.setStroke(stroke);		
        if (filled)
        {
            g2D.setColor(fillcolour);
            g2D.fill(getScaledShape(pscalex, pscaley));
        }
        // The link icon is placed 9 pixels above and left of the unscaled bounds. It is drawn
        // before the outline, so the outline covers it.
        if (usingLink && !isDragging)
        {
		    Image img = ResourceManager.getInstance().getImage("link.gif");
		    if (img != null)
	        {
	            int x = (int) this.getBounds().getX() - 9;
	            int y = (int) this.getBounds().getY() - 9;
			
	            g2D.drawImage(img, x, y, null);
	        }
        }
        g2D.setColor(colour);
        g2D.draw(getScaledShape(pscalex, pscaley));

    }

    /**
     * @inheritDoc
     * draw a thumbnail.
     * @param g2D the graphics context of the backCanvas
     * @param destImage destination image to draw on
     * @param sourceImage source image to copy from
     */
    public void drawThumb(Graphics2D g2D, BufferedImage destImage, 
            PixelImage sourceImage)
    {
        // Uses thstroke, which is null until scaleToThumb has run.
        g2D.setComposite(makeComposite(alpha));
        g2D.setStroke(thstroke);
        g2D.setRenderingHints(renderingHints);
		
        if (filled)
        {
            g2D.setColor(fillcolour);
            g2D.fill(getThumbShape());
        }
        g2D.setColor(colour);
        g2D.draw(getThumbShape());
    }

    /**
     * @inheritDoc
     */
    public float getAlpha()
    {
        return alpha;
    }

    /**
     * @inheritDoc
     */
    public float getAngle()
    {
        return angle;
    }

    /**
     * @inheritDoc
     * Returns the bounds of the figure, without taking the linewidth into account
     * @return Rectangle
     */
    public Rectangle getBareBounds()
    {
        Rectangle bounds = getShape().getBounds();
        return bounds;
    }

    /**
     * @inheritDoc
     * @return Rectangle
     */
    public Rectangle getBounds()
    {
        Rectangle bounds = getShape().getBounds();
        // Grows by the whole rounded line width on every side. Width 2.4 adds 2 on each side, 4 in
        // total per dimension.
        bounds.grow(round(lineWidth), round(lineWidth));

        return bounds;
    }

    /**
     * @inheritDoc
     */
    public Color getColour()
    {
        return colour;
    }

    /**
     * @inheritDoc
     */
    public Color getFillColour()
    {
        return fillcolour;
    }

    /**
     * @inheritDoc
     */
    public boolean getFilled()
    {
        return filled;
    }

    /**
     * This returns the goto page reference (zero being no goto page target)
     */
    public int getGotoPage()
    {
        return gotoPage;
    }

    /**
     * Height is the length of the right edge from corner 1 to corner 2, so it stays correct after
     * rotation. It is truncated: a 3-4 offset gives 5, a length of 5.9 gives 5.
     */
    public int getHeight()
    {
        Point p1 = new Point(x1, y1);
        Point p2 = new Point(x2, y2);
        return (int) p2.distance(p1);
    }

    /**
     * @inheritDoc
     */
    public boolean getIsClone()
    {
        return isClone;
    }
    
    /**
     * @inheritDoc
     */
    public boolean getIsLocked()
    {
        return isLocked;
    }
    
    /**
     * @inheritDoc
     */
    public float getLineWidth()
    {
        return lineWidth;
    }

    /**
     * @inheritDoc
     */
    public String getLink()
    {
        return myLink;
    }

    public int getOx()
    {
        return ox;
    }

    public int getOx1()
    {
        return ox1;
    }

    public int getOx2()
    {
        return ox2;
    }

    public int getOx3()
    {
        return ox3;
    }

    public int getOy()
    {
        return oy;
    }

    public int getOy1()
    {
        return oy1;
    }

    public int getOy2()
    {
        return oy2;
    }

    public int getOy3()
    {
        return oy3;
    }

    /**
     * Return a shape with a scale transformation applied to it.
     * @param pscalex x scale
     * @param pscaley y scale
     * @return double scaled shape
     */
    public Shape getScaledShape(double pscalex, double pscaley)
    {

        // Scaling is about the origin, not the shape's centre. At scale 2 a shape starting at x=10
        // starts at x=20.
        AffineTransform scat = AffineTransform.getScaleInstance(pscalex, pscaley);
        return scat.createTransformedShape(getShape());

    }

    /**
     * @inheritDoc
     */
    public double getScalex()
    {
        return scalex;
    }

    /**
     * @inheritDoc
     */
    public double getScaley()
    {
        return scaley;
    }

    /**
     * @inheritDoc
     */
    public Shape getShape()
    {
        // Built lazily. It is also null after deserialization because myShape is transient.
        if (myShape == null)
        {
            makeShape();
        }

        return myShape;
    }

    public BasicStroke getStroke()
    {
        return stroke;
    }

    /**
     * @inheritDoc
     */
    public int getStrokeStyle()
    {
        return strokeStyle;
    }

    /**
     * @inheritDoc
     */
    public Shape getThumbShape()
    {

        // With the default thumb scale of 0 the shape collapses to a point, so scaleToThumb must
        // run with non-zero factors first.
        AffineTransform at = AffineTransform.getScaleInstance(thumbscaleX, thumbscaleY);
        return at.createTransformedShape(getShape());

    }

    /**
     * @inheritDoc
     */
    public java.awt.geom.AffineTransform getTransform()
    {
        return transform;
    }

    /**
     * Width is the length of the top edge from corner 0 to corner 1, truncated to int.
     */
    public int getWidth()
    {
        Point p = new Point(x, y);
        Point p1 = new Point(x1, y1);
        return (int) p.distance(p1);
    }

    public java.awt.Image grabImage(Rectangle rect)
    {
        System.out.println("grabImage");
        return ScreenCapturer.captureArea(rect);
    }

    /**
     * @inheritDoc
     */
    public boolean hidden()
    {
        return hidden;
    }

    /**
     * @inheritDoc
     */
    public void hidden(boolean flag)
    {
        hidden = flag;
    }

    /**
     * @inheritDoc
     */
    public boolean hideOnClick()
    {
        return hideOnClick;
    }

    /**
     * @inheritDoc
     */
    public void hideOnClick(boolean p)
    {
        hideOnClick = p;
    }

    public void init()
    {
        if (strokeStyle == BasicStroke.JOIN_BEVEL)
        {
            // Dash and gap are each twice the line width. A width of 3 gives 6 pixels drawn, then
            // 6 skipped.
            float[] dash1 =
            {
                lineWidth * 2.0f, lineWidth * 2.0f
            };

            stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND, 1.0f,
                    dash1, 0);
            renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            renderingHints.put(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_SPEED);

        }
        else
        {
            stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND);
            renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            renderingHints.put(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);

        }
    }

    public java.awt.AlphaComposite makeComposite(float palpha)
    {
        int type = AlphaComposite.SRC_OVER;

        // Alpha is kept as a percentage. For example 50 becomes 0.5. AlphaComposite.getInstance
        // throws IllegalArgumentException outside 0..1, so alpha must stay within 0..100.
        float lalpha = palpha / 100.0f;
        return (AlphaComposite.getInstance(type, lalpha));
    }


    /**
     * Once we make our shape, we set up the shape property. We'll use this to reset
     * the shape each time we modify the object
     */
    public abstract void makeShape();

    /**
     * @inheritDoc
     */
    public void move(int px, int py)
    {
        // With integer deltas the translated coordinates are whole numbers, so rounding does not
        // shift the corners.
        AffineTransform at = AffineTransform.getTranslateInstance(px, py);
        Point2D.Double pnt1 = new Point2D.Double(x, y);
        at.transform(pnt1, pnt1);
        Point2D.Double pnt2 = new Point2D.Double(x1, y1);
        at.transform(pnt2, pnt2);
        Point2D.Double pnt3 = new Point2D.Double(x2, y2);
        at.transform(pnt3, pnt3);
        Point2D.Double pnt4 = new Point2D.Double(x3, y3);
        at.transform(pnt4, pnt4);
        x = round(pnt1.x);
        y = round(pnt1.y);
        x1 = round(pnt2.x);
        y1 = round(pnt2.y);
        x2 = round(pnt3.x);
        y2 = round(pnt3.y);
        x3 = round(pnt4.x);
        y3 = round(pnt4.y);


        // The originals must follow the moved corners before makeShape, or a later scale() would
        // snap the shape back.
        reverseScale();
        makeShape();
    }

    /**
     * @inheritDoc
     */
    public void originalToScale()
    {
        // The current corners take the old originals, which are then divided by the scale. At
        // scale 2, ox 100 becomes x 100 and ox 50. myShape is not rebuilt here.
        x = ox;
        y = oy;
        x1 = ox1;
        y1 = oy1;
        x2 = ox2;
        y2 = oy2;
        x3 = ox3;
        y3 = oy3;
        reverseScale(scalex, scaley);
    }

    /**
     * Paint any other images over the top of the element (not the fill, but
     * other stuff like the link, sound or lock markers)
     * @param g2D the graphics context to draw on
     */
    protected void paintExtraImages(Graphics2D g2D)
    {
        // The 50% composite stays set after this returns. Each draw method sets its own composite
        // first, so this does not carry into the next element.
        g2D.setComposite(makeComposite(50.0f));
        if ((usingLink || usingGotoPage) && !isDragging)
        {
            Image img = linkImg;

            int x = (int) this.getBounds().getX();
            int y = (int) this.getBounds().getY();

            // Checked in this order: web prefix (case-sensitive), then sound extensions
            // (case-insensitive), then a positive gotoPage. If none match, linkImg is used. myLink
            // must not be null here.
            if (myLink.startsWith("www") || myLink.startsWith("http"))
            {
                img = ResourceManager.getInstance().getBufferedImage("world.gif");
            }
            else if (myLink.toLowerCase().endsWith("wav") || myLink.toLowerCase().endsWith("au") ||
                    myLink.toLowerCase().endsWith("aif") || myLink.toLowerCase().endsWith("wma"))
            {

                img = ResourceManager.getInstance().getBufferedImage("sound.png");
            }
            else if (gotoPage > 0)
            {

                img = ResourceManager.getInstance().getBufferedImage("page_link.png");
            }

            if (img != null)
            {
                g2D.drawImage(img, x, y, null);
            }
        }

        if (isLocked)
        {
            // The lock or clone marker sits 10 pixels inside the right edge of the
            // line-width-grown bounds and 2 pixels above them. The clone marker only appears on
            // locked elements.
            int popupHandleX = (int) (getBounds().getX() + getBounds().getWidth() - 10);
            int popupHandleY = (int) (getBounds().getY() - 2);
            if (isClone)
            {
                g2D.drawImage(CLONE_IMG, popupHandleX, popupHandleY, null);
            }
            else
            {
                g2D.drawImage(LOCK_IMG, popupHandleX, popupHandleY, null);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public boolean picked()
    {
        return elementPicked;
    }

    /**
     * @inheritDoc
     */
    public void picked(boolean p)
    {
        elementPicked = p;
    }

    /**
     * Custom serialisation, we allow for Basicstroke etc
     * unserialisable objects.
     *
     * @param in the InputStream to read
     * @throws java.io.IOException input output exception
     * @throws java.lang.ClassNotFoundException class not found
     */
    private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Fields are read in exactly the order writeObject writes them, and the two methods must
        // change together. Any field added or reordered in one but not the other shifts every
        // later value and breaks reading of saved data.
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
        colour = (Color) in.readObject();
        lineWidth = in.readFloat();
        transform = (AffineTransform) in.readObject();
        hidden = in.readBoolean();
        hideOnClick = in.readBoolean();
        usingGotoPage = in.readBoolean();
        gotoPage = in.readInt();
        usingLink = in.readBoolean();
        myLink = in.readUTF();
        alpha = in.readFloat();
        filled = in.readBoolean();
        isLocked = in.readBoolean();
        isClone = in.readBoolean();
        if (filled)
        {
            fillcolour = (Color) in.readObject();
        }
        
        strokeStyle = in.readInt();
        
        // Stroke and rendering hints are transient and rebuilt here from lineWidth and
        // strokeStyle. myShape stays null until getShape builds it, and thstroke stays null until
        // scaleToThumb runs.
        init();
    }


    public void reverseScale()
    {
        reverseScale(scalex, scaley);
    }

    /**
     * reverse the scaling transform so we set our original points to our
     * current points.
     */
    public void reverseScale(double pscalex, double pscaley)
    {

        // Divides by the fields scalex and scaley. For example x 150 at scalex 1.5 gives ox 100. A
        // zero scale yields infinity or NaN, so both scales must be non-zero.
        ox = round(x / scalex);
        oy = round(y / scaley);
        ox1 = round(x1 / scalex);
        oy1 = round(y1 / scaley);
        ox2 = round(x2 / scalex);
        oy2 = round(y2 / scaley);
        ox3 = round(x3 / scalex);
        oy3 = round(y3 / scaley);
    }

    /**
     * Scale the original coordinates into the current coordinates.
     */
    public void scale(double pscalex, double pscaley)
    {
        // Skips rescaling only when both scales are 1 and the two diagonal corners already equal
        // their originals. Otherwise every current corner is recomputed.
        if (scalex == 1.0d && pscalex == 1.0d && scaley == 1.0d && scaley ==
                pscaley && x == ox && y == oy && x2 == ox2 && y2 == oy2)
        {
            return;
        }

        scalex = pscalex;
        scaley = pscaley;

        // The current point is the original times the scale. For example ox 100 at scale 1.5 gives
        // x 150.
        x = round(ox * scalex);
        y = round(oy * scaley);
        x1 = round(ox1 * scalex);
        y1 = round(oy1 * scaley);
        x2 = round(ox2 * scalex);
        y2 = round(oy2 * scaley);
        x3 = round(ox3 * scalex);
        y3 = round(oy3 * scaley);
    }

    /**
     * @inheritDoc
     */
    public void scaleToThumb(double pThscalex, double pThscaley)
    {
        // A zero factor leaves the previous thumb scale and thumb corners unchanged.
        if (pThscaley != 0.0d && pThscalex != 0.0d)
        {
            thumbscaleX = pThscalex;
            thumbscaleY = pThscaley;
            thx = round(x * thumbscaleX);
            thy = round(y * thumbscaleY);
            thx1 = round(x1 * thumbscaleX);
            thy1 = round(y1 * thumbscaleY);
            thx2 = round(x2 * thumbscaleX);
            thy2 = round(y2 * thumbscaleY);
            thx3 = round(x3 * thumbscaleX);
            thy3 = round(y3 * thumbscaleY);
        }
        // The thumb stroke is built only once, while null. Line width 4 at thumb scale 0.1 gives
        // 0.4, raised to 1.0.
        if (thstroke == null)
        {
            float lthwidth = (float) (lineWidth * thumbscaleX);
            if (lthwidth < 1.0f)
            //Arrghhh there is no such thing as a sub-pixel stroke!
            {
                lthwidth = 1.0f;
            }
            thstroke = new BasicStroke(lthwidth);
        }
    }

    /**
     * @inheritDoc
     */
    public void setAlpha(float newAlpha)
    {
        alpha = newAlpha;
    }

    public void setAngle(float ang)
    {
        angle = ang;
    }

    /**
     * @inheritDoc
     */
    public void setColour(Color newColour)
    {
        colour = newColour;
    }

    /**
     * @inheritDoc
     */
    public void setFillColour(Color pfillcolour)
    {
        fillcolour = pfillcolour;
    }

    /**
     * @inheritDoc
     */
    public void setFilled(boolean pfilled)
    {
        filled = pfilled;
    }

    /**
     * sets the target goto page of the object
     * @param page
     */
    public void setGotoPage(int page)
    {
        gotoPage = page;
    }

    /**
     * @inheritDoc
     */
    public void setIsClone(boolean pisclone)
    {
        isClone = pisclone;
    }
    
    /**
     * @inheritDoc
     */
    public void setIsDragging(boolean pisdragging)
    {
        isDragging = pisdragging;
    }
    
    /**
     * @inheritDoc
     */
    public void setIsLocked(boolean pislock)
    {
        isLocked = pislock;
    }
    
    /**
     * @inheritDoc
     */
    public void setLineWidth(float plineWidth)
    {
        lineWidth = plineWidth;
        // The stroke depends on the line width, so it has to be rebuilt.
        init();
    }

    /**
     * @inheritDoc
     */
    public void setLink(String link)
    {
        myLink = link;
    }

    public void setOx(int pox)
    {
        ox = pox;
    }

    public void setOx1(int pox1)
    {
        ox1 = pox1;
    }

    public void setOx2(int pox2)
    {
        ox2 = pox2;
    }

    public void setOx3(int pox3)
    {
        ox3 = pox3;
    }

    public void setOy(int poy)
    {
        oy = poy;
    }

    public void setOy1(int poy1)
    {
        oy1 = poy1;
    }

    public void setOy2(int poy2)
    {
        oy2 = poy2;
    }

    public void setOy3(int poy3)
    {
        oy3 = poy3;
    }

    public void setPageData(PageData pdata)
    {

    }

    /**
     * Apply rotation Transformation
     * @param at the rotation transform to apply
     * @param pAngle the amount of rotation (minus to rotate the other way)
     */
    public void setRotationTransform(java.awt.geom.AffineTransform at, float pAngle)
    {
        angle += pAngle;

        Point2D.Double pnt1 = new Point2D.Double(x, y);
        at.transform(pnt1, pnt1);
        Point2D.Double pnt2 = new Point2D.Double(x1, y1);
        at.transform(pnt2, pnt2);
        Point2D.Double pnt3 = new Point2D.Double(x2, y2);
        at.transform(pnt3, pnt3);
        Point2D.Double pnt4 = new Point2D.Double(x3, y3);
        at.transform(pnt4, pnt4);
        x = round(pnt1.x);
        y = round(pnt1.y);
        x1 = round(pnt2.x);
        y1 = round(pnt2.y);
        x2 = round(pnt3.x);
        y2 = round(pnt3.y);
        x3 = round(pnt4.x);
        y3 = round(pnt4.y);
        // Originals are refreshed from the rotated points so a later scale keeps the rotation.
        reverseScale();
        makeShape();
    }


    public void setScaleTransform(AffineTransform at)
    {
        // Resize factors multiply across calls. Two transforms of 1.5 leave resizeScaleX at 2.25.
        resizeScaleX *= at.getScaleX();
        resizeScaleY *= at.getScaleY();

        Point2D.Double pnt1 = new Point2D.Double(x, y);
        at.transform(pnt1, pnt1);
        Point2D.Double pnt2 = new Point2D.Double(x1, y1);
        at.transform(pnt2, pnt2);
        Point2D.Double pnt3 = new Point2D.Double(x2, y2);
        at.transform(pnt3, pnt3);
        Point2D.Double pnt4 = new Point2D.Double(x3, y3);
        at.transform(pnt4, pnt4);
        x = round(pnt1.x);
        y = round(pnt1.y);
        x1 = round(pnt2.x);
        y1 = round(pnt2.y);
        x2 = round(pnt3.x);
        y2 = round(pnt3.y);
        x3 = round(pnt4.x);
        y3 = round(pnt4.y);

//		change the 'original points' by the resize scaling factor.
        reverseScale();
        makeShape();

    }
    
    /**
     * Set the stroke style of this element
     * @param newStrokeStyle
     */
    public void setStrokeStyle(int newStrokeStyle)
    {
        strokeStyle = newStrokeStyle;
        // The dash pattern depends on the style, so the stroke is rebuilt.
        init();
    }


    /**
     * @inheritDoc
     */
    public void setTransform(java.awt.geom.AffineTransform at)
    {
        transform = at;
    }

    /**
     * sets if we are using a goto page hyperlink.
     */
    public void setUsingGotoPage(boolean using)
    {
        usingGotoPage = using;
    }

    /**
     * sets if we are using a hyperlink.
     */
    public void setUsingLink(boolean using)
    {
        usingLink = using;
    }

    /**
     * @inheritDoc
     */
    public String toString()
    {
        String ret = "";

        try
        {


            // If colour is null the expression throws before the assignment, and the empty string
            // is returned.
            ret += (getClass().getName()) + "[" + "x=" + new Integer(x) + ", " +
                    "y=" + new Integer(y) + ", " + "ox=" + new Integer(ox) +
                    ", " + "oy=" + new Integer(oy) + ", " + "scalex=" + new Double(scalex) +
                    ", " + "scaley=" + new Double(scaley) + ", " + "colour=" + colour.toString() +
                    ", " + "linewidth=" + new Float(lineWidth) + "]";

        } catch (Exception e)
        {
            System.out.println(e.getMessage());
        }

        return ret;
    }

    /** 
     * @inheritDoc
     */
    public boolean usingGotoPage()
    {
        return usingGotoPage;
    }

    /**
     * @inheritDoc
     */
    public boolean usingLink()
    {
        return usingLink;
    }

    /**
     * Custom serialisation, we allow for Basicstroke etc
     * unserialisable objects.
     *
     * @param out the OutputStream
     * @throws java.io.IOException input output exception
     */
    private void writeObject(java.io.ObjectOutputStream out)
            throws java.io.IOException
    {
        // This order must match readObject field for field. writeUTF throws if myLink is null or
        // encodes to more than 65535 bytes.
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
        out.writeObject(colour);
        out.writeFloat(lineWidth);
        out.writeObject(transform);
        out.writeBoolean(hidden);
        out.writeBoolean(hideOnClick);
        out.writeBoolean(usingGotoPage);
        out.writeInt(gotoPage);
        out.writeBoolean(usingLink);
        out.writeUTF(myLink);
        out.writeFloat(alpha);
        out.writeBoolean(filled);
        out.writeBoolean(isLocked);
        out.writeBoolean(isClone);
	
        // The fill colour is only written for filled elements, so readObject must test the same
        // flag before reading it. An unfilled element comes back with fillcolour null.
        if (filled)
        {
            out.writeObject(fillcolour);
        }
        
        out.writeInt(strokeStyle);
    }
}
