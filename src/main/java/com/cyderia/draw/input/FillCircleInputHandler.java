package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.CircleShape;
import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillPerfectCircleShape;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;

/**
 * Filled counterpart of CircleInputHandler. The perfect-circle and semicircle settings are read
 * from the tools handler each time a shape is made.
 */
public class FillCircleInputHandler extends CircleInputHandler {

	public FillCircleInputHandler(Page newOutputDevice, ToolsHandler newHandler){
		super(newOutputDevice, newHandler);
	}
	
	/* (non-Javadoc)
	 * @see com.cyderia.draw.input.CircleInputHandler#makeShape(int, int, int, int, double, double, java.awt.Color, float)
	 */
	protected TuioPageElement makeShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth) {
		TuioPageElement circ;
		if (myHandler.isPerfectCircle()){
			
			//the width and height must be equal, so whichever is largest set both width and height to that value
			int size = (width<=height)?height:width;
			
			// The lineWidth argument is not used, so filled circles always get width 1f. A 40 by
			// 25 drag gives a 40 by 40 perfect circle.
			circ = new FillPerfectCircleShape(x, y, size, size, scalex, scaley, colour, 1f);
			
		}else{
			circ = new FillCircleShape(x, y, width, height, scalex, scaley, colour, 1f);
			((CircleShape) circ).setIsSemiCircle(myHandler.isSemiCircle());
		}
		return circ;
	}

}
