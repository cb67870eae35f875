/*
 * Creates arrow-line shapes for the straight-line drag tool, choosing between a plain ArrowLine
 * and a VariableArrowShape from the current line style held by the shared ToolsHandler. The
 * constructor caps the pen width before any shape is made. Both factory methods read the style and
 * the 3D flag each time they are called, so a change in the tools takes effect on the next shape.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.ArrowLine;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.drawshape.VariableArrowShape;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Color;

public class ArrowLineInputHandler extends StraightLineInputHandler
{
  
  public ArrowLineInputHandler(Page output, ToolsHandler handler)
  {
    super( output, handler);
    // Pen widths above 8 are clamped to 8 and rebroadcast so that listeners see the reduced width;
    // for example 12 becomes 8, while 5 is left as it is.
    float width = myHandler.getPenWidth();
    if(width>8)
    {
		width = 8;
		myHandler.setPenWidth( width, true );
		myHandler.broadcastPen();
    }
    outputHandler = new OutputHandler();
  }
  
  @Override
public TuioPageElement makeShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth)
  {
    int arrowLine = myHandler.getLineStyle();
    ArrowLine al;
    
    // Line style 7 picks the variable arrow, and any other style becomes a plain ArrowLine
    // carrying that style; here variable colour is always switched on, and 3D mode adds variable
    // width.
    if( arrowLine == 7 )
      {
	al = (ArrowLine)new VariableArrowShape( x, y, width, height, scalex, scaley, colour, lineWidth, arrowLine );
	( (VariableArrowShape) al).setVariableColour( true );
	if( myHandler.getIs3D())
	  {
	    ( (VariableArrowShape) al).setVariableWidth( true );
	    ( (VariableArrowShape) al).setVariableColour( true );
	  }
      }
    else
      al = new ArrowLine( x, y, width, height, scalex, scaley, colour, lineWidth, arrowLine );
    return al;
  }
  
  @Override
  protected TuioPageElement createNewShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth)
  {
    int arrowLine = myHandler.getLineStyle();
    ArrowLine al;
    
    // Unlike makeShape, this method turns on variable colour only when 3D mode is on.
    if( arrowLine == 7 )
      {
	al = (ArrowLine)new VariableArrowShape( x, y, width, height, scalex, scaley, colour, lineWidth, arrowLine );
	if( myHandler.getIs3D())
	  {
	    ( (VariableArrowShape) al).setVariableWidth( true );
	    ( (VariableArrowShape) al).setVariableColour( true );
	  }
      }
    else
      al = new ArrowLine( x, y, width, height, scalex, scaley, colour, lineWidth, arrowLine );
    return al;
  }
}
