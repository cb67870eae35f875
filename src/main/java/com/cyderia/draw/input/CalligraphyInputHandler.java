/*
 * Supplies calligraphy strokes to the pen input flow, sized from the current pen's width and
 * coloured from the tools' pen colour.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.Pen;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.CalligraphyLine;
import com.cyderia.draw.drawshape.TuioPageElement;

public class CalligraphyInputHandler extends PenInputHandler
{
  public CalligraphyInputHandler(Page output, ToolsHandler handler)
  {
    super( output, handler);
  }
  
  @Override
protected void createCurrentShape()
  {
    // An existing stroke is reused, and a new one is built only when currentShape is null;
    // createNewShape, by contrast, always builds a fresh stroke.
    if( currentShape==null)
      {
	Pen myPen = myHandler.getCurrentPen();
	currentShape = new CalligraphyLine( myHandler.getPenColour(), myPen.getWidth() );
      }
  }
  
  @Override
protected TuioPageElement createNewShape()
  {
    TuioPageElement tpe = null;
    Pen myPen = myHandler.getCurrentPen();
    {
      tpe = new CalligraphyLine( myHandler.getPenColour(), myPen.getWidth() );
    }
    return tpe;
  }
}
