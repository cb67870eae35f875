package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.FillRoundedRectangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;

/**
 * Filled counterpart of RoundedRectangleInputHandler. Only the shape it creates differs.
 */
public class FillRoundedRectangleInputHandler extends RoundedRectangleInputHandler {

	/**
	 * @param newOutputDevice The handler of the output.
	 * @param newHandler The handler of the tools.
	 */
	public FillRoundedRectangleInputHandler(Page newOutputDevice, ToolsHandler newHandler) {
		super(newOutputDevice, newHandler);
	}

	/**
	 * @param x The x co-ordinate value for the created rectangle.
	 * @param y The y co-ordinate value for the created rectangle.
	 * @param width The width of the created rectangle.
	 * @param height The height of the created rectangle.
	 * @param scalex The scaling for the drawing area in the horizontal direction.
	 * @param scaley The scaling for the drawing area in the vertical direction.
	 * @param colour The colour of the created rectangle.
	 * @param lineWidth The width of the line for drawing the created rectangle.
	 * @return The shape that is created. In this case it is a fill rounded rectangle shape.
	 * @see com.cyderia.draw.input.RoundedRectangleInputHandler#makeShape(int, int, int, int, double, double, java.awt.Color, float)
	 */
	public TuioPageElement makeShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth) {

		// Width and height are used as given, with no square adjustment. The lineWidth argument is
		// ignored in favour of 1f.
		FillRoundedRectangleShape fillRoundRect = new FillRoundedRectangleShape(x, y, width, height, scalex, scaley, colour, 1f);

		return fillRoundRect;
}
}
