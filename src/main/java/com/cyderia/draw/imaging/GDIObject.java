package com.cyderia.draw.imaging;

import java.awt.Color;

/**
 * A Windows GDI object read from a metafile: a pen, a brush or a font. Type 0 stands for the
 * null (stock) object. For a pen the size is the line width, for a brush the hatch and for a
 * font the height.
 */
public class GDIObject {

	public static final int PEN = 1;
	public static final int BRUSH = 2;
	public static final int FONT = 3;

	int type;
	private Color colour;
	private int size;
	private int style;
	private String name;
	private boolean deleted = false;

	/**
	 * The object a device context starts with: black, size 0, no type.
	 */
	public GDIObject(){
		this(Color.black, 0, 0, "", 0);
	}

	public GDIObject(Color c, int size, int style, String fontName, int type){
		this.colour = c;
		this.size = size;
		this.style = style;
		this.name = fontName;
		this.type = type;
	}

	public GDIObject(GDIObject src){
		this(src.colour, src.size, src.style, src.name, src.type);
		deleted = src.deleted;
	}

	public Color getColour(){
		return colour;
	}

	public void setColour(Color c){
		colour = c;
	}

	public int getSize(){
		return size;
	}

	public void setSize(int s){
		size = s;
	}

	public int getStyle(){
		return style;
	}

	public String getName(){
		return name;
	}

	public void setName(String n){
		name = n;
	}

	public int getType(){
		return type;
	}

	public void delete(){
		deleted = true;
	}

	public boolean isDeleted(){
		return deleted;
	}

	public String toString(){
		return "GDIObject[type=" + type + ",colour=" + colour + ",size=" + size + ",style=" + style
				+ ",name=" + name + ",deleted=" + deleted + "]";
	}
}
