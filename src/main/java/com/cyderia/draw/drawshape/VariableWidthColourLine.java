/*
 * Extends the alpha-by-z polyline so that each segment's stroke width also follows z, as maxPen
 * times z with round caps and joins. drawAll draws every segment, swapping the stroke and colour
 * only when the value changes. drawPartial draws one chunk of up to four points from the mark,
 * returns the dirtied rectangle and advances the mark so chunks share an end point.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class VariableWidthColourLine extends VariableColourLine {

	private static final long serialVersionUID = -7724213223209745623L;

	public VariableWidthColourLine(Color pcolour, float penWidth) {
		super(pcolour,penWidth);
	}


	public VariableWidthColourLine(Color pcolour, float penWidth, int[] pxpoints, int[] pypoints,
								float[] pzpoints, int points) {
		super(pcolour,penWidth,pxpoints,pypoints,pzpoints,points);
	}


	public Object clone() {
		VariableWidthColourLine myLine = new VariableWidthColourLine(colour,polyWidth);
		for( int count=0; count<getNpoints(); count++) { 
			myLine.addPoint( getXpoints()[count] ,getYpoints()[count] ,getZpoints()[count] );
		}
		myLine.scalex = scalex;
		myLine.scaley = scaley;
		myLine.hidden = hidden;
		myLine.hideOnClick = hideOnClick;
		myLine.usingGotoPage = usingGotoPage;
		myLine.gotoPage = gotoPage;
		myLine.usingLink = usingLink;
		myLine.myLink = myLink;
		myLine.alpha = alpha;
		myLine.filled = filled;
		if(filled)
			myLine.fillcolour = fillcolour;
		myLine.creativePenNo= creativePenNo;
		myLine.isLocked = isLocked;
		myLine.isClone = isClone;
		myLine.reverseScale();
		return myLine;
	}


	public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {
		if(hidden&&hideOnClick)
			return;
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.setColor(colour);

		float lastWidth, thisWidth;
		int red, blue, green; 
		float lastAlpha, thisAlpha;
		// Width from the first point: maxPen 10 and z 0.3 give a stroke 3.0 wide.
		lastWidth = maxPen * zpoints[0];
		red = colour.getRed();
		blue = colour.getBlue();
		green =colour.getGreen();
		lastAlpha = MAXALPHA*zpoints[0];
		g2D.setColor(new Color(red, green, blue, (int)lastAlpha));
		// Round caps and joins let segments of different widths meet without visible notches.
		BasicStroke bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2D.setStroke(bs);

		for(int i=0; i<npoints-1; i++) {
			// Width and alpha both come from the segment's starting point, so the last point's z
			// never sets a segment.
			thisWidth = maxPen * zpoints[i];
			if(thisWidth != lastWidth) {
				lastWidth = thisWidth;
				bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
				g2D.setStroke(bs);
			}
			// Alpha is truncated here as in the parent's drawAll, so z 0.5 gives 127.
			thisAlpha = MAXALPHA*zpoints[i];
			if(thisAlpha != lastAlpha) {
				lastAlpha = thisAlpha;
				Color newColour = new Color(red, green, blue, (int)lastAlpha);
				g2D.setColor(newColour);
			}
			g2D.drawLine(xpoints[i],ypoints[i],xpoints[i+1],ypoints[i+1]);
		}
		
		if(filled) {
			g2D.setColor(fillcolour);
			g2D.fill(getShape());
		}
		paintExtraImages(g2D);
	}


	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) {
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.setColor(colour);
		// maxPen is an integer, so this divides with truncation: maxPen 9 gives a margin of 5,
		// which covers half the widest possible stroke plus one.
		int p = maxPen/2 + 1;
		Rectangle boundingBox = new Rectangle(getXpoints()[0]-p,getYpoints()[0]-p,p*2,p*2);
		int maxX, maxY, minX, minY;
		if(getNpoints()>1) {
			Point[] pointsToDraw = getPointsFromMark(4);
			// As in the parent, a chunk is drawn only once it has four points or forceDraw is set;
			// otherwise the default box is returned without drawing.
			if((pointsToDraw.length==4)||forceDraw) {
				float lastWidth, thisWidth;
				float lastAlpha, thisAlpha;
				BasicStroke bs;
				maxX = minX = pointsToDraw[0].x;
				maxY = minY = pointsToDraw[0].y;
				for(int i=0; i<pointsToDraw.length-1; i++) {
					minX = Math.min(minX,pointsToDraw[i+1].x);
					minY = Math.min(minY,pointsToDraw[i+1].y);
					maxX = Math.max(maxX,pointsToDraw[i+1].x);
					maxY = Math.max(maxY,pointsToDraw[i+1].y);
				}

				// The stroke and colour are first set from the point at the mark, which is also
				// chunk point 0.
				lastWidth = maxPen * zpoints[markedIndex];
				bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
				g2D.setStroke(bs);

				lastAlpha = Math.round(MAXALPHA*zpoints[markedIndex]);
				Color newColour = new Color(colour.getRed(),colour.getGreen(),
						colour.getBlue(),(int)lastAlpha);
				g2D.setColor(newColour);

				for(int i=0; i<pointsToDraw.length-1; i++) {
					thisWidth = maxPen * zpoints[markedIndex+i];
					if(thisWidth != lastWidth){
						lastWidth = thisWidth;
						bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
						g2D.setStroke(bs);
					}
					// Rounded rather than truncated, matching the parent's partial drawing: z 0.5
					// gives 128.
					thisAlpha = Math.round(MAXALPHA*zpoints[markedIndex+i]);
					if(thisAlpha != lastAlpha){
						lastAlpha = thisAlpha;
						newColour = new Color(colour.getRed(),colour.getGreen(),
								colour.getBlue(),(int)lastAlpha);
						g2D.setColor(newColour);
					}
					g2D.drawLine(pointsToDraw[i].x,	pointsToDraw[i].y,
							pointsToDraw[i+1].x, pointsToDraw[i+1].y);
				}
				
				boundingBox.setRect(((minX-p)>=0?(minX-p):0),((minY-p)>=0?(minY-p):0),(maxX-minX+1+(p*2)),(maxY-minY+1+(p*2)));
				// Advancing by one less than the chunk length makes the next chunk start on this
				// chunk's last point.
				incrementMark(pointsToDraw.length-1);
				return boundingBox;
			}
		} else if( getNpoints() > 0 ) {
			// A lone point becomes a round dot maxPen*z across, drawn as a zero-length line with
			// the round cap.
			float lastWidth = maxPen * zpoints[0];
			BasicStroke bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			g2D.setStroke(bs);
			float thisAlpha = Math.round(MAXALPHA*zpoints[0]);
			Color newColour = new Color(colour.getRed(),colour.getGreen(),
					colour.getBlue(),(int)thisAlpha);
			g2D.setColor(newColour);

			g2D.drawLine(getXpoints()[0],getYpoints()[0],getXpoints()[0],getYpoints()[0]);
		}
		return boundingBox;
	}


}
