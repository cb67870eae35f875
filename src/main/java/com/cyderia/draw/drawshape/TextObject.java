/*
 * Holds an editable text string and draws it as a filled glyph outline on a page. The outline is
 * stretched by fixed multipliers, the page scale and an accumulated resize scale, then placed at
 * the screen position sx, sy. Two coordinate sets are kept in step: ox, oy and unscaledRealBounds
 * are page-independent, and sx, sy and onScreenBounds are on screen. scale derives the screen set
 * from the unscaled one, and reverseScale does the reverse. Drawing runs through drawPartial:
 * createDisplayString rebuilds the outline and bounds, createCaret extends the bounds, drawText
 * fills, and paintExtraImages adds icons. Serialization writes a fixed field order that readObject
 * must mirror.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ScreenCapturer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.Bidi;
import java.util.HashMap;
import java.util.Map;

/**
 * A text element drawn on a whiteboard page.
 **/

public class TextObject extends TuioPageElement
{

    public static final Rectangle EMPTY_BOUNDS = new Rectangle(0, 0, 0, 0);

    /**
     * Combined with X_MULTIPLIER and Y_MULTIPLIER this gives the outline stretch before page
     * scaling: 40*3 = 120 horizontally and 40*4 = 160 vertically when scalex, scaley and the
     * resize scales are 1.
     */
    public static final int MULTIPLIER = 40;

    static final long serialVersionUID = -4524638170867379477L;

    public static final int X_MULTIPLIER = 3;

    public static final int Y_MULTIPLIER = 4;

    /**
     * Rounds halves upward through floor(num + 0.5), so 2.5 gives 3 and -2.5 gives -2.
     */
    public static int round(double num) {
        return (int) StrictMath.floor(num + 0.5);
    }

    /**
     * A percentage; makeComposite divides it by 100, so it must stay within 0 to 100 or
     * AlphaComposite.getInstance rejects it.
     */
    protected float alpha = 100f;

    protected Color colour;
    
    protected Color highlightColor;

    /**
     * Point size recorded at construction and in readObject; setFont does not update it, so
     * getFontSize can differ from the current font.
     */
    protected int size = 10;

    protected boolean displayCaret;

    protected transient Font font;
    
    protected int gotoPage = 0;

    protected boolean hidden = false;

    protected boolean hideOnClick = false;
    
    protected boolean isCompleteWord = true;
    
    protected boolean isRightToLeft = false;

    protected String myLink = "";

    /**
     * Cached screen-space outline from the last createDisplayString; getShape and drawThumb
     * rebuild it through makeShape when it is null.
     */
    protected Shape myShape;

    protected transient RenderingHints noalias;

    /**
     * Screen bounds of the outline before the rotation transform. Each createDisplayString resets
     * and refills them, the caret widens them, and drawPartial or getMaxBounds pad them.
     */
    protected Rectangle onScreenBounds = new Rectangle();

    /**
     * Unscaled position, kept equal to sx and sy divided by the page scale by reverseScale.
     */
    protected int ox;

    protected int oy;

    protected boolean picked;

    protected transient RenderingHints renderingHints;

    /**
     * Extra stretch folded into the outline scaler by createDisplayString; setScaleTransform
     * multiplies into it.
     */
    protected double resizeScaleX = 1.0D;

    protected double resizeScaleY = 1.0D;

    public double scalex = 1.0D;

    public double scaley = 1.0D;
    
    public boolean selected = false;

    protected transient BasicStroke stroke;

    protected int sx;

    protected int sy;

    protected transient StringBuffer textBuffer;

    protected transient TextHitInfo textHitInfo;

    protected transient TextLayout textLayout;

    protected transient Font thfont;

    protected int thheight;

    /**
     * Zero until scaleToThumb sets it, so thumbnail shapes collapse to nothing before that call.
     */
    protected double thumbscaleX = 0.0D;

    protected double thumbscaleY = 0.0D;

    protected int thwidth;

    protected int thx;

    protected int thy;

    /**
     * Applied at fill time and in getBounds but not to the caret; setRotationTransform accumulates
     * into it.
     */
    protected transient AffineTransform transform = new AffineTransform();

    protected boolean underlined = false;

    /**
     * onScreenBounds divided by the page scale, truncated to ints; scale multiplies it back when
     * the page scale changes.
     */
    protected Rectangle unscaledRealBounds = new Rectangle();

    protected boolean usingGotoPage = false;

    protected boolean usingLink = false;

    protected boolean isClone = false;
    
    protected boolean isDashed = false;

    /**
     * While true, paintExtraImages skips the link icon.
     */
    private boolean isDragging = false;

    protected boolean isLocked = false;

    public TextObject(int x, int y, String fontName, int fontSize,
        int fontStyle, Color srcColour)
    {
        font = new Font(fontName, fontStyle, fontSize);

        // Rebuilding from getRGB gives an opaque colour, so any alpha in srcColour is dropped;
        // transparency comes only from the alpha field.
        setColour(new Color(srcColour.getRGB()));

        // textBuffer is transient and must exist before any drawing or text call.
        clearTextBuffer();

        ox = x;

        oy = y;

        // At construction screen and unscaled positions coincide, which matches scalex and scaley
        // starting at 1.
        sx = ox;

        sy = oy;
        size = fontSize;

        // Creates the stroke and rendering hints that drawText and the caret code need.
        init();
    }

