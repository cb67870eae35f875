package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.FillRectangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;

/**
 * Filled counterpart of RectangleInputHandler. Square mode and rounded corners are applied to the
 * shape it builds.
 */
public class FillRectangleInputHandler extends RectangleInputHandler {

	/**
	 * @param newOutputDevice The handler of the output.
	 * @param newHandler The handler of the tools. 
	 */
	public FillRectangleInputHandler(Page newOutputDevice, ToolsHandler newHandler) {
		super(newOutputDevice, newHandler);
	}

	
	/**
	 * @param x The value of the x co-ordinate.
	 * @param y The value of the y co-ordinate.
	 * @param width The width of the rectangle.
	 * @param height The height of the rectangle.
	 * @param scalex The scaling for the x value for the displayDimension.
	 * @param scaley The scaling for the y value for the displayDimension
	 * @param colour The colour of the created rectangle.
	 * @param lineWidth The line width of the created rectangle.
	 * @see com.cyderia.draw.input.RectangleInputHandler#makeShape(int, int, int, int, double, double, java.awt.Color, float)
	 * @return The fill shape rectangle.
	 */
	public TuioPageElement makeShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth) {
		// Square mode stretches the shorter side to match the longer, so a 30 by 50 drag becomes
		// 50 by 50.
		if (myHandler.isSquare()){
			if (width < height){
				width = height;
			}
			else{
				height = width;
			}
		}
		// The lineWidth argument is not used, so filled rectangles always get width 1f.
		FillRectangleShape filledRectangle = new FillRectangleShape(x, y, width, height, scalex, scaley, colour, 1f);
		
		// Set this rectangle to be a square or a rectangle
		filledRectangle.setSquare(myHandler.isSquare());
		
		// Set the rectangle to be round cornered
		filledRectangle.isRoundedRectangle = roundedRectagle;
		
		
		// Rounded corners follow the inherited roundedRectagle field.
		return filledRectangle;
}

}
