/*
 * Draws dashed lines in the manner of a highlighter: the mouse shape and each stylus shape are
 * DashedLine instances built from the current pen's colour and width.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.Pen;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.DashedLine;
import com.cyderia.draw.drawshape.TuioPageElement;

public class DashedInputHandler extends HiLiteInputHandler {

	public DashedInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);

	}
	@Override
	protected void createCurrentShape() {
		// A line already in progress is reused; a new one is made only when currentShape is null.
		if (currentShape == null) {
			Pen myPen = myHandler.getCurrentPen();

			currentShape = new DashedLine(myPen.getColour(),myPen.getWidth());
			outputHandler.setCurrentElement(currentShape);
		}
	}
	
	@Override
	protected TuioPageElement createNewShape() {
		TuioPageElement tpe=null;
			Pen myPen = myHandler.getCurrentPen();
			 tpe= new DashedLine(myPen.getColour(),myPen.getWidth());
		
		return tpe;
	}

	@Override
	public void upDateFromUPDD(int stylus, int x, int y,
			float zvalue, boolean buttonDown) {
		// Stylus updates go unchanged to superUpdateFromUPDD.
		superUpdateFromUPDD(stylus,x,y,zvalue,buttonDown) ;

	}

	
	
	
}
