/*
 * Makes the inherited triangle tool produce filled triangles, by overriding makeShape so the drag
 * handling in TriangleInputHandler builds a FillTriangleShape.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.FillTriangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;

public class FillTriangleInputHandler  extends TriangleInputHandler {

	public FillTriangleInputHandler(Page newOutputDevice,
			ToolsHandler newHandler) {
		super(newOutputDevice, newHandler);
	}
	
	/* (non-Javadoc)
	 * @see com.cyderia.draw.input.TriangleInputHandler#makeShape(int, int, int, int, double, double, java.awt.Color, float)
	 */

	protected TuioPageElement makeShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth) {
		// The lineWidth argument goes unused and 1f is passed instead; the triangle type is read
		// from the tools handler each time a shape is made.
		return new FillTriangleShape(x, y, width, height, scalex, scaley, colour, 1f, myHandler.getTriangleType());
	}

}
