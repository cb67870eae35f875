/*
 * Fills a point outline with a Batik paint: a flat colour, a linear or radial gradient, or a
 * pattern. Two copies are kept. oPaint holds the paint at unscaled coordinates, paint is the one
 * drawn at the current scale, and thPaint is used for thumbnails. scale derives paint from oPaint;
 * for gradients, setPaint and reverseScale derive oPaint from paint; move shifts the points and
 * the gradient geometry before rebuilding the outline. type records which kind of paint is held
 * and selects the branch of the hand-written stream format, so writeObject and readObject must
 * keep the same field order.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.batik.bridge.SVGPatternElementBridge.PatternGraphicsNode;
import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint.ColorSpaceEnum;
import org.apache.batik.ext.awt.MultipleGradientPaint.CycleMethodEnum;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.batik.gvt.PatternPaint;
import org.apache.batik.gvt.ShapeNode;

//
// Filled shape that uses SVG paint objects (gradients, patterns or colours)
// and is used to display SVG files directly.
//
public class SVGFillShape extends FillSmoothShape {
	

	private static final long serialVersionUID = 7855426293725968766L;

	/**
	 * Values stored in type and written to the stream, so changing a number changes the file
	 * format.
	 */
	public static int COLOUR = 3;
	public static int LINEARGRADIENT = 2;
	public static int RADIALGRADIENT = 1;
	public static int PATTERNPAINT =4;
	/**
	 * Unscaled paint. scale rebuilds paint from this, and setColour leaves it untouched.
	 */
	public Paint oPaint;
	
	/**
	 * Paint used by drawPartial and drawScaled; for gradients its geometry is oPaint's multiplied
	 * by the last scale factors.
	 */
	protected Paint paint;
	// This used for thumbs and is a paint object scaled appropriately for
	// thumbnail images
	protected Paint thPaint;
	
	/**
	 * 0 matches no paint code; with 0, writeObject and readObject handle only the points and the
	 * fill fields.
	 */
	protected int type = 0;
	
	/**
	 * Codes written for the gradient colour space and cycle method, so a stream holds ints rather
	 * than Batik enum objects.
	 */
	public static final int COLOR_SPACE_LINEAR_RGB=1;
    public static int COLOR_SPACE_SRGB =2;
    public static final int CYCLE_METHOD_NO_CYCLE=1;
    public static final int CYCLE_METHOD_REFLECT =2;
    public static final int CYCLE_METHOD_REPEAT =3;

	public SVGFillShape(Color pcolour, float ppenWidth){
		super(pcolour, ppenWidth);
	}
	
	public SVGFillShape(Color pcolour, float penWidth, int[] pxpoints, int[] pypoints, int points) { 
		super(pcolour, penWidth, pxpoints, pypoints, points);
	}

	/**
	 * setPaint also sets type and derives oPaint, so the three start out consistent.
	 */
	public SVGFillShape(Paint ppaint, float penWidth) {
		super(Color.black, penWidth);
		setPaint(ppaint);
	}
	
	/**
	 * setPaint derives an oPaint from the source's paint, and the next line then replaces it with
	 * the source's own oPaint.
	 */
	public SVGFillShape(SVGFillShape srcSh) {
		super(srcSh);
		setPaint(srcSh.paint);
		oPaint = srcSh.oPaint;
	}
	
	public Object clone(){
		SVGFillShape sh = null;
		sh = new SVGFillShape(this);
		return sh;
	}


	/**
	 * A hidden shape with hideOnClick draws nothing but still returns its bounds. The hints, paint
	 * and composite set here stay on g2D after the call.
	 */
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) {
		if (hidden && hideOnClick) return getBounds();
		
		g2D.setRenderingHints(renderingHints);
		g2D.setPaint(paint);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill (getShape());
		return getBounds();
	}
	
	/**
	 * The gradient geometry comes from paint as left by the last scale call, not from pscalex and
	 * pscaley, so the two match only when scale was called with the same factors.
	 */
	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height,
			   BufferedImage destImage, PixelImage sourceImage){
		g2D.setPaint(paint);
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.fill (getScaledShape(pscalex, pscaley));
	}

	/**
	 * thPaint is set only by scaleToThumb, so that must run before this.
	 */
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage){
	    g2D.setPaint(thPaint);
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.fill (getThumbShape());
	}
	
	public Paint getoPaint() {
		return oPaint;
	}

	public Paint getPaint() {
		return paint;
	}

	public int getType() {
		return type;
	}

	/**
	 * Each point is translated and rounded back to int, for example (10,10) by (5,-3) becomes
	 * (15,7). Gradients are shifted by the same delta, while colour and pattern paints are left as
	 * they are. The paint is moved before reverseScale() and makeShape run.
	 */
	public void move(int deltaX, int deltaY){
		AffineTransform at = AffineTransform.getTranslateInstance(deltaX, deltaY);
		for (int i=0; i<getNpoints(); i++){
			Point2D.Double pnt = new Point2D.Double(getXpoints()[i], getYpoints()[i]);
			at.transform(pnt,pnt);
			getXpoints()[i] = round(pnt.x);
			getYpoints()[i] = round(pnt.y);
		}
		if (paint instanceof RadialGradientPaint)
			moveRadialGradientPaint(deltaX, deltaY);
		else if (paint instanceof LinearGradientPaint)
			moveLinearGradientPaint(deltaX, deltaY);

		reverseScale();
		makeShape();
	}

	/**
	 * Builds a new paint, leaving oPaint as it was. The conjugated transform T' = Tr(d)·T·Tr(-d)
	 * maps a shifted point p+d to T(p)+d. With T a 90° rotation, d=(5,0) and p=(1,0), T(p) is
	 * (0,1) and the result is (5,1), so the fill moves by exactly d.
	 */
	protected void moveLinearGradientPaint(int deltaX, int deltaY) {
		LinearGradientPaint lgp = (LinearGradientPaint)paint;

		CycleMethodEnum cycleMethod = lgp.getCycleMethod();
		ColorSpaceEnum colorSpace = lgp.getColorSpace();
		AffineTransform ptransform = lgp.getTransform();
		ptransform.preConcatenate(AffineTransform.getTranslateInstance(deltaX, deltaY));
		// The transform is conjugated by the move, so shifting the points below by the same delta
		// moves the fill by exactly that delta in user space and keeps any rotation or skew.
		ptransform.translate(-deltaX, -deltaY);
		
		Point2D ps = lgp.getStartPoint();
		ps.setLocation(ps.getX() +deltaX, ps.getY()+deltaY);
		Point2D pe = lgp.getEndPoint();
		pe.setLocation(pe.getX()+deltaX, pe.getY()+deltaY);

		paint = (Paint)new LinearGradientPaint(ps,pe,lgp.getFractions(),lgp.getColors(),cycleMethod,colorSpace, ptransform);
	}

	/**
	 * Same conjugation as the linear case. Centre and focus both shift, and the radius is kept
	 * because a translation does not change size.
	 */
	protected void moveRadialGradientPaint(int deltaX, int deltaY) {
		RadialGradientPaint rgp = (RadialGradientPaint)paint;

		CycleMethodEnum cycleMethod = rgp.getCycleMethod();
		ColorSpaceEnum colorSpace = rgp.getColorSpace();
		AffineTransform ptransform = rgp.getTransform();

		Point2D p2 = rgp.getCenterPoint();
		p2.setLocation(p2.getX() +deltaX, p2.getY()+deltaY);
		Point2D pf = rgp.getFocusPoint();
		pf.setLocation(pf.getX()+deltaX, pf.getY()+deltaY);

		ptransform.preConcatenate(AffineTransform.getTranslateInstance(deltaX, deltaY));
		ptransform.translate(-deltaX, -deltaY);

		paint = (Paint)new RadialGradientPaint(p2,rgp.getRadius(),pf,rgp.getFractions(),rgp.getColors(),cycleMethod,colorSpace, ptransform);
	}

	/**
	 * Restores points from oxpoints/oypoints and paint from oPaint, then calls reverseScale with
	 * the stored factors. For a gradient at scale 2 with original start (10,0), oPaint ends with
	 * start (5,0) and paint with start (10,0).
	 */
	public void originalToScale() {
		for(int count=0; count<getNpoints(); count++){
			getXpoints()[count] = oxpoints.elementAt(count).intValue();
			getYpoints()[count] = oypoints.elementAt(count).intValue();
		}
		paint = oPaint;
		reverseScale(scalex,scaley);
	}

	//Reads single SVGFillShape object from the stream
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Fields are read in the order writeObject writes them: colour, count, interleaved x/y,
		// type, a type-specific block, then the fill flag. new Color(int) ignores the alpha bits,
		// so colour comes back opaque.
		colour= new Color(in.readInt());
		// The count is set before allocating, so getNpoints() sizes both arrays.
		setNpoints(in.readInt());
		setXpoints(new int[getNpoints()]);
		setYpoints(new int[getNpoints()]);
		for (int i=0; i<getNpoints(); i++){
			getXpoints()[i]=in.readInt();
			getYpoints()[i]=in.readInt();
		}
		type = in.readInt();

		if (type==LINEARGRADIENT){			
			double spx = in.readDouble();
			double spy = in.readDouble();
			Point2D startPnt = new Point2D.Double( spx, spy );
			double epx = in.readDouble();
			double epy = in.readDouble();
			Point2D endPnt = new Point2D.Double( epx, epy);
			int fracLen = in.readInt();
			float[] fractions = new float[fracLen];
			for(int i=0; i<fracLen; i++)
				fractions[i] = in.readFloat();
			int colLen = in.readInt();
			Color[] colors = new Color[colLen];
			for(int i=0; i<colLen; i++)
				colors[i] = new Color(in.readInt(), true);
			double[] matrix = new double[6];
			for(int i=0; i<6; i++)
				matrix[i] = in.readDouble();
			// The six values follow AffineTransform's getMatrix order: m00, m10, m01, m11, m02,
			// m12.
			AffineTransform at = new AffineTransform(matrix);
			int cycleMethod = in.readInt();
			CycleMethodEnum cme = null; 
			// Any code other than REFLECT or REPEAT, including CYCLE_METHOD_NO_CYCLE, gives
			// NO_CYCLE.
			switch (cycleMethod){
				case CYCLE_METHOD_REFLECT:{
					cme=MultipleGradientPaint.REFLECT;
					break;
				}
				case CYCLE_METHOD_REPEAT:{
					cme=MultipleGradientPaint.REPEAT;
					break;
				}
				default:{
					cme=MultipleGradientPaint.NO_CYCLE;
				}
			}
			int colorspace = in.readInt();
			ColorSpaceEnum cse = null;
			// Only 1, the value of COLOR_SPACE_LINEAR_RGB, selects linear RGB; every other value
			// gives sRGB.
			if (colorspace ==1)
				cse = MultipleGradientPaint.LINEAR_RGB;
			else cse=MultipleGradientPaint.SRGB;
			// setPaint also resets type and derives oPaint at scale 1.0.
			setPaint((Paint)new LinearGradientPaint(startPnt,endPnt,fractions,colors,cme,cse, at));
			// Alpha follows the gradient block because that is where writeObject puts it; the
			// colour and pattern blocks carry none.
			setAlpha(in.readInt());
		}
		else if (type == RADIALGRADIENT){			
			double cpx = in.readDouble();
			double cpy = in.readDouble();
			Point2D centrePnt = new Point2D.Double( cpx, cpy );
			float rad = in.readFloat();
			double fpx = in.readDouble();
			double fpy = in.readDouble();
			Point2D focusPnt = new Point2D.Double( fpx, fpy);
			int fracLen = in.readInt();
			float[] fractions = new float[fracLen];
			for(int i=0; i<fracLen; i++)
				fractions[i] = in.readFloat();
			int colLen = in.readInt();
			Color[] colors = new Color[colLen];
			for(int i=0; i<colLen; i++)
				colors[i] = new Color(in.readInt(), true);
			double[] matrix = new double[6];
			for(int i=0; i<6; i++)
				matrix[i] = in.readDouble();
			AffineTransform at = new AffineTransform(matrix);
			int cycleMethod = in.readInt();
			CycleMethodEnum cme = null; 
			switch (cycleMethod){
				case CYCLE_METHOD_REFLECT:{
					cme=MultipleGradientPaint.REFLECT;
					break;
				}
				case CYCLE_METHOD_REPEAT:{
					cme=MultipleGradientPaint.REPEAT;
					break;
				}
				default:{
					cme=MultipleGradientPaint.NO_CYCLE;
				}
			}
			int colorspace = in.readInt();
			ColorSpaceEnum cse = null;
			if (colorspace ==1)
				cse = MultipleGradientPaint.LINEAR_RGB;
			else cse=MultipleGradientPaint.SRGB;
			setPaint((Paint)new RadialGradientPaint(centrePnt,rad,focusPnt,fractions,colors,cme,cse, at));
			setAlpha(in.readInt());
		}
		else if (type == COLOUR){
			setPaint(new Color(in.readInt()));
		}				
		else if (type == PATTERNPAINT){
			// Stored as the workbook file stores it: the node's transform, the pattern rectangle
			// and the pattern transform.
			double[] matrix = new double[6];
			for(int i=0; i<6; i++)
				matrix[i] = in.readDouble();
			// The node holds an empty ShapeNode, because the stream stores only its transform, the
			// rectangle and the pattern transform, not the drawn content.
			PatternGraphicsNode pgn = new PatternGraphicsNode(new ShapeNode());
			pgn.setTransform(new AffineTransform(matrix));
			double minx = in.readDouble();
			double miny = in.readDouble();
			double maxx = in.readDouble();
			double maxy = in.readDouble();
			// The rectangle is stored as min and max corners. (2,3) to (12,8) gives width 10 and
			// height 5.
			Rectangle2D.Double rect = new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);
			for(int i=0; i<6; i++)
				matrix[i] = in.readDouble();
			setPaint(new PatternPaint(pgn, rect, false, new AffineTransform(matrix)));
		}
		// The fill flag and its colour are always last, after whichever paint block ran.
		filled = in.readBoolean();
		if (filled) fillcolour = new Color(in.readInt());
	}

	/**
	 * For a linear gradient, paint is rebuilt from the new oPaint with the same factors, so it
	 * keeps the current scaled geometry.
	 */
	public void reverseScale(double pscalex, double pscaley) {
		super.reverseScale(pscalex, pscaley);
		
		// Only gradients need more work. For a radial gradient, oPaint becomes paint divided by
		// the factors and paint itself is left unchanged.
		if (paint instanceof RadialGradientPaint)
			reverseScaleRadialGradientPaint( pscalex, pscaley);
		else if (paint instanceof LinearGradientPaint){
			reverseScaleLinearGradientPaint(pscalex, pscaley);
			scaleLinearGradientPaint(pscalex, pscaley);
		}		
	}

	/**
	 * Writes oPaint only. At factors (2,2), a paint start of (10,4) gives an oPaint start of
	 * (5,2). The transform is conjugated as described so rotation and skew are kept.
	 */
	protected void reverseScaleLinearGradientPaint(double pscalex, double pscaley) {
		LinearGradientPaint lgp = (LinearGradientPaint)paint;
		CycleMethodEnum cycleMethod = lgp.getCycleMethod();
		ColorSpaceEnum colorSpace = lgp.getColorSpace();
		AffineTransform ptransform = lgp.getTransform();
		// The transform is conjugated by the inverse factors, so together with the divided points
		// the fill shrinks by exactly those factors in user space.
		ptransform.preConcatenate(AffineTransform.getScaleInstance(1.0/pscalex, 1.0/pscaley));
		ptransform.scale(pscalex, pscaley);
		Point2D ps = lgp.getStartPoint();
		ps.setLocation(ps.getX()/pscalex, ps.getY()/pscaley);
		Point2D pe = lgp.getEndPoint();
		pe.setLocation(pe.getX()/pscalex, pe.getY()/pscaley);
		oPaint = null;
		oPaint =(Paint)new LinearGradientPaint(ps,pe,lgp.getFractions(),lgp.getColors(),cycleMethod,colorSpace, ptransform);
	}

	/**
	 * The radius is divided by the mean of the two factors because a circle takes one size. At
	 * factors (2,4), a radius of 30 becomes 30/3 = 10.
	 */
	protected void reverseScaleRadialGradientPaint(double pscalex, double pscaley) {
		RadialGradientPaint rgp = (RadialGradientPaint)paint;
		CycleMethodEnum cycleMethod = rgp.getCycleMethod();
		ColorSpaceEnum colorSpace = rgp.getColorSpace();
		AffineTransform ptransform = rgp.getTransform();
		ptransform.preConcatenate(AffineTransform.getScaleInstance(1.0/pscalex, 1.0/pscaley));
		ptransform.scale(pscalex, pscaley);
		Point2D p2 = rgp.getCenterPoint();
		p2.setLocation(p2.getX()/pscalex, p2.getY()/pscaley);
		Point2D pf = rgp.getFocusPoint();
		pf.setLocation(pf.getX()/pscalex, pf.getY()/pscaley);
		double rad = rgp.getRadius();
		rad = rad/(( pscalex + pscaley)/2.0);
		oPaint =(Paint)null;
		oPaint =(Paint)new RadialGradientPaint(p2,(float)rad, pf,rgp.getFractions(),rgp.getColors(),cycleMethod, colorSpace, ptransform);
	}

	/**
	 * Gradients are rebuilt from oPaint. Anything else, including a colour, a pattern or null, is
	 * copied into paint unchanged, so patterns are not resized here.
	 */
	public void scale(double pscalex, double pscaley) {
		super.scale(pscalex, pscaley);
		if (oPaint instanceof RadialGradientPaint) {
			scaleRadialGradientPaint( pscalex, pscaley);
		} else if (oPaint instanceof LinearGradientPaint) {
			scaleLinearGradientPaint(pscalex, pscaley);
		} else {
			paint = oPaint;
		}
	}

	/**
	 * Reads oPaint and writes paint, so calls do not compound. scale(2,2) followed by scale(3,3)
	 * gives oPaint×3, not ×6.
	 */
	protected void scaleLinearGradientPaint(double pscalex, double pscaley) {
		LinearGradientPaint lgp = (LinearGradientPaint)oPaint;
		CycleMethodEnum cycleMethod = lgp.getCycleMethod();
		ColorSpaceEnum colorSpace = lgp.getColorSpace();
		AffineTransform ptransform = lgp.getTransform();
		// This mirrors reverseScaleLinearGradientPaint, with the factors in place of their inverses.
		ptransform.preConcatenate(AffineTransform.getScaleInstance(pscalex, pscaley));
		ptransform.scale(1.0/pscalex, 1.0/pscaley);
		Point2D ps = lgp.getStartPoint();
		ps.setLocation(ps.getX()*pscalex, ps.getY()*pscaley);
		Point2D pe = lgp.getEndPoint();
		pe.setLocation(pe.getX()*pscalex, pe.getY()*pscaley);
		paint = null;
		paint = (Paint)new LinearGradientPaint(ps,pe,lgp.getFractions(),lgp.getColors(),cycleMethod,colorSpace, ptransform);
		lgp=null;
	}

	/**
	 * The radius is multiplied by the mean factor, which undoes reverseScaleRadialGradientPaint.
	 * With factors (2,4), a radius of 10 becomes 30.
	 */
	protected void scaleRadialGradientPaint(double pscalex, double pscaley) {
		RadialGradientPaint rgp = (RadialGradientPaint)oPaint;
		CycleMethodEnum cycleMethod = rgp.getCycleMethod();
		ColorSpaceEnum colorSpace = rgp.getColorSpace();
		AffineTransform ptransform = rgp.getTransform();
		ptransform.preConcatenate(AffineTransform.getScaleInstance(pscalex, pscaley));
		ptransform.scale(1.0/pscalex, 1.0/pscaley);
		Point2D p2 = rgp.getCenterPoint();
		p2.setLocation(p2.getX()*pscalex, p2.getY()*pscaley);
		Point2D pf = rgp.getFocusPoint();
		pf.setLocation(pf.getX()*pscalex, pf.getY()*pscaley);
		double rad = rgp.getRadius();
		rad = rad*((pscalex + pscaley)/2.0);
		paint = null;
		paint =(Paint)new RadialGradientPaint(p2,(float)rad,pf,rgp.getFractions(),rgp.getColors(),cycleMethod, colorSpace, ptransform);
		rgp=null;
	}
	
	/**
	 * Only a radial gradient is rebuilt, with centre and focus divided by the thumb factors and
	 * the radius by thscalex alone. Factors (4,2) map a centre of (80,40) to (20,20) and a radius
	 * of 40 to 10. The transform is reused without conjugation. Linear gradients and all other
	 * paints reuse paint as it is.
	 */
	public void scaleToThumb(double thscalex, double thscaley){
		super.scaleToThumb(thscalex, thscaley);
		if (paint instanceof RadialGradientPaint) {
			RadialGradientPaint rgp = (RadialGradientPaint)paint;
			CycleMethodEnum cycleMethod = rgp.getCycleMethod();
			ColorSpaceEnum colorSpace = rgp.getColorSpace();
			AffineTransform ptransform = rgp.getTransform();
			Point2D p2 = rgp.getCenterPoint();
			p2.setLocation(p2.getX()/thscalex, p2.getY()/thscaley);
			Point2D pf = rgp.getFocusPoint();
			pf.setLocation(pf.getX()/thscalex, pf.getY()/thscaley);
			double rad = rgp.getRadius();
			rad = rad/thscalex;
			thPaint = new RadialGradientPaint(p2,(float)rad,pf,rgp.getFractions(),rgp.getColors(),cycleMethod, colorSpace, ptransform);
		} else {
			thPaint = paint;
		}

	}
	
	/**
	 * For a gradient, reverse-scaling by 1.0 leaves the geometry unchanged but makes oPaint a
	 * separate paint object. A colour, a pattern or any other paint shares the same object as
	 * paint.
	 */
	public void setPaint(Paint newpaint){
		setType(newpaint);
		paint = newpaint; 
		if (paint instanceof RadialGradientPaint)
			reverseScaleRadialGradientPaint(1.0,1.0);
		else if (paint instanceof LinearGradientPaint)
			reverseScaleLinearGradientPaint(1.0,1.0);
		else if (paint instanceof Color)
			oPaint= paint;
		else oPaint=paint; 
	}
	
	public void setType(int tp){
		type = tp; 
	}
	
	/**
	 * null and any unrecognised Paint count as COLOUR, which writeObject then handles through its
	 * colour fallback.
	 */
	public void setType(Paint newpaint){
		if (newpaint==null) 
			type = COLOUR;
		else if (newpaint instanceof RadialGradientPaint)
			type = RADIALGRADIENT;
		else if (newpaint instanceof LinearGradientPaint)
			type = LINEARGRADIENT;
		else if (newpaint instanceof PatternPaint)
			type = PATTERNPAINT;
		else type = COLOUR; 
	}

	public String toString(){
		return super.toString();
	}
	
	/**
	 * Default serialization is never called, so only the fields written here persist. readObject
	 * must read them in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// readObject rebuilds this colour without alpha.
		out.writeInt(colour.getRGB());		
		out.writeInt(getNpoints());
		for (int i=0; i<getNpoints(); i++){
			out.writeInt(getXpoints()[i]);
			out.writeInt(getYpoints()[i]);
		}
		out.writeInt(type);
		if (type ==LINEARGRADIENT){
			LinearGradientPaint lgp = (LinearGradientPaint)paint;
			Point2D startPoint = lgp.getStartPoint();
			out.writeDouble(startPoint.getX());
			out.writeDouble(startPoint.getY());
			Point2D endPoint = lgp.getEndPoint();
			out.writeDouble(endPoint.getX());
			out.writeDouble(endPoint.getY());
			float[] fractions = lgp.getFractions();
			out.writeInt(fractions.length);
			for(int i=0; i<fractions.length; i++)
				out.writeFloat(fractions[i]);
			Color[] colors = lgp.getColors();
			out.writeInt(colors.length);
			for(int i=0; i<colors.length; i++)
				out.writeInt(colors[i].getRGB());
			AffineTransform at = lgp.getTransform();
			double[] matrix = new double[6];
			at.getMatrix(matrix);
			for(int i=0; i<6; i++)
				out.writeDouble(matrix[i]);
			// The Batik enum is mapped to a stable int code, and any cycle method other than
			// REPEAT or REFLECT is written as NO_CYCLE.
			if (lgp.getCycleMethod().equals(MultipleGradientPaint.REPEAT))
				out.writeInt(CYCLE_METHOD_REPEAT);
			else if (lgp.getCycleMethod().equals(MultipleGradientPaint.REFLECT))
				out.writeInt(CYCLE_METHOD_REFLECT);
			else out.writeInt(CYCLE_METHOD_NO_CYCLE);
			// Any colour space that is not sRGB is written as linear RGB.
			if (lgp.getColorSpace().equals(MultipleGradientPaint.SRGB))
				out.writeInt(COLOR_SPACE_SRGB);
			else out.writeInt(COLOR_SPACE_LINEAR_RGB);
			out.writeInt((int) getAlpha());
		}
		else if (type ==RADIALGRADIENT){
			RadialGradientPaint rgp = (RadialGradientPaint)paint;
			Point2D centerPoint = rgp.getCenterPoint();
			out.writeDouble(centerPoint.getX());
			out.writeDouble(centerPoint.getY());
			float radius = rgp.getRadius();
			out.writeFloat(radius);
			Point2D focusPoint = rgp.getFocusPoint();
			out.writeDouble(focusPoint.getX());
			out.writeDouble(focusPoint.getY());
			float[] fractions = rgp.getFractions();
			out.writeInt(fractions.length);
			for(int i=0; i<fractions.length; i++)
				out.writeFloat(fractions[i]);
			Color[] colors = rgp.getColors();
			out.writeInt(colors.length);
			for(int i=0; i<colors.length; i++)
				out.writeInt(colors[i].getRGB());
			AffineTransform at = rgp.getTransform();
			double[] matrix = new double[6];
			at.getMatrix(matrix);
			for(int i=0; i<6; i++)
				out.writeDouble(matrix[i]);
			if (rgp.getCycleMethod().equals(MultipleGradientPaint.REPEAT))
				out.writeInt(CYCLE_METHOD_REPEAT);
			else if (rgp.getCycleMethod().equals(MultipleGradientPaint.REFLECT))
				out.writeInt(CYCLE_METHOD_REFLECT);
			else out.writeInt(CYCLE_METHOD_NO_CYCLE);
			if (rgp.getColorSpace().equals(MultipleGradientPaint.SRGB))
				out.writeInt(COLOR_SPACE_SRGB);
			else out.writeInt(COLOR_SPACE_LINEAR_RGB);
			out.writeInt((int) getAlpha());
			
		}
		else if ( type ==COLOUR ){
			// A COLOUR type whose paint is not a Color, such as a null paint, writes colour's RGB
			// instead.
			out.writeInt((paint instanceof Color) ? ((Color)paint).getRGB() : colour.getRGB());
		}
		else if ( type ==PATTERNPAINT ){
			PatternPaint pp = (PatternPaint)paint;
			double[] matrix = new double[6];
			// The node transform comes first, then the rectangle as min/max, then the pattern
			// transform, which reuses the same matrix array.
			pp.getGraphicsNode().getTransform().getMatrix(matrix);
			for(int i=0; i<6; i++)
				out.writeDouble(matrix[i]);
			Rectangle2D rect = pp.getPatternRect();
			out.writeDouble(rect.getMinX());
			out.writeDouble(rect.getMinY());
			out.writeDouble(rect.getMaxX());
			out.writeDouble(rect.getMaxY());
			pp.getPatternTransform().getMatrix(matrix);
			for(int i=0; i<6; i++)
				out.writeDouble(matrix[i]);
		}
		out.writeBoolean(filled);
		if (filled) out.writeInt(fillcolour.getRGB());
	}
	
	/**
	 * Replaces only paint. type and oPaint are unchanged, so the next scale() sets paint back from
	 * oPaint.
	 */
	public void setColour(Color newColour){
		paint = newColour;
	}
}
