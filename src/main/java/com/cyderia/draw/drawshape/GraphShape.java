/*
 * Draws a rectangular graph-paper shape: the inherited rectangle is filled, then a blue grid,
 * black x and y axes, tick marks and optional numeric labels are painted inside it. The layout
 * comes from the axis ranges (startx to endx, starty to endy), the label steps and the divisions
 * per unit. drawPartial holds all the layout arithmetic, and drawThumb and drawScaled only swap a
 * scale transform in around it. The graph settings are plain fields shared by the copy
 * constructor, the setters and the hand-written serialization, so a new setting must be added to
 * all three, with readObject and writeObject kept in the same order.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ScreenCapturer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;

public class GraphShape extends com.cyderia.draw.drawshape.RectangleShape
{
	private static final long	serialVersionUID	= 601851912330491526L;
	/**
	 * Axis ranges in graph units; each axis is placed where zero falls inside its range.
	 */
	protected double startx = 0, starty = 0, endx = 0, endy = 0;
	/**
	 * Label steps and grid divisions per unit; a zero in any of these four is replaced by 1 the
	 * first time drawPartial runs, and that 1 stays in the field.
	 */
	protected double stepx = 0, stepy = 0;
	protected double xdivisions = 0, ydivisions = 0;
	protected boolean labelAxis = false;
	/**
	 * Stroke, fonts and number format are not written by writeObject; readObject recreates them
	 * with these same values.
	 */
	protected BasicStroke axisStroke = new BasicStroke(3,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
	protected Font labelFont = new Font("Dialog",Font.BOLD,13);
	protected Font axisFont = new Font("Dialog",Font.BOLD,18);
	protected DecimalFormat decFormat = new DecimalFormat("#.##");
	
	public GraphShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth)
	{
		super(x, y, width, height, scalex, scaley, colour, lineWidth);
		fillcolour = new Color(255, 255, 254);
	}

	public GraphShape(int px, int py, int px1, int py1, int px2, int py2, int px3, int py3, double pscalex,
			double pscaley, Color pcolour, float plineWidth)
	{
		super(px, py, px1, py1, px2, py2, px3, py3, pscalex, pscaley, pcolour, plineWidth, false);
		fillcolour = new Color(255, 255, 254);
	}
	
	/**
	 * Builds the copy from the stored ox to oy3 coordinates and scale, calls reverseScale as
	 * HighlightLine.clone also does, and then copies the flags and graph settings.
	 */
	public GraphShape(GraphShape srcShape)
	{
		this(srcShape.ox, srcShape.oy, srcShape.ox1, srcShape.oy1, srcShape.ox2, srcShape.oy2, srcShape.ox3, srcShape.oy3, srcShape.scalex, srcShape.scaley, srcShape.colour, srcShape.lineWidth);
		reverseScale();
		hidden = srcShape.hidden;
		hideOnClick = srcShape.hideOnClick;
		usingGotoPage = srcShape.usingGotoPage;
		gotoPage = srcShape.gotoPage;
		usingLink = srcShape.usingLink;
		myLink = srcShape.myLink;
		alpha = srcShape.alpha;
		filled = srcShape.filled;
		fillcolour = srcShape.fillcolour;
		startx = srcShape.startx;
		starty = srcShape.starty;
		endx = srcShape.endx;
		endy = srcShape.endy;
		stepx = srcShape.stepx;
		stepy = srcShape.stepy;
		xdivisions = srcShape.xdivisions;
		ydivisions = srcShape.ydivisions;
		labelAxis = srcShape.labelAxis;
	}

	public Object clone()
	{
		GraphShape graph = new GraphShape(this);
		return graph;
	}

	public java.awt.Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, java.awt.image.BufferedImage destImage, PixelImage sourceImage)
	{
		if (hidden && hideOnClick)
			return getBounds();
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.setStroke(stroke);
		g2D.setFont(labelFont);
		g2D.setColor(fillcolour);
		g2D.fill(getShape());
		g2D.setColor(Color.blue);
		g2D.translate(this.x,this.y);
		// Zero settings become 1 so the gap formulas and modulo tests below never divide by zero;
		// because the fields themselves are written, a graph saved after drawing stores 1 instead
		// of 0.
		if (xdivisions==0)
			xdivisions = 1;
		if (ydivisions==0)
			ydivisions = 1;
		if (stepx==0)
			stepx = 1;
		if (stepy==0)
			stepy = 1;
		
		int xrange = round((endx-startx)*xdivisions);
		int yrange = round((endy-starty)*ydivisions);
		int dwidth = x2-x;
		int dheight = y2-y;
		int vertGap = round(dheight/((yrange/stepy)+5));
		// Five cells are added to the cell count for margins: the axes start two gaps in and stop
		// three gaps short. For example, startx -2, endx 3, step 1 and one division on a 200-pixel
		// width give xrange 5 and horizGap round(200 / (5 + 5)) = 20.
		int horizGap = round(dwidth/((xrange/stepx)+5));

		// A gap of zero, as on a shape smaller than its cell count, would stop the loop from
		// advancing, so the grid lines are skipped in that case.
		if (horizGap>0) {
			for (int i=horizGap; i<=dwidth; i+=horizGap) {
				g2D.drawLine(i,0, i, dheight);
			}
		}
		if (vertGap>0) {
			// Horizontal lines start at the bottom edge and move up, matching the bottom-up y
			// layout used below.
			for (int j=dheight; j>0; j-=vertGap) {
				g2D.drawLine(0,j,dwidth, j);
			}
		}

		g2D.setColor(Color.black);
		g2D.setStroke(axisStroke);
		// The y axis sits two gaps in from the left, moved right by horizGap*xdivisions for each
		// label step below zero; with startx -2, step 1, one division and horizGap 20, k takes the
		// values 0 and 1, giving 40 + 2*20 = 80.
		int yaxis = horizGap*2;
		for (int k=0; (startx+(stepx*k))<0; k++) {
			yaxis += horizGap*xdivisions;
		}
		g2D.drawLine(yaxis,dheight-(vertGap*2),yaxis, round((dheight-(vertGap*((yrange/stepy)+2)))));
		// Likewise the x axis sits two gaps above the bottom and moves up by vertGap*ydivisions
		// for each negative y step.
		int xaxis = dheight-(vertGap*2);
		for (int k=0; (starty+(stepy*k))<0; k++) {
			xaxis -= vertGap*ydivisions;
		}
		g2D.drawLine(horizGap*2,xaxis,dwidth-(horizGap*3),xaxis);
		// A tick goes on every xdivisions-th cell from cell 2 onward, except where it would land
		// on the y axis.
		for (int m=2; m<((xrange/stepx)+3); m++) {
			if (horizGap*m != yaxis) {
				if ((m-2)%xdivisions == 0) {
					g2D.drawLine(horizGap*m, xaxis, horizGap*m, xaxis+5);
				}
			}
		}

		for (int m=2; m<((yrange/stepy)+3); m++) {
			if ((dheight-(m*vertGap)) != xaxis) {
				if ((m-2)%ydivisions == 0) {
					g2D.drawLine(yaxis, dheight-(m*vertGap), yaxis-5, dheight-(m*vertGap));
				}
			}
		}
		
		if (labelAxis) {
			// Negative labels are drawn and then advanced, but once the value reaches zero it is
			// advanced before drawing, because the zero cell is the one skipped at the axis; with
			// startx -2 and step 1 the ticks read -2, -1, then the axis, then 1 and 2.
			double xlabel = startx;
			for (int m=2; m<((xrange/stepx)+3); m++) {
				if (horizGap*m != yaxis) {
					if ((m-2)%xdivisions == 0) {
						if (xlabel>=0)
						{
							xlabel+=stepx;
							g2D.drawString(decFormat.format(xlabel),horizGap*m,xaxis+vertGap);
						}
						else
						{
							g2D.drawString(decFormat.format(xlabel),horizGap*m,xaxis+vertGap);
							xlabel+=stepx;
						}
					}
				}
			}

			// Same scheme for y, with the labels placed one horizontal gap to the left of the y
			// axis.
			double ylabel = starty;
			for (int m=2; m<((yrange/stepy)+3); m++) {
				if ((dheight-(m*vertGap)) != xaxis) {
					if ((m-2)%ydivisions == 0) {
						if (ylabel>=0)
						{
							ylabel+=stepy;
							g2D.drawString(decFormat.format(ylabel),yaxis-horizGap,dheight-(m*vertGap));
						}
						else
						{
							g2D.drawString(decFormat.format(ylabel),yaxis-horizGap,dheight-(m*vertGap));
							ylabel+=stepy;
						}
					}
				}
			}

			// Axis letters use the larger font, near the top of the y axis and near the right end
			// of the x axis.
			g2D.setFont(axisFont);
			g2D.drawString("Y",yaxis,(int)(vertGap*2.5));
			g2D.drawString("X",(int)(dwidth-(horizGap*2.5)),xaxis);
		}
		
		// Undoes the translation made at the start, so paintExtraImages and the caller see the
		// original origin.
		g2D.translate(-x,-y);
		paintExtraImages(g2D);
		return getBounds();
	}

	public void drawThumb(Graphics2D g2d,java.awt.image.BufferedImage destImage, PixelImage sourceImage)
	{
		// The current transform is replaced rather than combined, so any translation already on
		// g2d does not apply during the draw; the saved transform is restored afterwards.
		java.awt.geom.AffineTransform def = g2d.getTransform();
		java.awt.geom.AffineTransform at = java.awt.geom.AffineTransform.getScaleInstance(thumbscaleX, thumbscaleY);
		g2d.setTransform(at);
		drawPartial(g2d,false,destImage,sourceImage);
		g2d.setTransform(def);
	}

	/**
	 * Same pattern as drawThumb, using the caller's scale factors.
	 */
	public void drawScaled(Graphics2D g2d, double pscalex, double pscaley, int width, int height,java.awt.image.BufferedImage destImage, PixelImage sourceImage)
	{
		java.awt.geom.AffineTransform def = g2d.getTransform();
		java.awt.geom.AffineTransform at = java.awt.geom.AffineTransform.getScaleInstance(pscalex, pscaley);
		g2d.setTransform(at);
		drawPartial(g2d,false,destImage,sourceImage);
		g2d.setTransform(def);
	}

	public double getStartx()
	{
		return startx;
	}
	public double getStarty()
	{
		return starty;
	}
	public double getEndx()
	{
		return endx;
	}
	public double getEndy()
	{
		return endy;
	}
	public double getStepx()
	{
		return stepx;
	}
	public double getStepy()
	{
		return stepy;
	}
	public double getXdivisions()
	{
		return xdivisions;
	}
	public double getYdivisions()
	{
		return ydivisions;
	}
	public boolean isLabelAxis()
	{
		return labelAxis;
	}
	public void setEndx(double endx)
	{
		this.endx = endx;
	}
	public void setEndy(double endy)
	{
		this.endy = endy;
	}
	public void setStepx(double stepx)
	{
		this.stepx = stepx;
	}
	public void setStepy(double stepy)
	{
		this.stepy = stepy;
	}
	public void setXdivisions(double xdivisions)
	{
		this.xdivisions = xdivisions;
	}
	public void setYdivisions(double ydivisions)
	{
		this.ydivisions = ydivisions;
	}
	public void setAxis(double pStartx, double pStarty, double pEndx, double pEndy)
	{
		startx = pStartx;
		starty = pStarty;
		endx = pEndx;
		endy = pEndy;
	}
	public void setParams(double pStepx, double pStepy, double pxDivisions, double pyDivisions)
	{
		stepx = pStepx;
		stepy = pStepy;
		xdivisions = pxDivisions;
		ydivisions = pyDivisions;
	}
	public void setLabelAxis(boolean flag)
	{
		labelAxis = flag;
	}
	public String toString()
	{
		// ret is assigned only after the whole string is built, so if building it throws, for
		// instance on a null colour, the message is printed and the empty string is returned.
		String ret = "";
		try
		{
			ret += this.getClass().getName() + "[" + "x=" + Integer.valueOf(this.x) + ", " + "y=" + Integer.valueOf(this.y) + ", " + "ox=" + Integer.valueOf(this.ox) + ", " + "oy=" + Integer.valueOf(this.oy) + ", " + "scalex=" + Double.valueOf(this.scalex) + ", " + "scaley=" + Double.valueOf(this.scaley) + ", " + "colour=" + this.colour.toString() + ", " + "linewidth=" + Float.valueOf(this.lineWidth) + "]";
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return ret;
	}

	/**
	 * Reads the fields in exactly the order writeObject writes them, so any change to one must be
	 * mirrored in the other; fillcolour is in the stream only when filled was true.
	 */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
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
		if (filled)
			fillcolour = (Color) in.readObject();
		startx = in.readDouble();
		starty = in.readDouble();
		endx = in.readDouble();
		endy = in.readDouble();
		stepx = in.readDouble();
		stepy = in.readDouble();
		xdivisions = in.readDouble();
		ydivisions = in.readDouble();
		labelAxis = in.readBoolean();
		isClone = in.readBoolean();
		isLocked = in.readBoolean();
		// These are not in the stream, so they are rebuilt with the field initializers' values
		// before init() runs.
		axisStroke = new BasicStroke(3,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
		labelFont = new Font("Dialog",Font.BOLD,13);
		axisFont = new Font("Dialog",Font.BOLD,18);
		decFormat = new DecimalFormat("#.##");
		init();
	}

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
	{
		out.writeInt(this.x);
		out.writeInt(this.y);
		out.writeInt(this.x1);
		out.writeInt(this.y1);
		out.writeInt(this.x2);
		out.writeInt(this.y2);
		out.writeInt(this.x3);
		out.writeInt(this.y3);
		out.writeInt(this.ox);
		out.writeInt(this.oy);
		out.writeInt(this.ox1);
		out.writeInt(this.oy1);
		out.writeInt(this.ox2);
		out.writeInt(this.oy2);
		out.writeInt(this.ox3);
		out.writeInt(this.oy3);
		out.writeDouble(this.scalex);
		out.writeDouble(this.scaley);
		out.writeObject(this.colour);
		out.writeFloat(this.lineWidth);
		out.writeObject(transform);
		out.writeBoolean(hidden);
		out.writeBoolean(hideOnClick);
		out.writeBoolean(usingGotoPage);
		out.writeInt(gotoPage);
		out.writeBoolean(usingLink);
		// writeUTF cannot encode null, so myLink must be non-null when saving.
		out.writeUTF(myLink);
		out.writeFloat(alpha);
		out.writeBoolean(filled);
		if (filled)
			out.writeObject(fillcolour);
		out.writeDouble(startx);
		out.writeDouble(starty);
		out.writeDouble(endx);
		out.writeDouble(endy);
		out.writeDouble(stepx);
		out.writeDouble(stepy);
		out.writeDouble(xdivisions);
		out.writeDouble(ydivisions);
		out.writeBoolean(labelAxis);
		out.writeBoolean(isClone);
		out.writeBoolean(isLocked);
	}

	public boolean getLabelAxis()
	{
		return labelAxis;
	}

	public DecimalFormat getDecFormat()
	{
		return decFormat;
	}

	/**
	 * A null rect means the shape's own area, at x and y with getWidth and getHeight; the
	 * rectangle is passed to ScreenCapturer.captureArea.
	 */
	public Image grabImage(Rectangle rect)
	{
		if (rect == null)
			rect = new Rectangle(x, y, getWidth(), getHeight());
		return ScreenCapturer.captureArea(rect);
	}
}// GraphShape