    /**
     * @param srcText
     *
     */

    public TextObject(TextObject srcText)
    {   	
        // Delegates to the main constructor for font, colour and position, then copies the
        // remaining state. The thumbnail scales, caret flag, picked, isDashed and isCompleteWord
        // stay at their defaults in the copy.
        this(srcText.ox,
            srcText.oy,
            srcText.font.getName(),
            srcText.font.getSize(),
            srcText.getFontStyle(), srcText.colour);

        this.underlined = srcText.underlined;
        this.setString(srcText.textBuffer.toString());

        this.sx = srcText.sx;

        this.sy = srcText.sy;

        this.scalex = srcText.scalex;

        this.scaley = srcText.scaley;

        this.unscaledRealBounds = new Rectangle(srcText.unscaledRealBounds);

        this.onScreenBounds = new Rectangle(srcText.onScreenBounds);

        // A new AffineTransform, so rotating the copy later does not change the source element.
        this.transform = new AffineTransform(srcText.getTransform());

        this.angle = srcText.angle;

        this.resizeScaleX = srcText.resizeScaleX;
        this.resizeScaleY = srcText.resizeScaleY;
		this.hidden = srcText.hidden;
        this.hideOnClick = srcText.hideOnClick;

        this.usingGotoPage = srcText.usingGotoPage;
        this.gotoPage = srcText.gotoPage;

        this.usingLink = srcText.usingLink;
        this.myLink = srcText.myLink;

        this.alpha = srcText.alpha;
        this.isLocked = srcText.isLocked;
        this.isClone = srcText.isClone;
        this.selected = srcText.selected;
        this.highlightColor = srcText.highlightColor;
    }

    public void backspaceChar(Graphics2D g2D)
    {
        int len = textBuffer.length();

        // On an empty buffer nothing is removed, but the layout is still rebuilt.
        if (len > 0) {
            textBuffer = textBuffer.deleteCharAt(len - 1);
        }

        refresh(g2D);
    }

    public void clearTextBuffer() {
        textBuffer = new StringBuffer();
    }

    public Object clone()
    {
        // Produced by the copy constructor, so bounds and transform are fresh objects rather than
        // shared ones.
        TextObject tobj = null;

        tobj = new TextObject(this);
        return tobj;
    }

    /**
     * Returns null when there is no graphics context or the caret is hidden. Otherwise it returns
     * the caret after the last character in screen coordinates and merges its bounds into
     * onScreenBounds. It relies on textLayout, which is normally built just before by
     * createDisplayString inside drawPartial.
     */
    protected Shape createCaret(Graphics2D g2D)
    {

        if (g2D == null) {
            return null;
        }
        g2D.setRenderingHints(noalias);
        // getBounds may itself rebuild the outline when onScreenBounds is empty; the caret is
        // placed relative to the left edge and bottom of these bounds.
        Rectangle lastr = getBounds();
        AffineTransform translator = AffineTransform.getTranslateInstance(lastr.x,
            (int) lastr.getMaxY());
        // The same stretch as the text outline but without resizeScaleX or resizeScaleY.
        AffineTransform scaler = AffineTransform.getScaleInstance(scalex
            * TextObject.MULTIPLIER * TextObject.X_MULTIPLIER, scaley
            * TextObject.MULTIPLIER * TextObject.Y_MULTIPLIER);

        // An empty buffer is measured as "." so the caret offset below is 1. The layout for empty
        // text is built from one space, so offset 1 stays in range.
        String currentString = textBuffer.toString().length() <= 0 ? "."
            : textBuffer.toString();

        Shape sp = null;
        
        if(textLayout == null)
        	refresh(g2D);
        
        if (displayCaret) {

            int curLen = currentString.length();

            // Index 0 of the returned pair is the strong caret used for insertion.
            Shape[] sha = textLayout.getCaretShapes(curLen);

            Shape sh = sha[0];

            // slant the caret for italic fonts
            if (font.getItalicAngle() < 0) {
                AffineTransform at = new AffineTransform();
                at.setToShear(-2.0, 0.0);
                sh = at.createTransformedShape(sh);
            }

            Shape sha2 = scaler.createTransformedShape(sh);

            // For an empty buffer the bounds carry no glyph position, so the caret is anchored at
            // sx, sy. For upright fonts it is moved left by its own width so it ends at sx.
            if (currentString.equals(".")) {
                if (this.isItalic())
                    translator.setToTranslation(sx,
                        sy);

                else
                    translator.setToTranslation(sx - sha2.getBounds().width,
                    sy);
            }
            sp = translator.createTransformedShape(sha2);

            if (onScreenBounds.isEmpty())
                onScreenBounds.setBounds(sp.getBounds());
            else
                onScreenBounds.add(sp.getBounds());

        }
        return sp;
    }

