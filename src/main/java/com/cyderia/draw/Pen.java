package com.cyderia.draw;

import java.awt.Color;

/**
 * Colour, line width and type of a tool. Types: 0 solid line, 1 dashed, 2 highlighter,
 * 3 small eraser, 4 large eraser, 5 outline shape, 6 filled shape, 7 select, 8 text,
 * 9 word select.
 */
public class Pen {

	private Color colour;
	private float width;
	private int type;

	public Pen(Color pColour, float pWidth, int pType) {
		colour = pColour;
		width = pWidth;
		type = pType;
	}

	public Pen(Pen pen) {
		this(pen.colour, pen.width, pen.type);
	}

	public Color getColour() { return colour; }
	public int getType() { return type; }
	public float getWidth() { return width; }
	public void setColour(Color pColour) { colour = pColour; }
	public void setType(int pType) { type = pType; }
	public void setWidth(float pWidth) { width = pWidth; }
}
