/*
 * Draws a polyline whose segments take their transparency from the z value of their starting
 * point, with alpha equal to MAXALPHA times z. drawAll paints the whole line in one pass, while
 * drawPartial paints one chunk at a time from the current mark, moves the mark on and returns the
 * rectangle it dirtied. clone rebuilds the line point by point through addPoint and then copies
 * the remaining state.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class VariableColourLine extends VariableWidthLine {

	// Set the min alpha and max alpha here.
	protected static int MINALPHA = 1;
	/**
	 * With MAXALPHA 255, z values from 0 to 1 map onto the full alpha range; a z above 1 overflows
	 * the range Color accepts.
	 */
	protected static int MAXALPHA = 255;


	public VariableColourLine(Color pcolour, float penWidth) {
		super(pcolour,penWidth);
	}


	public VariableColourLine(Color pcolour, float penWidth, int[] pxpoints, int[] pypoints,
								float[] pzpoints, int points) {
		super(pcolour,penWidth,pxpoints,pypoints,pzpoints,points);
	}


	public Object clone() {
		VariableColourLine myLine = new VariableColourLine(colour,polyWidth);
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
		// The fill colour is copied only for filled lines and otherwise stays as the constructor
		// left it.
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
		g2D.setStroke(stroke);

		int red, blue, green; 
		float lastAlpha, thisAlpha;
		red = colour.getRed();
		blue = colour.getBlue();
		green =colour.getGreen();
		// The cast truncates, so z 0.5 gives alpha 127 here, whereas drawPartial rounds the same
		// value to 128.
		lastAlpha = MAXALPHA*zpoints[0];
		g2D.setColor(new Color(red, green, blue, (int)lastAlpha));
		
		for(int i=0; i<npoints-1; i++) {
			thisAlpha = MAXALPHA*zpoints[i];
			// A new Color is made only when the alpha changes, so a run of equal z values reuses
			// one colour.
			if(thisAlpha != lastAlpha) {
				lastAlpha = thisAlpha;
				Color newColour = new Color(red, green, blue, (int)lastAlpha);
				g2D.setColor(newColour);
			}
			g2D.drawLine(xpoints[i],ypoints[i],xpoints[i+1],ypoints[i+1]);
		}
		
		// The fill is painted after the segments, on top of them.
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
		// Half the pen width plus one as a margin, truncated: polyWidth 5 gives 3.
		int p = (int)((polyWidth/2.0f)+1.0f);
		// Default box around the first point; it is returned unchanged when nothing is drawn.
		Rectangle boundingBox = new Rectangle(getXpoints()[0]-p,getYpoints()[0]-p,p*2,p*2);
		int maxX, maxY, minX, minY;
		if(getNpoints()>1) {
			Point[] pointsToDraw = getPointsFromMark(4);
			// A chunk is drawn only once four points are available, unless forceDraw asks for the
			// shorter remainder.
			if((pointsToDraw.length==4)||forceDraw) {
				float lastAlpha, thisAlpha;
				maxX = minX = pointsToDraw[0].x;
				maxY = minY = pointsToDraw[0].y;
				for(int i=0; i<pointsToDraw.length-1; i++) {
					minX = Math.min(minX,pointsToDraw[i+1].x);
					minY = Math.min(minY,pointsToDraw[i+1].y);
					maxX = Math.max(maxX,pointsToDraw[i+1].x);
					maxY = Math.max(maxY,pointsToDraw[i+1].y);
				}

				lastAlpha = Math.round(MAXALPHA*zpoints[markedIndex]);
				Color newColour = new Color(colour.getRed(),colour.getGreen(),
						colour.getBlue(),(int)lastAlpha);
				g2D.setColor(newColour);

				for(int i=0; i<pointsToDraw.length-1; i++) {
					// The alpha for chunk point i is read from zpoints[markedIndex+i], so the
					// chunk and the z array must stay aligned from the mark.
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
				
				// The box is clamped at 0 on the left and top and widened by the margin on both
				// sides: minX 10, maxX 20 and p 3 give x 7 and width 17.
				boundingBox.setRect(((minX-p)>=0?(minX-p):0),((minY-p)>=0?(minY-p):0),(maxX-minX+1+(p*2)),(maxY-minY+1+(p*2)));
				// The mark moves by one less than the chunk length, so the last point drawn
				// becomes the first point of the next chunk and the segments stay joined.
				incrementMark(pointsToDraw.length-1);
				return boundingBox;
			}
		} else if( getNpoints() > 0 ) {
			float thisAlpha = Math.round(MAXALPHA*zpoints[0]);
			Color newColour = new Color(colour.getRed(),colour.getGreen(),
					colour.getBlue(),(int)thisAlpha);
			g2D.setColor(newColour);
			g2D.drawLine(getXpoints()[0],getYpoints()[0],getXpoints()[0],getYpoints()[0]);
		}
		return boundingBox;
	}

	
}