    /**
     * Rebuilds textLayout, myShape and onScreenBounds from the current text and font, and returns
     * the outline in screen coordinates. It returns null without changing anything when g2D is
     * null.
     */
    public Shape createDisplayString(Graphics2D g2D)
    {
    	if (g2D == null) {
    		return null;
    	}

    	g2D.setRenderingHints(noalias);

    	onScreenBounds.setRect(0d, 0d, 0d, 0d);

    	// An empty buffer is laid out as a single space because TextLayout rejects empty text.
    	String currentString = textBuffer.toString().length() <= 0 ? " "
    			: textBuffer.toString();

    	Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();

    	map.put(TextAttribute.FAMILY, font.getFamily());
    	map.put(TextAttribute.SIZE, new Float(font.getSize2D()));

    	if (underlined)
    		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);

    	if (font.isItalic())
    		map.put(TextAttribute.POSTURE,
    				TextAttribute.POSTURE_OBLIQUE);
    	if (font.isBold())
    		map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);

    	AttributedString as = new AttributedString(currentString, map);
    	AttributedCharacterIterator aci = as.getIterator();

    	char[] text = currentString.toCharArray();

    	// The flag only latches to true here; text that no longer needs bidi does not clear it.
    	if (Bidi.requiresBidi(text, 0, currentString.length()))
    		isRightToLeft = true;

    	FontRenderContext frc = g2D.getFontRenderContext();

    	textLayout = new TextLayout(aci, frc);

    	AffineTransform translator = AffineTransform.getTranslateInstance(sx, sy);

    	AffineTransform scaler = AffineTransform
    	.getScaleInstance(scalex * TextObject.MULTIPLIER
    			* TextObject.X_MULTIPLIER * resizeScaleX, scaley
    			* TextObject.MULTIPLIER * TextObject.Y_MULTIPLIER
    			* resizeScaleY);
    	
    	// preConcatenate applies the translation after the scale. For example, with sx 100, all
    	// scales 1 and a glyph point at x 0.1, the point lands at 100 + 0.1*120 = 112.
    	scaler.preConcatenate(translator);

    	Shape sp = textLayout.getOutline(scaler);

    	onScreenBounds.setRect(sp.getBounds());
    	
    	// Whitespace-only text can give an empty outline whose bounds sit at the origin, so the
    	// bounds are pinned to sx, sy instead.
    	if(currentString.trim().length() == 0)
    	{
    	    onScreenBounds.x = sx;
    	    onScreenBounds.y = sy;
    	}
    	
    	this.myShape = sp;
    	frc = null;

    	return sp;
    }

    public void disappear()
    {
        this.hidden = !this.hidden;
    }

    public boolean displayInputCaret()
    {
        return this.displayCaret;
    }

    public void displayInputCaret(boolean b)
    {
        this.displayCaret = b;
    }

    @Override
    public void dragMove(int deltaX, int deltaY, Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
    {
        move(deltaX, deltaY);
        drawAll(g2D, destImage, sourceImage);
    }

    @Override
    public void dragScale(int diffx, int diffy, Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
    {
        // Rectangle.grow widens both sides, so bounds at x 50 with width 100 and diffx 5 become x
        // 45 with width 110, and sx follows to 45. makeShape then rebuilds the bounds from the
        // outline at that position.
        onScreenBounds.grow(diffx, diffy);
        this.sx = onScreenBounds.x;
        this.sy = onScreenBounds.y;
        reverseScale();
        makeShape();
        drawAll(g2D, destImage, sourceImage);
    }

    @Override
    public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
    {

        drawPartial(g2D, true, destImage, sourceImage);

    }

    @Override
    public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage)
    {
    	Shape sp = null;
    	Shape caret = null;

    	// displays the string
    	sp = createDisplayString(g2D);
    	// create the input caret
    	caret = createCaret(g2D);
    	if (hidden && hideOnClick)
    		return onScreenBounds;

    	drawText(g2D, sp, caret);
    	onScreenBounds.x -= 4;
    	onScreenBounds.y -= 1;
    	onScreenBounds.width += 5;
    	onScreenBounds.height += 2;
    	paintExtraImages(g2D);
    	return onScreenBounds;
    }

    @Override
    public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height, BufferedImage destImage, PixelImage sourceImage)
    {
        g2D.setColor((Color) colour);

        g2D.setComposite(makeComposite(alpha));

        g2D.setRenderingHints(renderingHints);

        g2D.setStroke(stroke);

        Shape sh = getScaledShape(pscalex, pscaley);

        g2D.fill(sh);
    
    }

    /**
     * @param g2D
     * @param sp
     * @param caret
     */
    protected void drawText(Graphics2D g2D, Shape sp, Shape caret)
    {

        RenderingHints defaultHints = g2D.getRenderingHints();
        g2D.setRenderingHints(renderingHints);
        g2D.setStroke(stroke);
        g2D.setComposite(makeComposite(alpha));
        Shape res = transform.createTransformedShape(sp);
        
        if(selected)
        {
            Shape sel = transform.createTransformedShape(onScreenBounds);
            g2D.setColor(getHighlightColor());
            g2D.fill(sel);
        }
        
        g2D.setColor(getColour());
        g2D.fill(res);
        if(displayCaret)
        {
            g2D.setRenderingHints(defaultHints);
            g2D.setColor(Color.black);
            g2D.draw(caret);
        }
    }

    /**
     * Scales the cached outline by the thumbnail factors, then rotates it by angle about the
     * thumbnail's own centre.
     */
    public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
    {
        g2D.setColor((Color) colour);

        g2D.setComposite(makeComposite(alpha));

        g2D.setRenderingHints(renderingHints);

        if (myShape == null)
            this.makeShape();

        Shape thsh = AffineTransform.getScaleInstance(thumbscaleX,
            thumbscaleY).createTransformedShape(myShape);

        Rectangle r = thsh.getBounds();

        AffineTransform at = AffineTransform.getRotateInstance(angle, r
            .getCenterX(), r.getCenterY());

        Shape thsh2 = thsh;

        thsh2 = at.createTransformedShape(thsh2);

        g2D.fill(thsh2);
    }

    @Override
    public float getAlpha()
    {
        return alpha;
    }

    public Rectangle getBareBounds()
    {
        return getBounds();
    }

    /**
     * Rebuilds the outline from the page renderer's graphics when the bounds are empty, then
     * returns the box enclosing the bounds after transform. Text whose bounds stay empty is
     * rebuilt on every call.
     */
    public Rectangle getBounds()
    {
    	if(this.onScreenBounds.isEmpty())
    		this.createDisplayString((Graphics2D)DrawDomain.getInstance().getPageRenderer().getGraphics());

        return transform.createTransformedShape(
            onScreenBounds).getBounds();

    }

    public Color getColour()
    {
        return colour;
    }

    @Override
    public Color getFillColour()
    {
        return null;
    }

    @Override
    public boolean getFilled()
    {
        return false;
    }

    public Font getFont()
    {
        // Returns a font derived with the same style rather than the stored instance.
        return font.deriveFont(font.getStyle());
    }


    public int getFontSize()
    {
        return size;
    }

    public int getFontStyle()
    {
        return font.getStyle();
    }

    public int getGotoPage() {
		return gotoPage;
	}

    @Override
    public boolean getIsClone()
    {
        return isClone;
    }

    public boolean getIsDragging()
    {
        return isDragging;
    }

    @Override
    public boolean getIsLocked()
    {
        return isLocked;
    }

    public boolean getIsCompleteWord() {
		return isCompleteWord;
	}
    
    @Override
    public float getLineWidth()
    {
        return 0;
    }

    @Override
    public String getLink()
    {
        return myLink;
    }

    public Rectangle getMaxBounds(Graphics2D g2D)
    {
        createDisplayString(g2D);
        createCaret(g2D);
        this.onScreenBounds.x -= 4;
        this.onScreenBounds.y -= 2;
        this.onScreenBounds.width += 9;
        this.onScreenBounds.height += 4;
        return this.onScreenBounds;
    }

    public double getResizeScaleX()
    {
        return this.resizeScaleX;
    }

    public double getResizeScaleY()
    {
        return this.resizeScaleY;
    }

    @Override
	public Shape getScaledShape(double pscalex, double pscaley)
    {
        AffineTransform scat = AffineTransform.getScaleInstance(pscalex,
            pscaley);
        return scat.createTransformedShape(getShape());
    }

    public double getScalex() {
		return scalex;
	}

    public double getScaley() {
		return scaley;
	}

    public int getScreenX()
    {
        return sx;
    }

    public int getScreenY()
    {
        return sy;

    }

    @Override
    public Shape getShape()
    {
        // Rotates the cached outline by angle about the centre of its own bounds. The transform
        // field is not applied here.
        if (myShape == null)
            this.makeShape();

        AffineTransform rota = AffineTransform.getRotateInstance(angle, myShape
            .getBounds().getCenterX(), myShape.getBounds().getCenterY());

        return rota.createTransformedShape(myShape);
    }

    public String getString()
    {
        return textBuffer.toString();
    }

    @Override
    public int getStrokeStyle()
    {
        return 1;
    }

    @Override
    public Shape getThumbShape()
    {
        AffineTransform at = AffineTransform.getScaleInstance(thumbscaleX,
            thumbscaleY);

        return at.createTransformedShape(getShape());

    }

    public AffineTransform getTransform()
    {
        return transform;
    }

    /**
     * This method will return a String stripping the leading and trailing dashes and
     * punctuation from the textobject.
     * 
     * @return a "punctuationless" string.
     * 
     *
     */
    public String getUnpunctuatedString(){
    	String string = textBuffer.toString();
		if (string.length() == 0)
			return "";
		int ndx = 0;
		char c = string.charAt(ndx);
		while(c < 48 ||
				(c <  65 && c > 57) ||   //if not in the numeric range,
				(c < 96 && c > 90) || //not in upper case alphabetic range,
				(c > 122 && c < 127)){   //and not in lower case alphabetic range
			//cutoff (what we assume to be) leading dashes from the start of the string 
			string = string.substring(1);
			try{
				c = string.charAt(ndx);
			}catch(StringIndexOutOfBoundsException strex){
				return "";
			}
		}
		// After the leading loop the first character is a kept one, so the trailing loop stops at
		// index 0 at the latest.
		ndx = string.length() - 1;
		c = string.charAt(ndx);
		while(c < 48 ||
				(c <  65 && c > 57) ||   //if not in the numeric range,
				(c < 96 && c > 90) || //not in upper case alphabetic range,
				(c > 122 && c < 127)){   //and not in lower case alphabetic range
			//cutoff (what we assume to be) trailing dashes from the end of the string
			string = string.substring(0, ndx);
			ndx--;
			try{
				c = string.charAt(ndx);
				System.out.println("ndx: 2 : " + ndx + "\t c: " + c);
			}catch(StringIndexOutOfBoundsException strex){
				c = string.charAt(ndx++);
				break;
			}
			
		}
		
		
    	return string;
    }

    public int getXLocation()
    {
        return ox;
    }

    public double getXScale()
    {
        return this.scalex;
    }

    public int getYLocation()
    {
        return oy;
    }

    public double getYScale()
    {
        return this.scaley;
    }

    public Image grabImage(Rectangle rect)
    {
        return com.cyderia.draw.ScreenCapturer.captureArea(rect);
    }

    @Override
    public boolean hidden()
    {
        return hidden;
    }

    @Override
    public void hidden(boolean flag)
    {
        this.hidden = flag;
    }

    @Override
    public boolean hideOnClick()
    {
        return hideOnClick;
    }

    @Override
    public void hideOnClick(boolean p)
    {
        hideOnClick = p;
    }

    /**
     * Rebuilds the transient stroke and hints; the constructor and readObject both call it.
     * renderingHints turns on antialiasing and quality for filling, and noalias is used while
     * measuring and drawing the caret.
     */
    public void init()
    {
        this.stroke = new BasicStroke((float) 1.0, // line width
            BasicStroke.CAP_ROUND, // cap
            BasicStroke.JOIN_ROUND); // join
        this.renderingHints = new RenderingHints(
            RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        this.noalias = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);

        this.renderingHints.put(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);

    }

    public void insertChar(char c, Graphics2D g2D)
    {
        // refresh rebuilds the plain-font layout so the caret offset matches the new length.
        textBuffer.append(c);
        refresh(g2D);
    }

    public boolean isBold()
    {
        return font.isBold();
    }

    public boolean isDashed() {
		return isDashed;
	}

    public boolean isItalic()
    {
        return font.isItalic();
    }

    public boolean isRightToLeft() {
		
		// Latches isRightToLeft to true when the text needs bidi processing and never clears it.
		char text[] = textBuffer.toString().toCharArray();
		
		if(Bidi.requiresBidi(text, 0, textBuffer.length()))
			isRightToLeft = true;
		
		return isRightToLeft;
	}

    public boolean isUnderline()
    {
        return underlined;
    }
    
    /**
     * 
     * Making all the letters and number here dashed
     * 
     *
     */
	public void makeAllDashes() {
	    char c;
	    int len = getString().length();
	    for(int i=0; i<len; i++){
	    	//c contains an individual char or number from textBuffer
	    	c = ((Character)textBuffer.charAt(i));
	    	if(c < 48 ||
	    			(c <  65 && c > 57) ||   //if not in the numeric range,
	    			(c < 96 && c > 90) || //not in upper case alphabetic range,
	    			(c > 122 && c < 127)){   //and not in lower case alphabetic range
	    		//not a number or character
	    	}else{
	    		textBuffer.setCharAt(i, '_');
	    		
	    	}
	    			
	    }
	    
	    setDashed(true);
	}

    public java.awt.AlphaComposite makeComposite(float palpha)
    {
        int type = AlphaComposite.SRC_OVER;
        // Converts the 0 to 100 percentage to the 0 to 1 range AlphaComposite expects, so 50 gives
        // 0.5.
        float alpha = palpha / 100;

        return (java.awt.AlphaComposite) (AlphaComposite.getInstance(type,
            alpha));
    }

    @Override
    public void makeShape()
    {
        // Uses the page renderer's graphics from DrawDomain, so the outline depends on that
        // renderer's font render context.
        myShape = createDisplayString((Graphics2D) DrawDomain.getInstance().getPageRenderer().getGraphics());
    }

    public void move(int deltaX, int deltaY)
    {
        // Shifts the screen position, then reverseScale derives ox and oy from it. For example sx
        // 100, deltaX 7 and scalex 2 give sx 107 and ox = round(53.5) = 54. onScreenBounds is not
        // moved here; the next createDisplayString rebuilds it at the new position.
        AffineTransform at = AffineTransform.getTranslateInstance(deltaX,
            deltaY);
        Point2D.Double pnt1 = new Point2D.Double(sx, sy);
        at.transform(pnt1, pnt1);
        sx = round(pnt1.x);
        sy = round(pnt1.y);
        reverseScale();
    }
    
    /**
     * Moves the textObject to a certain location, and defines new scaling for that method.
     * 
     * @param x the x location to move the textObject to
     * @param y the y location to move the textObject to
     * @param scalex the x value to scale the object too
     * @param scaley the y value to scale the object to
     * 
     *
     */
    public void moveTo(int x, int y, double scalex, double scaley) {
    	// Sets the screen position directly and adopts the given scale, so ox and oy are
    	// recomputed against that scale.
    	this.sx = x;
    	this.sy = y;
    	reverseScale(scalex, scaley);
    }
    
    public void originalToScale()
    {
    }

    protected void paintExtraImages(Graphics2D g2D)
    {
        // The 50 percent composite stays set on g2D after this method returns.
        g2D.setComposite(makeComposite(50));
		if ((usingLink || usingGotoPage) && !isDragging) {
			Image img = linkImg;
			int rectX = (int) this.getBounds().getX();
			int rectY = (int) this.getBounds().getY();
			// Icon choice, first match wins: web-style links get the globe, links ending in "wav"
			// get the sound icon, a positive gotoPage gets the page icon, and otherwise the
			// inherited linkImg is used.
			if (myLink.startsWith("www") || myLink.startsWith("http")) {
				img = ResourceManager.getInstance().getBufferedImage("world.gif");
			} else if (myLink.toLowerCase().endsWith("wav")) {
				img = ResourceManager.getInstance().getBufferedImage("sound.png");
			} else if (gotoPage > 0) {
				img = ResourceManager.getInstance().getBufferedImage("page_link.png");
			}
			if (img != null) {
				g2D.drawImage(img, rectX, rectY, null);
			}
		}
		if (isLocked) {
			// The lock or clone badge sits 10 pixels in from the right edge of the transformed
			// bounds and 2 pixels above them.
			int popupHandleX = (int) (this.getBounds().getX()
					+ this.getBounds().getWidth() - 10);
			int popupHandleY = (int) (this.getBounds().getY()) - 2;
			if (isClone) {
				g2D.drawImage(CLONE_IMG, popupHandleX, popupHandleY, null);
			} else {
				g2D.drawImage(LOCK_IMG, popupHandleX, popupHandleY, null);
			}
		}
    }

    @Override
    public boolean picked()
    {
        return picked;
    }

    @Override
    public void picked(boolean p)
    {
        picked = p;

    }

    /**
     * Picks out the element on a page
     * 
     * @param x
     *            The x-coordinate of where to calculate the pick value
     * @param y
     *            The y-coordinate of where to calculate the pick value
     * @param minLineToClickDistance
     * @return Returns the pickvalue for this element.
     */
    @Override
    public long pickElement(int x, int y, long minLineToClickDistance)
    {
        // Returns 0 when the point lies inside the box of the rotated shape. Otherwise it returns
        // the smallest distance to the four edges of getBounds, truncated to a long. For example
        // bounds (10, 10, 100, 20) and point (5, 15) give 5 from the left edge, and the element
        // counts as picked only if 5 is below minLineToClickDistance.
        long returnValue = Long.MAX_VALUE;

        if (this.getShape().getBounds()
            .contains((int) x, (int) y))
            returnValue = 0;
        else
        {
            Rectangle bounds = getBounds();
            long a, b, c, d;

            a = (long) Line2D.ptSegDist(bounds.x, bounds.y, bounds.x
                + bounds.width, bounds.y, x, y);
            b = (long) Line2D.ptSegDist(bounds.x + bounds.width, bounds.y,
                bounds.x + bounds.width, bounds.y + bounds.height, x, y);
            c = (long) Line2D.ptSegDist(bounds.x + bounds.width, bounds.y
                + bounds.height, bounds.x, bounds.y + bounds.height, x, y);
            d = (long) Line2D.ptSegDist(bounds.x, bounds.y + bounds.height,
                bounds.x, bounds.y, x, y);

            if (a < returnValue)
                returnValue = a;
            if (b < returnValue)
                returnValue = b;
            if (c < returnValue)
                returnValue = c;
            if (d < returnValue)
                returnValue = d;
        }

        this.picked(returnValue < minLineToClickDistance);
        return returnValue;
    }

    /**
     * Reads fields in exactly the order writeObject writes them; any change to one must be
     * mirrored in the other. Fields not read here (isLocked, isClone, isDashed, picked,
     * displayCaret, the thumbnail values) come back as JVM defaults because this class's
     * initializers do not run during deserialization, so isCompleteWord becomes false.
     */
    private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException
    {
        sx = in.readInt();

        sy = in.readInt();

        ox = in.readInt();

        oy = in.readInt();

        scalex = in.readDouble();

        scaley = in.readDouble();

        colour = (Color) in.readObject();

        // Recreates the transient textBuffer.
        setString((String) in.readObject());

        String fontName = (String) in.readObject();

        int style = in.readInt();

        size = in.readInt();

        // Rebuilds the transient font from the face name, style and size written by writeObject.
        this.font = new Font(fontName, style, size);

        unscaledRealBounds = (Rectangle) in.readObject();

        onScreenBounds = (Rectangle) in.readObject();

        transform = (AffineTransform) in.readObject();

        angle = in.readFloat();

        resizeScaleX = in.readDouble();

        resizeScaleY = in.readDouble();

        hidden = in.readBoolean();

        hideOnClick = in.readBoolean();

        usingGotoPage = in.readBoolean();

        gotoPage = in.readInt();

        usingLink = in.readBoolean();

        myLink = in.readUTF();

        alpha = in.readFloat();

        underlined = in.readBoolean();
        
        selected = in.readBoolean();
        
        highlightColor = (Color) in.readObject();

        // The transient stroke and hints must exist before the first draw; textLayout stays null
        // until refresh or createDisplayString runs.
        init();
    }

    /**
     * Builds textLayout from the plain font without underline or scaling; createCaret uses it when
     * no layout exists yet. It also sets g2D's font and requires a non-null g2D.
     */
    public void refresh(Graphics2D g2D)
    {
        String data = textBuffer.toString();

        if (data.length() <= 0)
            data = " ";
        g2D.setRenderingHints(noalias);
        g2D.setFont(font);
        textLayout = new TextLayout(data, font, g2D.getFontRenderContext());
    }
    
    /**
     * This method takes a replacement string and inserts it in the location of the dashes in the
     * existing TextObject's String textBuffer.
     * 
     * @param string to be replaced in, in place of the dashes "___"
     * 
     *
     */
    public void replaceString(String string){
        char c;
        int len = getString().length();
        for(int i=0; i<len; i++){
        	c = ((Character)textBuffer.charAt(i));
        	if(c == '_'){
        		break;
        	}
        	// Inserting at index i keeps the prefix in its original order; the string grows by one
        	// each pass, so substring(0, i) stays in range.
        	string = string.substring(0, i) + c + string.substring(i);
        }
        
        String postFix = "";
        for(int i= len-1; i >= 0; i--){
    	    	
    	    	//c will contain an individual char or number from getString()
    	    	c =  (Character) textBuffer.charAt(i);
    	    	if(c == '_'){
    	    		break;
    	    	}
    	    	postFix = c + postFix;
    	    
        }
        string += postFix;
        
        setString(string);
    }

    @Override
    public void reverseScale()
    {
        reverseScale(scalex, scaley);
    }

    /**
     * Adopts the given page scale and derives the unscaled position and bounds by dividing, for
     * example sx 150 at scalex 1.5 gives ox 100.
     */
    @Override
	public void reverseScale(double scalex, double scaley)
    {
        this.scalex = scalex;

        this.scaley = scaley;

        ox = round(sx / (double) scalex);
        oy = round(sy / (double) scaley);

        unscaledRealBounds.setRect((int) (onScreenBounds.getMinX() / scalex),
            (int) (onScreenBounds.getMinY() / scaley),
            (int) (onScreenBounds.getWidth() / scalex),
            (int) (onScreenBounds.getHeight() / scaley));

        
    }

    @Override
    public void scale(double pscalex, double pscaley)
    {
        // An unchanged scale returns early, so sx and sy are not re-derived from ox and oy in that
        // case.
        if ((scalex == pscalex) && (scaley == pscaley)) {
            return;
        }

        scalex = pscalex;

        scaley = pscaley;

        // Inverse of reverseScale: ox 100 at scalex 1.5 gives sx 150. The bounds below are
        // truncated to whole pixels.
        sx = round(scalex * ox);

        sy = round(scaley * oy);

        onScreenBounds.setRect((int) (unscaledRealBounds.getX() * scalex),
            (int) (unscaledRealBounds.getY() * scaley),
            (int) (unscaledRealBounds.getWidth() * scalex),
            (int) (unscaledRealBounds.getHeight() * scaley));

    }

    /*
     * 
     * The following functions create objects
     * scaled for the thumbnail view Declared in inherited class
     */
    @Override
    public void scaleToThumb(double pthscalex, double pthscaley)
    {

        // A zero factor is ignored and the previous thumbnail scale is kept.
        if ((pthscaley == 0) || (pthscalex == 0)) {
            return;
        }

        this.thumbscaleX = pthscalex;

        this.thumbscaleY = pthscaley;

        this.thx = round(sx * pthscalex);

        this.thy = round(sy * pthscaley);

        // The thumbnail font size uses only the horizontal factor.
        thfont = this.font.deriveFont((float) (this.font.getSize() * pthscalex));

    }

    @Override
    public void setAlpha(float newAlpha)
    {
        alpha = newAlpha;

    }

    public void setAngle(float pAngle)
    {
        angle = pAngle;

    }

    @Override
    public void setColour(Color col)
    {
        colour = col;
    }

    /**
     * @param isDash
     */
    public void setDashed(boolean isDash) {
		this.isDashed = isDash;
	}

    @Override
    public void setFillColour(Color newFillColour)
    {

    }

    @Override
    public void setFilled(boolean filled)
    {
    }

    public void setFont(Font ft)
    {
        // A copy of ft is stored; the size field is not updated here.
        if (font != null)
            font = null;

        font = ft.deriveFont(ft.getStyle());

    }

    @Override
    public void setGotoPage(int page) {
		gotoPage = page;
	}

    @Override
    /**
     * Sets the clone value of this element. This value defines if the element is used as a
     * copy tool
     * 
     * false, the element is just a decorative element
     * 
     * @param isclone
     *            true if this element is used as a cloning implement otherwise
     *            
     */
    public void setIsClone(boolean isclone)
    {
        isClone = isclone;
    }

    @Override
    /**
     * Sets the isDragging value for this element
     * @param isdragging Defines if the element is being dragged
     */
    public void setIsDragging(boolean isdragging)
    {
        isDragging = isdragging;
    }

    @Override
    /**
     * Sets whether or not the element is locked.
     * @param islock
     */
    public void setIsLocked(boolean islock)
    {
        isLocked = islock;
    }

    public void setCompleteWord(boolean isComplete) {
		
		this.isCompleteWord = isComplete;
	}
    
    @Override
    public void setLineWidth(float newLineWidth)
   {

    }

    @Override
    public void setLink(String link) {
		myLink = link;
	}

    @Override
    public void setPageData(PageData pdata)
    {

    }

    public void setResizeScale(double resX, double resY)
    {
        resizeScaleX = resX;
        resizeScaleY = resY;
    }

    /**
     * @param resizeScaleX
     *            The resizeScaleX to set.
     */
    public void setResizeScaleX(double resizeScaleX)
    {
        this.resizeScaleX = resizeScaleX;
    }

    /**
     * @param resizeScaleY
     *            The resizeScaleY to set.
     */
    public void setResizeScaleY(double resizeScaleY)
    {
        this.resizeScaleY = resizeScaleY;

    }

    @Override
    public void setRotationTransform(AffineTransform at, float pAngle)
    {

        angle += pAngle;
        transform.preConcatenate(new AffineTransform(at));
    }

    @Override
    public void setScaleTransform(AffineTransform at)
    {
        double scx = at.getScaleX();
        double scy = at.getScaleY();
        Rectangle origrect = this.getBounds();
        this.resizeScaleX *= scx;
        this.resizeScaleY *= scy;
        this.makeShape();
        Rectangle newrect = this.getBounds();
        sx += round(origrect.getMinX() - newrect.getMinX());
        sy += round(origrect.getMinY() - newrect.getMinY());
        this.reverseScale();

    }

    public void setString(String string)
    {
        textBuffer = new StringBuffer(string);
    }

    @Override
    /*
	 * Does nothing
	 */
    public void setStrokeStyle(int newStrokeStyle)
    {

    }

    public void setTransform(AffineTransform at)
    {
        // Stores the caller's instance, so later changes to at, or rotations applied here, are
        // shared with the caller.
        transform = at;
    }

    /**
     * @param flag
     */
    public void setUnderLine(boolean flag)
    {
         underlined = flag;
    }

    @Override
    public void setUsingGotoPage(boolean using) {
		usingGotoPage = using;
	}

    @Override
    public void setUsingLink(boolean using) {
		usingLink = using;
	}

    /**
     * The highlight colour is replaced on every toggle, including when the element is deselected.
     */
    public void toggleSelect(Color colour) {
		
    	this.selected = !selected;
    	highlightColor = colour;
	}

    @Override
    public String toString()
  {
        return (getClass().getName()
            + "[ ox= " + ox + ", oy= " + oy + ", sx=" + sx + ", sy=" + sy
            + ", scalex= " + scalex + ", scaley=" + scaley + ", unscaledBounds= "
            + unscaledRealBounds + ", onScreenBounds" + onScreenBounds + "]");
  }

    /**
     * @return boolean value if the text links to another page
     *
     */
    @Override
	public boolean usingGotoPage() {
		return usingGotoPage;
	}

	/**
	 * @return boolean value if the text uses a link
	 *
	 */
    @Override
	public boolean usingLink() {
		return usingLink;
	}

    /**
     * Writes a fixed sequence that readObject reads back in the same order. The font is recorded
     * as face name, style and size because the font field is transient.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {

        out.writeInt(sx);

        out.writeInt(sy);
        out.writeInt(ox);
        out.writeInt(oy);
        out.writeDouble(scalex);
        out.writeDouble(scaley);
        out.writeObject(colour);
        out.writeObject(textBuffer.toString());
        out.writeObject(font.getFontName());
        out.writeInt(getFontStyle());
        out.writeInt(font.getSize());
        out.writeObject(unscaledRealBounds);
        out.writeObject(onScreenBounds);
        out.writeObject(transform);
        out.writeFloat(angle);
        out.writeDouble(resizeScaleX);
        out.writeDouble(resizeScaleY);
        out.writeBoolean(hidden);
        out.writeBoolean(hideOnClick);

        out.writeBoolean(usingGotoPage);
        out.writeInt(gotoPage);

        out.writeBoolean(usingLink);
        out.writeUTF(myLink);

        out.writeFloat(alpha);

        out.writeBoolean(underlined);
        out.writeBoolean(selected);
        out.writeObject(highlightColor);
    }

	public Color getHighlightColor() {
		return highlightColor;
	}

	
	public void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	public void setSelected(boolean pselected) {
		selected = pselected;
	}

	/**
	 * Only onScreenBounds changes; the next createDisplayString overwrites it from the outline.
	 */
	public void setBounds(Rectangle bounds) {
		onScreenBounds.setRect(bounds);	
	}
}
