/*
 * Builds ellipse, semicircle or perfect-circle shapes from a dragged rectangle, and draws their
 * rubber-band previews in XOR mode on the page's graphics. The perfect-circle and semicircle flags
 * in ToolsHandler pick the shape that is made and also set the outline drawn for the preview.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.CircleShape;
import com.cyderia.draw.drawshape.PerfectCircleShape;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class CircleInputHandler extends ShapeInputHandler
{
  public transient DrawDomain domain = DrawDomain.getInstance();

  public CircleInputHandler(Page output, ToolsHandler handler)
  {
    super( output, handler);
    outputHandler = new OutputHandler();
  }
  
  @Override
protected TuioPageElement makeShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth)
  {
    TuioPageElement circ;
    int size;
    
    if(myHandler.isPerfectCircle() )
      {
		// A perfect circle takes the larger side as its diameter, so a 30 by 50 drag gives a 50 by
		// 50 circle.
		size = width<=height ? height : width;
		circ = new PerfectCircleShape( x, y, size, size, scalex, scaley, colour, lineWidth );
      }
    else
      {
		// The semicircle flag is applied only to circles that are not perfect.
		circ = new CircleShape( x, y, width, height, scalex, scaley, colour, lineWidth );
		((CircleShape)circ).setIsSemiCircle(myHandler.isSemiCircle());
      }
    return circ;
  }
  
  @Override
public void deselectRect(Rectangle rect)
  {
    if(rect!=null)
      {
		Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();

		g2.setColor(myHandler.getPenColour());
		// Drawing the same outline twice in XOR mode restores the original pixels, so redrawing
		// the last preview rectangle erases it.
		g2.setXORMode(Color.white);
		if(!myHandler.isSemiCircle()){
			g2.drawOval(rect.x, rect.y, rect.width, rect.height);
		} else {
			// The arc starts at 180 degrees and sweeps 180 degrees, which traces the lower half; a
			// line across the vertical middle closes it.
			g2.drawArc(rect.x, rect.y, rect.width, rect.height, 180, 180);
			g2.drawLine(rect.x, rect.y+rect.height/2, rect.x + rect.width, rect.y + rect.height/2);
		}
		
		g2.dispose();
		
      }
  }
  
  @Override
protected void selectRects(Rectangle prev, Rectangle sel)
  {
    if(prev!= null && sel !=null)
      {
		Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();

		// A pen colour that matches the page background would make the preview invisible, so gray
		// is used instead; a white pen XORs against black for the same reason.
		if(myHandler.getPenColour().getRGB() == domain.getCurrentPage().getBackgroundColour().getRGB())
		  g2.setColor(Color.gray);
		else
		  g2.setColor(myHandler.getPenColour());
		if(myHandler.getPenColour().equals(Color.white))
		  g2.setXORMode(Color.black);
		else
		  g2.setXORMode(Color.white);
		if(myHandler.isPerfectCircle()){
			int pWidth = (int)prev.getWidth();
			int pHeight = (int)prev.getHeight();
			int pSize = pHeight<=pWidth ? pWidth : pHeight;
			int sWidth = (int)sel.getWidth();
			int sHeight = (int)sel.getHeight();
			int sSize = sHeight<=sWidth ? sWidth : sHeight;
		    // Each rectangle is sized to its larger side, which matches the diameter makeShape
		    // will use.
		    g2.drawOval( prev.x, prev.y, pSize, pSize );
		    g2.drawOval( sel.x, sel.y, sSize, sSize );
		} else if(myHandler.isSemiCircle()){
			g2.drawArc(prev.x, prev.y, prev.width, prev.height, 180, 180);
			g2.drawLine(prev.x, prev.y+prev.height/2, prev.x + prev.width, prev.y + prev.height/2);
			g2.drawArc(sel.x, sel.y, sel.width, sel.height, 180, 180);
			g2.drawLine(sel.x, sel.y+sel.height/2, sel.x + sel.width, sel.y + sel.height/2);
		} else {
			g2.drawOval( prev.x, prev.y, prev.width, prev.height );
			g2.drawOval( sel.x, sel.y, sel.width, sel.height );
		}

		g2.dispose();

      }
  }
}
