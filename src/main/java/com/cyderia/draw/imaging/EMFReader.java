/*
 * Reads an Enhanced Metafile from disk and turns its drawing records into page elements: lines,
 * polylines, polygons, rectangles, ellipses, text and bitmaps, all added to the current page as
 * one group. readEmf drives the work. readEmfHeader builds the object table and the
 * device-to-screen scale, then readMetaRecords runs once per record until it returns false,
 * dispatching on the record id. The record readers keep device-context state in fields (selected
 * pen, brush and font, window and viewport mapping, current position, path point buffers), map
 * logical coordinates through scaleXCoordinate and scaleYCoordinate, and pass finished shapes to
 * storeShape. addShapes then filters, shrinks and positions the collected shapes. Because readEmf
 * closes the stream, each instance reads its file once.
 */
package com.cyderia.draw.imaging;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.DrawingState;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.drawshape.AngleShape;
import com.cyderia.draw.drawshape.CircleShape;
import com.cyderia.draw.drawshape.DashedLine;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.FillAngleShape;
import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillRectangleShape;
import com.cyderia.draw.drawshape.FillSmoothShape;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.StraightLine;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds the whole parser state for one file, so an instance cannot be shared between reads or
 * threads.
 */
public class EMFReader {
	
	/**
	 * Stays null until a set-text-colour record arrives; doText falls back to black in that case.
	 */
	private Color textColour = null;
	private Color bkcolor = null;
	private int bkMode = R2_BLACK;
	private String fileName;
	/**
	 * Record readers rely on the mark set at the start of each record: they reset to it to reach
	 * data at offsets given inside the record.
	 */
	private BufferedInputStream in;
	/**
	 * Multiplier from device units to screen pixels, computed by setScale after the header; it is
	 * applied last in both coordinate-scaling methods.
	 */
	private Point2D.Double scale = new Point2D.Double();
	/**
	 * Top-left screen point for the finished group; when null, addShapes takes the clipboard paste
	 * point instead.
	 */
	private Point insertionPoint;
	/**
	 * Captured when the reader is constructed and used only by setScale to fit the picture to the
	 * display.
	 */
	private Dimension display = DrawDomain.getInstance().getPageRenderer().displayDimension;
	/**
	 * Upper size limit for the imported group; addShapes shrinks larger results to fit and uses a
	 * third of the page when this is null.
	 */
	private Rectangle Imgbounds;
	

	/**
	 * Top-level shapes in record order; addShapes consumes them once the file has been read.
	 */
	private Vector<TuioPageElement> shapes = new Vector<TuioPageElement>();
	/**
	 * Open group between a begin-group and an end-group comment; storeShape sends shapes here
	 * while grouping is true.
	 */
	private DrawingGroup drawGroup;
	private boolean grouping = false;
	/**
	 * Saved device-context states pushed by saveDC and popped by restoreDC.
	 */
	private Stack<DrawingState> dcStack = new Stack<DrawingState>();
	/**
	 * Set by each poly record; it makes createPolyline and readFillPath build smooth shapes
	 * instead of angled ones.
	 */
	private boolean bezier = false;
	/**
	 * Object table indexed by record handle. Index 0 holds a default white brush and index 1 a
	 * default null pen that is marked deleted.
	 */
	private ArrayList<GDIObject> gdiObjects;
	private GDIObject selectedPen = new GDIObject();	
	private GDIObject selectedFont = new GDIObject();
	private GDIObject selectedBrush = new GDIObject();	
	
	/**
	 * Set by close-figure and polygon records and cleared when endShape or finishShape consumes
	 * it; it decides whether the spare last point slot gets the start point or is dropped.
	 */
	private boolean shapeClosed = false;
	private float [] dashPattern;
	/**
	 * startX, startY, lastX and lastY hold the corners read by readBounds or readStretchBlt in
	 * screen units. After readMoveToEx and readLineTo, startX and startY hold a raw logical
	 * current position instead.
	 */
	private int startX;
	private int startY;
	private int lastX;
	private int lastY;
	
	/**
	 * Point buffers for the current path or poly record. They always include one spare slot at the
	 * end that finishShape or endShape fills or drops.
	 */
	private int [] shapeXPoints;
	private int [] shapeYPoints;
	private int shapeNPoints = 0;
	/**
	 * True between a begin-path or poly-to record and the endShape call that turns the buffered
	 * points into a shape.
	 */
	private boolean drawingShape = false;
	
	
	
	/**
	 * Only readExtCreatePen changes this field, setting it to PS_DASH. createPolyline uses a
	 * dashed line for values 1 to 5 when the path is a bezier outline.
	 */
	private int lineStyle;
	private int brushHatch;
	
	private int[] patternBrushPix;
	private int patternBrushWidth;
	private int patternBrushHeight;
	private int pollyfillMode;
	private int transX = 0;
	private int transY = 0;
	private int stretchBltMode = 3;
	private int mapMode;
	private int ROP2mode;
	private int align;
	
	/**
	 * Offset added to text positions before screen mapping; it stays at (0,0) here.
	 */
	private Point txtDiff = new Point(0,0);
	/**
	 * Screen position of the last text run. Null until the first text record; doText reuses it to
	 * line up continued text.
	 */
	private Point txtLoc = null;
	/**
	 * strX and strY keep the logical position of the previous text run, so doText can tell whether
	 * a new run continues on the same line.
	 */
	private int strX;
	private int strY;
	/**
	 * Taken from the underline byte of the most recently created font and applied to every later
	 * text object.
	 */
	private boolean underline = false;
	
	/**
	 * Header rectangles store left, top, right and bottom in the x, y, width and height fields, so
	 * width and height hold edges, not sizes.
	 */
	private Rectangle devUnitBounds;
	private Rectangle rclFrame;
	private Dimension szlDevice;
	private Dimension szlMillimeters;
	
	/**
	 * A viewport extent of 0 means "not set": the scaling methods replace it with the window
	 * extent on first use, giving a one-to-one mapping.
	 */
	private int viewportExtX = 0;
	private int viewportExtY = 0;
	private int viewportOrgX = 0;
	private int viewportOrgY = 0;
	private int windowOriginX = 0;
	private int windowOriginY = 0;
	private int recordSize = 0;
	/**
	 * Window extents start at 1 so the division in the scaling methods is defined before any
	 * set-window-extent record.
	 */
	private int windowExtentWidth = 1;
	private int windowExtentHeight = 1;
	private int prevviewportExtX = 1;
	private int prevviewportExtY = 1;
	private int prevviewportOrgX = 0;
	private int prevviewportOrgY = 0;
	private int prevwindowExtentWidth = 1;
	private int prevwindowExtentHeight = 1;
	private int prevwindowOriginX = 0;
	private int prevwindowOriginY = 0;
	
	/**
	 * Windows GDI constant values for raster ops, pen, brush and hatch styles, map modes, text
	 * alignment and font weights, compared against values read from records.
	 */
	public static final int ALTERNATE = 1;
	public static final int BLACKNESS = 0x00000042;
	public static final int BLACKONWHITE = 1;
	public static final int BS_DIBPATTERN = 5;
	public static final int BS_HATCHED = 2;
	public static final int BS_HOLLOW = 1;
	public static final int BS_NULL = 1;
	public static final int BS_PATTERN = 3;
	public static final int BS_SOLID = 0;
	public static final int COLORONCOLOR = 3;
	public static final int DSTINVERT = 0x00550009;
	public static final int HALFTONE = 4;
	public static final int HS_BDIAGONAL=3;
	public static final int HS_CROSS=4;
	public static final int HS_DIAGCROSS=5;
	public static final int HS_FDIAGONAL=2;
	public static final int HS_HORIZONTAL=0;
	public static final int HS_VERTICAL=1;
	public static final int MAXSTRETCHBLTMODE = 4;
	public static final int MERGECOPY = 0x00C000CA;
	public static final int MERGEPAINT = 0x00BB0226;
	public static final int MM_ANISOTROPIC = 8;
	public static final int MM_HIENGLISH = 5;
	public static final int MM_HIMETRIC = 3;
	public static final int MM_HITWIPS = 6;
	public static final int MM_ISOTROPIC = 7;
	public static final int MM_LOENGLISH = 4;
	public static final int MM_LOMETRIC = 2;
	public static final int MM_TEXT = 1;
	public static final int NOTSRCCOPY = 0x00330008;
	public static final int NOTSRCERASE = 0x001100A6;
	public static final int OPAQUE = 2;
	public static final int PATCOPY = 0x00F00021;
	public static final int PATINVERT = 0x005A0049;
	public static final int PATPAINT = 0x00FB0A09;
	public static final int PS_DASH = 0x00000001;
	public static final int PS_DASHDOT = 0x00000003;
	public static final int PS_DASHDOTDOT = 0x00000004;
	public static final int PS_DOT = 0x00000002;
	public static final int PS_INSIDEFRAME = 0x00000006;
	public static final int PS_NULL = 0x00000005;
	public static final int PS_SOLID = 0x00000000;
	public static final int R2_BLACK = 0x00000001;
	public static final int R2_COPYPEN = 0x0000000D;
	public static final int R2_MASKNOTPENNOT = 0x00000003;
	public static final int R2_MASKPEN = 0x00000009;
	public static final int R2_MASKPENNOT = 0x00000005;
	public static final int R2_MERGENOTPEN = 0x0000000C;
	public static final int R2_MERGEPEN = 0x0000000F;
	public static final int R2_MERGEPENNOT = 0x0000000E;
	public static final int R2_NOP = 0x0000000B;
	public static final int R2_NOT = 0x00000006;
	public static final int R2_NOTCOPYPEN = 0x00000004;
	public static final int R2_NOTMASKPEN = 0x00000008;
	public static final int R2_NOTMERGEPEN = 0x00000002;
	public static final int R2_NOTXORPEN = 0x0000000A;
	public static final int R2_WHITE = 0x00000010;
	public static final int R2_XORPEN = 0x00000007;
	public static final int SRCAND = 0x008800C6;
	public static final int SRCCOPY = 0x00CC0020;
	public static final int SRCERASE = 0x00440328;
	public static final int SRCINVERT = 0x00660046;
	public static final int SRCPAINT = 0x00EE0086;
	public static final int STRETCH_ANDSCANS = 1;
	public static final int STRETCH_DELETESCANS = 3;
	public static final int STRETCH_ORSCANS = 2;
	public static final int TA_BASELINE = 0x00000018;
	public static final int TA_BOTTOM = 0x00000008;
	public static final int TA_CENTER = 0x00000006;
	public static final int TA_LEFT = 0x00000000;
	public static final int TA_NOUPDATECP = 0;
	public static final int TA_RIGHT = 0x00000002;
	public static final int TA_TOP = 0x00000000;
	public static final int TA_UPDATECP = 1;
	public static final int TRANSPARENT = 0x01;
	public static final int WHITENESS = 0x00FF0062;
	public static final int WHITEONBLACK = 0x02;
	public static final int WINDING = 2;

	public static final int ETO_CLIPPED = 0x0004;

	public static final int ETO_OPAQUE = 0x0002;
	public static final int FW_BLACK = 900;
	public static final int FW_BOLD = 700;
	public static final int FW_DONTCARE = 100;
	public static final int FW_NORMAL = 400;
	public static final int FW_THIN = 100;

	
	/**
	 * Font charset, precision, quality, family and pitch byte values as they appear in a LOGFONT.
	 */
	public static final byte ANSI_CHARSET = 0;
	public static final byte DEFAULT_CHARSET = 1;
	public static final byte SYMBOL_CHARSET = 2;
	public static final byte SHIFTJIS_CHARSET = -128;
	public static final byte OEM_CHARSET = -1;
	
	
	public static final byte OUT_DEFAULT_PRECIS = 0;
	public static final byte OUT_STRING_PRECIS = 1;
	public static final byte OUT_CHARACTER_PRECIS = 2;
	public static final byte OUT_STROKE_PRECIS = 3;
	public static final byte OUT_TT_PRECIS = 4;
	public static final byte OUT_DEVICE_PRECIS = 5;
	public static final byte OUT_RASTER_PRECIS = 6;

	public static final byte CLIP_DEFAULT_PRECIS = 0;
	public static final byte CLIP_CHARACTER_PRECIS = 1;
	public static final byte CLIP_STROKE_PRECIS = 2;
	public static final byte CLIP_MASK = 0x0F;
	public static final byte CLIP_LH_ANGLES = 0x10;
	public static final byte CLIP_TT_ALWAYS = 0x20;

	public static final byte DEFAULT_QUALITY = 0;
	public static final byte DRAFT_QUALITY = 1;
	public static final byte PROOF_QUALITY = 2;

	/**
	 * Family values sit in the high nibble of the pitch-and-family byte, so FF_SWISS is 0x20.
	 */
	public static final byte FF_DONTCARE         =0x00<<4;
	public static final byte FF_ROMAN            =0x01<<4;
	public static final byte FF_SWISS            =0x02<<4;
	public static final byte FF_MODERN           =0x03<<4;
	public static final byte FF_SCRIPT           =0x04<<4;
	public static final byte FF_DECORATIVE       =0x05<<4;

	public static final byte DEFAULT_PITCH = 0;
	public static final byte FIXED_PITCH = 1;
	public static final byte VARIABLE_PITCH = 2;

	
	
	/**
	 * Record type ids matched by the switch in readMetaRecords.
	 */
	private static final int EMR_HEADER = 1;	
	private static final int EMR_POLYBEZIER = 2;
	private static final int EMR_POLYGON = 3;
	private static final int EMR_POLYLINE = 4;
	private static final int EMR_POLYBEZIERTO = 5;
	private static final int EMR_POLYLINETO = 6;
	private static final int EMR_POLYPOLYLINE = 7;
	private static final int EMR_POLYPOLYGON = 8;
	private static final int EMR_SETWINDOWEXTEX = 9;
	private static final int EMR_SETWINDOWORGEX = 10;
	private static final int EMR_SETVIEWPORTEXTEX = 11;
	private static final int EMR_SETVIEWPORTORGEX = 12;
	private static final int EMR_SETBRUSHORGEX = 13;
	private static final int EMR_EOF = 14;
	private static final int EMR_SETPIXELV = 15;
	private static final int EMR_SETMAPPERFLAGS = 16;
	private static final int EMR_SETMAPMODE = 17;
	private static final int EMR_SETBKMODE = 18;
	private static final int EMR_SETPOLYFILLMODE = 19;
	private static final int EMR_SETROP2 = 20;
	private static final int EMR_SETSTRETCHBLTMODE = 21;
	private static final int EMR_SETTEXTALIGN = 22;
	private static final int EMR_SETCOLORADJUSTMENT = 23;
	private static final int EMR_SETTEXTCOLOR = 24;
	private static final int EMR_SETBKCOLOR = 25;
	private static final int EMR_OFFSETCLIPRGN = 26;
	private static final int EMR_MOVETOEX = 27;
	private static final int EMR_SETMETARGN = 28;
	private static final int EMR_EXCLUDECLIPRECT = 29;
	private static final int EMR_INTERSECTCLIPRECT = 30;
	private static final int EMR_SCALEVIEWPORTEXTEX = 31;
	private static final int EMR_SCALEWINDOWEXTEX = 32;
	private static final int EMR_SAVEDC = 33;
	private static final int EMR_RESTOREDC = 34;
	private static final int EMR_SETWORLDTRANSFORM = 35;
	private static final int EMR_MODIFYWORLDTRANSFORM = 36;
	private static final int EMR_SELECTOBJECT = 37;
	private static final int EMR_CREATEPEN = 38;
	private static final int EMR_CREATEBRUSHINDIRECT = 39;
	private static final int EMR_DELETEOBJECT = 40;
	private static final int EMR_ANGLEARC = 41;
	private static final int EMR_ELLIPSE = 42;
	private static final int EMR_RECTANGLE = 43;
	private static final int EMR_ROUNDRECT = 44;
	private static final int EMR_ARC = 45;
	private static final int EMR_CHORD = 46;
	private static final int EMR_PIE = 47;
	private static final int EMR_SELECTPALETTE = 48;
	private static final int EMR_CREATEPALETTE = 49;
	private static final int EMR_SETPALETTEENTRIES = 50;
	private static final int EMR_RESIZEPALETTE = 51;
	private static final int EMR_REALIZEPALETTE = 52;
	private static final int EMR_EXTFLOODFILL = 53;
	private static final int EMR_LINETO = 54;
	private static final int EMR_ARCTO = 55;
	private static final int EMR_POLYDRAW = 56;
	private static final int EMR_SETARCDIRECTION = 57;
	private static final int EMR_SETMITERLIMIT = 58;
	private static final int EMR_BEGINPATH = 59;
	private static final int EMR_ENDPATH = 60;
	private static final int EMR_CLOSEFIGURE = 61;
	private static final int EMR_FILLPATH = 62;
	private static final int EMR_STROKEANDFILLPATH = 63;
	private static final int EMR_STROKEPATH = 64;
	private static final int EMR_FLATTENPATH = 65;
	private static final int EMR_WIDENPATH = 66;
	private static final int EMR_SELECTCLIPPATH = 67;
	private static final int EMR_ABORTPATH = 68;
	private static final int EMR_GDICOMMENT = 70;
	private static final int EMR_FILLRGN = 71;
	private static final int EMR_FRAMERGN = 72;
	private static final int EMR_INVERTRGN = 73;
	private static final int EMR_PAINTRGN = 74;
	private static final int EMR_EXTSELECTCLIPRGN = 75;
	private static final int EMR_BITBLT = 76;
	private static final int EMR_STRETCHBLT = 77;
	private static final int EMR_MASKBLT = 78;
	private static final int EMR_PLGBLT = 79;
	private static final int EMR_SETDIBITSTODEVICE = 80;
	private static final int EMR_STRETCHDIBITS = 81;
	private static final int EMR_EXTCREATEFONTINDIRECTW = 82;
	private static final int EMR_EXTTEXTOUTA = 83;
	private static final int EMR_EXTTEXTOUTW = 84;
	private static final int EMR_POLYBEZIER16 = 85;
	private static final int EMR_POLYGON16 = 86;
	private static final int EMR_POLYLINE16 = 87;
	private static final int EMR_POLYBEZIERTO16 = 88;
	private static final int EMR_POLYLINETO16 = 89;
	private static final int EMR_POLYPOLYLINE16 = 90;
	private static final int EMR_POLYPOLYGON16 = 91;
	private static final int EMR_POLYDRAW16 = 92;
	private static final int EMR_CREATEMONOBRUSH = 93;
	private static final int EMR_CREATEDIBPATTERNBRUSHPT = 94;
	private static final int EMR_EXTCREATEPEN = 95;
	private static final int EMR_POLYTEXTOUTA = 96;
	private static final int EMR_POLYTEXTOUTW = 97;
	private static final int EMR_SETICMMODE = 98;
	private static final int EMR_CREATECOLORSPACE = 99;
	private static final int EMR_SETCOLORSPACE = 100;
	private static final int EMR_DELETECOLORSPACE = 101;
	private static final int EMR_GLSRECORD = 102;
	private static final int EMR_GLSBOUNDEDRECORD = 103;
	private static final int EMR_PIXELFORMAT = 104;
	private static final int EMR_DRAWESCAPE = 105;
	private static final int EMR_EXTESCAPE = 106;
	private static final int EMR_STARTDOC = 107;
	private static final int EMR_SMALLTEXTOUT = 108;
	private static final int EMR_FORCEUFIMAPPING = 109;
	private static final int EMR_NAMEDESCAPE = 110;
	private static final int EMR_COLORCORRECTPALETTE = 111;
	private static final int EMR_SETICMPROFILEA = 112;
	private static final int EMR_SETICMPROFILEW = 113;
	private static final int EMR_ALPHABLEND = 114;
	private static final int EMR_ALPHADIBBLEND = 115;
	private static final int EMR_TRANSPARENTBLT = 116;
	private static final int EMR_TRANSPARENTDIB = 117;
	private static final int EMR_GRADIENTFILL = 118;
	private static final int EMR_SETLINKEDUFIS = 119;
	private static final int EMR_SETTEXTJUSTIFICATION = 120;
	/**
	 * Identifiers of public GDI comment records; readGDIComment acts only on comments whose first
	 * data word equals the identifier.
	 */
	private static final int GDICOMMENT_IDENTIFIER = 0x43494447;
	private static final int GDICOMMENT_MULTIFORMATS = 0x40000004;
	private static final int GDICOMMENT_WINDOWS_METAFILE = 0x80000001;
	private static final int GDICOMMENT_BEGINGROUP = 0x00000002;
	private static final int GDICOMMENT_ENDGROUP = 0x00000003;

	/**
	 * Opens the file without reading it; readEmf does the parsing. The name must end in "emf" in
	 * any letter case. Insertion point and size limit stay null, so addShapes falls back to the
	 * paste point and a third of the page.
	 */
	public EMFReader(String pFileName) throws IOException{
		super();
		fileName = pFileName;
		if(!fileName.toLowerCase().endsWith("emf")){
			throw new IOException("invalid file");
		}
		FileInputStream fileInput = new FileInputStream(fileName);
		in = new BufferedInputStream(fileInput,40000);
	}
	
	/**
	 * Same as the single-argument constructor, but fixes where the imported group's top-left
	 * corner goes and the largest size it may take.
	 */
	public EMFReader(String pFileName, Point p, Rectangle bounds) throws IOException{
		super();
		fileName = pFileName;
		insertionPoint  = p;
		Imgbounds = bounds;
		if(!fileName.toLowerCase().endsWith("emf")){
			throw new IOException("invalid file");
		}
		FileInputStream fileInput = new FileInputStream(fileName);
		in = new BufferedInputStream(fileInput,40000);
	}
	
	/**
	 * Stores a created pen, brush or font under its handle. An in-range handle overwrites its
	 * slot. Otherwise the first deleted object of the same type from index 1 upward is reused, and
	 * failing that the object is appended. For example, with 3 entries and handle 5, the object
	 * lands in a reusable slot or at index 3, not at 5.
	 */
	private void addNextObject(int type, GDIObject gdi, int pref){
		if(pref >= 0 && pref < gdiObjects.size()){
			gdiObjects.set(pref, gdi);
		}else{
			for(int i =1; i < gdiObjects.size(); i++){
				GDIObject g = gdiObjects.get(i);
				if(g.getType() == type && g.isDeleted()){
					gdiObjects.set(i,gdi);
					return;
				}
			}
			gdiObjects.add(gdi);
		}
	}
	
	/**
	 * Builds one DrawingGroup from the collected shapes, shrinks it to fit Imgbounds keeping its
	 * aspect ratio, moves its top-left corner to the insertion point, adds it to the current page
	 * and asks the renderer to redraw. lastWidth tracks the widest element kept so far and is used
	 * to spot background fills.
	 */
	private void addShapes(){
		int lastWidth = 0;
		DrawDomain domain = DrawDomain.getInstance();
		Enumeration<TuioPageElement> en = shapes.elements();
		DrawingGroup dg = new DrawingGroup();
		dg.isGrouped = true;
		while(en.hasMoreElements()){
			TuioPageElement element = (TuioPageElement)en.nextElement();
			// Empty text runs are dropped, including the ones doText creates for empty strings.
			if(element instanceof TextObject && ((TextObject)element).getString().equals("")){
				continue;
			} else if(element instanceof FillRectangleShape && !(element instanceof ImageObject)
					&& element.getColour().equals(Color.white) 
					&& element.getBounds().width >= lastWidth){
				continue;
			} else if(element.getBounds().width > lastWidth)lastWidth = element.getBounds().width;
			dg.addShape(element);
		}
		Rectangle r = dg.getBounds();
		Rectangle pageBounds = domain.getPageRenderer().getBounds();
		if (Imgbounds == null){
			// Default limit: a rectangle at the origin one third of the page's width and height.
			Imgbounds = new Rectangle((int)pageBounds.getWidth()/3,(int)pageBounds.getHeight()/3);
		}
		// Only shrinks, and keeps the aspect ratio by using the smaller factor. For example, a
		// 600x300 group with a 200x200 limit gives factors 0.333 and 0.667; using 0.333 yields
		// 200x100.
		if(r != null && (r.getWidth() > Imgbounds.getWidth() || r.getHeight() > Imgbounds.getHeight()) ){
			double scalex = Imgbounds.getWidth()/r.getWidth();
			double scaley = Imgbounds.getHeight()/r.getHeight();
			double scaleFactor = scalex < scaley ? scalex : scaley;
			dg.scale(scaleFactor, scaleFactor);
			dg.scale(1.0, 1.0);
		}
		if(insertionPoint == null){
			// Without an explicit insertion point, the group goes to the clipboard paste point, or
			// to (10,10) when none is set.
			insertionPoint = ResourceManager.getInstance().getClipboardController().getPastePoint();
			if(insertionPoint == null)insertionPoint = new Point(10,10);
		} 
		Rectangle newr = dg.getBounds();
		if(newr != null){
			// Translation that brings the scaled group's top-left corner onto the insertion point.
			int newx =insertionPoint.x-newr.x;
			int newy = insertionPoint.y-newr.y;
			dg.move(newx, newy);
			newr.translate(newx, newy);
			// The paste point is reset to the origin after it has been used for this import.
			ResourceManager.getInstance().getClipboardController().setPastePoint(new Point());
		}
		domain.getCurrentPage().addPageElement(dg);
		domain.getPageRenderer().render();
		domain.getPageRenderer().fireUpdateEvent();
	}
	
	/**
	 * Only marks the figure closed; endShape or finishShape acts on the flag when the points are
	 * turned into a shape.
	 */
	private void closeShape(){
		shapeClosed = true;
	}
	
	/**
	 * Builds an outline from the buffered points exactly as they are, without the coordinate
	 * scaling that createPolyline applies.
	 */
	private void createAngleShape(){
		AngleShape as = new AngleShape(selectedPen.getColour(), selectedPen.getSize());
		for(int i = 0; i < shapeNPoints; i++){
			as.addPoint(shapeXPoints[i], shapeYPoints[i]);	
		}
		storeShape(as);
	}
	
	/**
	 * Uses the start and last corners, already in screen units, as the ellipse's bounding box.
	 * Fill versus outline follows isBrush. A filled ellipse uses the brush colour at width 2; an
	 * outline needs a pen whose type is not 0.
	 */
	private void createCircle(){
		CircleShape cs;
		if(isBrush()){
			cs = new FillCircleShape(startX, startY, lastX-startX, lastY-startY, 1, 1, selectedBrush.getColour(),2);
		} else {
			// Type 0 marks the stock null pen or brush, so nothing visible would be drawn.
			if(selectedPen.getType() == 0)return;
			cs = new CircleShape(startX, startY, lastX-startX, lastY-startY, 1 ,1 , selectedPen.getColour(), selectedPen.getSize());
		}
		storeShape(cs);
	}
	
	/**
	 * Fills the first two table slots, so handles from the file start after them. The default pen
	 * has the PS_NULL style, which makes isBrush choose filling. It is marked deleted so
	 * addNextObject can give its slot to a pen whose handle is out of range.
	 */
	private void createDefaultGdiObjects(){
		GDIObject gdib = new GDIObject(Color.white, 0, 0, "", GDIObject.BRUSH);
		selectedBrush = gdib;
		gdiObjects.add(gdib);
		GDIObject gdip = new GDIObject(null, 0, PS_NULL, "", GDIObject.PEN);
		selectedPen = gdip;
		gdip.delete();
		gdiObjects.add(gdip);		
	}
		
	/**
	 * Scales the buffered points to screen units in place and then picks the shape class. Bezier
	 * paths become smooth fills or plain or dashed polylines; other paths become angled fills or
	 * outlines. Because the scaling happens in place, later readers such as readFillPath see
	 * screen coordinates in the buffers.
	 */
	private void createPolyline(){
		PolyLine pl = null;
		for(int i=0; i < shapeNPoints; i++){
			shapeXPoints[i] = scaleXCoordinate(shapeXPoints[i]);
			shapeYPoints[i] = scaleYCoordinate(shapeYPoints[i]);
		}
		if(bezier){
			if(isBrush()){
				pl = new FillSmoothShape(selectedBrush.getColour(),2);
			}else{
				if(selectedPen.getType() == 0){return;}
				if (lineStyle > 0 && lineStyle < 6){
					pl = new DashedLine(selectedPen.getColour(),selectedPen.getSize());
				} else {
					pl = new PolyLine(selectedPen.getColour(),selectedPen.getSize());
				}
			}
		}else{
			if(isBrush()){
				pl = new FillAngleShape(selectedBrush.getColour(),2);
			}else{
				if(selectedPen.getType() == 0){return;}
				pl = new AngleShape(selectedPen.getColour(),selectedPen.getSize());
			}
		}
		for(int i = 0; i < shapeNPoints; i++){
			pl.addPoint(shapeXPoints[i], shapeYPoints[i]);
		}
		storeShape(pl);
	}
	
	/**
	 * A rectangle at most two units tall that directly follows text underlines that text instead
	 * of becoming a shape. For example, startY 50 and lastY 51 give a height of 2. Otherwise a
	 * filled or outlined rectangle is made with inclusive edges, so corners 10 and 19 give a width
	 * of 10.
	 */
	private void createRectangle(){
		if(!shapes.isEmpty() && shapes.lastElement() instanceof TextObject && (lastY+1)-startY <= 2){
			((TextObject)shapes.lastElement()).setUnderLine(true);
			return;
		}
		RectangleShape rs;
		if(isBrush()){
			rs = new FillRectangleShape(startX, startY, lastX+1-startX, lastY+1-startY, 1, 1, selectedBrush.getColour(),2);
		}else{
			if(selectedPen.getType() == 0){return;}
			rs = new RectangleShape(startX, startY, lastX+1-startX, lastY+1-startY, 1, 1, selectedPen.getColour(),selectedPen.getSize());
		}
		storeShape(rs);
	}
	
	/**
	 * Draws from the start to the last point, both already in screen units, with the selected pen;
	 * nothing is drawn for a null pen.
	 */
	private void createStraightLine(){
		if(selectedPen.getType() == 0)return;
		StraightLine sl = new StraightLine(startX, startY, lastX-startX, lastY-startY, 1,1,selectedPen.getColour(),selectedPen.getSize());
		storeShape(sl);
	}
	
	/**
	 * Turns one text run into a TextObject, or merges it into the previous one. The font name must
	 * be an installed family, otherwise the default font is used; a zero size takes the default
	 * size. Runs on the same line within one unit vertically continue the previous run: matching
	 * style, face and colour append the string; otherwise a new object is placed with a separating
	 * space if either side has one. Centre and right alignment then shift the object by half or
	 * all of its measured width.
	 */
	private void doText(int X, int Y, String str){
		if(str.equals("")){
			// Processing goes on after this message; addShapes drops the resulting empty text
			// object.
			System.out.println("empty string, returning");
		}
		prt("doingtext... ");
		GraphicsEnvironment ge =
			    GraphicsEnvironment.getLocalGraphicsEnvironment();
		String [] fontNames = ge.getAvailableFontFamilyNames(Locale.getDefault());
		boolean fontIsValid = false;
		for(int f = 0; f < fontNames.length; f++){
			if(fontNames[f].equals(selectedFont.getName())){fontIsValid = true; break;}
		}
		if(!fontIsValid)selectedFont.setName(ResourceManager.getInstance().getFontManager().getDefaultFontName());
		if(selectedFont.getSize() == 0)selectedFont.setSize(ResourceManager.getInstance().getFontManager().getFontSize());
		// For top-aligned text, the reference point is moved down by the font size so the object
		// sits below it.
		if(align != TA_BOTTOM && align != TA_BASELINE){
			Y += selectedFont.getSize();
		}
		if(txtLoc == null){
			txtLoc  = getOnScreenLocation(X,Y,null);
		}else{
			Point tloc = getOnScreenLocation(X+txtDiff.x,Y+txtDiff.y,null);
			// Same line means within one unit vertically. A horizontal match within one unit
			// counts as an overlay and takes the new location; otherwise only the x position
			// moves.
			if((strY <= (Y+1)) && (strY >= (Y-1))){
				if(strX < (X+2) && strX > (X-2)){
					txtLoc = tloc;
					prt("overlay");
				} else {
					prt("no overlay");
					txtLoc.x = tloc.x;
				}
				if(!shapes.isEmpty() && shapes.lastElement() instanceof TextObject){
					TextObject tob = (TextObject)shapes.lastElement();
					if(tob.getFontStyle() == selectedFont.getStyle()
							&& tob.getFont().getName().equals(selectedFont.getName())
							&& tob.getColour().getRGB() == textColour.getRGB()){
						tob.setString(tob.getString()+str);
						prt("string appended");
						strX = X;
						strY = Y;
						return;
					}
					if(tob.getString().endsWith(" ") || str.startsWith(" ")){
						str = " "+str;
					}
					Rectangle textSize = getTextSize(tob);
					if(align == TA_CENTER){
						X = X-(textSize.width/2);
					}else if(align == TA_RIGHT){
						X = X-textSize.width;
					}
				}
			}else{
				txtLoc = tloc;
			}
		}
		strX = X;
		strY = Y;
		TextObject tobj = null;
		if(textColour == null){
			textColour = Color.black;
		}
		tobj = new TextObject(txtLoc.x, txtLoc.y, selectedFont.getName(),
				selectedFont.getSize(),selectedFont.getStyle(),textColour);
		tobj.setUnderLine(underline);
		tobj.setString(str);
		Rectangle textSize = getTextSize(tobj);
		if(align == TA_CENTER){
			tobj.move(-(textSize.width/2), 0);
		}else if(align == TA_RIGHT){
			tobj.move(-textSize.width, 0);
		}
		storeShape(tobj);
	}
	
	/**
	 * Rounds up to the next multiple of 4, the padding used for bitmap rows. For example, 10 gives
	 * 12 and 12 stays 12.
	 */
	private int dwordboundary(int anum){
		int rem = anum%4;
		if(rem != 0){
			anum = anum-rem+4;
		}
		return anum;
	}
	
	/**
	 * Called on end-path, or when a new path begins while one is open. For an open path, a closed
	 * figure puts the current position into the spare last slot; otherwise the spare slot is
	 * dropped. createPolyline runs whether or not a path was open, on whatever the point buffers
	 * hold.
	 */
	private void endShape(){
		if(drawingShape){
			drawingShape = false;
			if(shapeClosed){
				shapeClosed = false;
				shapeXPoints[shapeNPoints-1] = startX;
				shapeYPoints[shapeNPoints-1] = startY;			
			}else {
				shapeNPoints--;
			}
		}
		createPolyline();
	}
	
	/**
	 * The buffers hold the points plus one spare slot. A closed figure copies the first point into
	 * it, so 3 triangle points become 4 points ending at the start; an open one drops it.
	 */
	private void finishShape(){
		if(shapeClosed){
			shapeXPoints[shapeNPoints-1] = shapeXPoints[0];
			shapeYPoints[shapeNPoints-1] = shapeYPoints[0];
		}else{
			shapeNPoints--;
		}
		createPolyline();
	}
	
	/**
	 * Checks that a count read from the file can be backed by data before arrays are allocated or
	 * loops run. The product is computed in long, so a count near the int limit times 4 cannot
	 * overflow. It must not exceed the current record size, which includes its header and is
	 * therefore an upper bound. It must also not exceed what in.available() reports. Negative
	 * counts and I/O errors fail.
	 */
	private boolean fitsInRecord(long count, int bytesEach){
		if(count < 0 || count*bytesEach > recordSize){
			return false;
		}
		try{
			return count*bytesEach <= in.available();
		}catch(IOException ioe){
			return false;
		}
	}
	
	/**
	 * Returns a rectangle with screenArea's aspect ratio that fits inside printRect. The first
	 * rectangle, with sides area/h and area/w, has that aspect ratio and is then scaled down along
	 * the tighter side. For example, screenArea 200x100 and printRect 400x400 give 1600x800, edges
	 * -1200 and -400, scale 400/1600 and a result of 400x200.
	 */
	public Rectangle getImageRectangleInScreenArea(Rectangle screenArea, Rectangle printRect){
		Rectangle printArea = null;
		int area = printRect.width*printRect.height;		
		printArea = new Rectangle(0,0,area/screenArea.height, area/screenArea.width);
		int xedge = printRect.width-printArea.width;
		int yedge = printRect.height-printArea.height;
		float scale = 1f;
		if(xedge > yedge){
			scale =(float) printRect.height/printArea.height;
		} else {
			scale = (float)printRect.width/printArea.width;
		}
		printArea.setSize((int)(printArea.width*scale), (int)(printArea.height*scale));
		return printArea;
	}
	
	/**
	 * Divides by the page's scaling factor and truncates, turning screen units into page units.
	 * The passed point is filled and returned when given; otherwise a new one is made.
	 */
	private Point getOnScreenLocation(int x, int y, Point dim){
		if(dim == null){
			dim = new Point();
		}
		Point2D.Double p = DrawDomain.getInstance().getCurrentPage().getScalingFactor();
		dim.setLocation((int)(x/p.x),(int)(y/p.y));
		return dim;
	}
	
	/**
	 * Measures a text object by its bounds, which doText uses to shift centred or right-aligned
	 * runs.
	 */
	private Rectangle getTextSize(TextObject tob){
		return tob.getBounds();
	}
	
	/**
	 * The shift is arithmetic, so a value with the top bit set gives a negative result. For
	 * example, 0x80010000 gives -32767.
	 */
	private int highWord(int value){
	return (value & 0xffff0000) >> 16;
	}
	
	/**
	 * Decides whether the next closed shape is filled with the brush (true) or outlined with the
	 * pen (false), and the order of the checks matters. A type-0 brush means outline and a type-0
	 * pen means fill. Then a hollow brush means outline, and a null-style, white or zero-width pen
	 * means fill. A brush without a colour or a deleted brush means outline, while a deleted pen
	 * means fill. Right after the header, the default white brush and PS_NULL pen give fill.
	 */
	private boolean isBrush(){
		if(selectedBrush.getType() == 0){
			return false;
		}
		if(selectedPen.getType() == 0){
			return true;
		}
		if(selectedBrush.getStyle() == BS_HOLLOW || selectedBrush.getStyle() == BS_HOLLOW){
			return false;
		}
		if(selectedPen.getStyle() == PS_NULL){
			return true;
		}
		if(selectedPen.getColour().equals(Color.white)){
			return true;
		}
		if(selectedBrush.getColour() == null){
			return false;
		}
		if(selectedPen.getSize() == 0){
			return true;
		}
		if(selectedBrush.isDeleted()){
			return false;
		}
		if(selectedPen.isDeleted()){
			return true;
		}
		prt("selected pen = "+selectedPen+" selectedBrush = "+selectedBrush);
		return false;
	}
	
	/**
	 * Lower 16 bits as an unsigned value from 0 to 65535.
	 */
	private int lowWord(int value){
		return value & 0x0000ffff;
		}
	
	/**
	 * Writes diagnostics to standard output; used throughout parsing for tracing and read errors.
	 */
	public void prt(String msg){
		System.out.println(msg);
	}
	
	/**
	 * Reads the record with the stretch-blit layout. readMetaRecords rewinds and skips the
	 * declared size afterwards, so reads beyond this record's fields do not shift the next record,
	 * as long as they stay within the record's size.
	 */
	private void readBitBlt(){
		readStretchBlt();
	}
	
	/**
	 * Reads a 40-byte bitmap info header and then the pixel data straight after it, ignoring the
	 * record's offset fields. Only 24-bit and 8-bit images become an ImageObject at (startX,
	 * startY); other depths and non-positive sizes produce nothing. Rows are stored bottom-up and
	 * padded to 4 bytes, so file row j goes to image row height-j-1.
	 */
	private void readBitmap(){
		int biSize = readInteger();
		int biWidth = readInteger();
		int biHeight = readInteger();
		int biPlanes = readWord();
		int biBitCount = readWord();
		int biCompression = readInteger();
		int biSizeImage = readInteger();
		int biXpelsPerMeter = readInteger();
		int biYpelsPerMeter = readInteger();
		int biClrUsed = readInteger();
		int biClrImportant = readInteger();
		if(biWidth <= 0 || biHeight <= 0){
			return;
		}
		BufferedImage buf = null;
		if(biBitCount == 24){
			// Guards the read with the padded row size. For example, width 5 uses 15 bytes padded
			// to 16, and height 2 needs 32 bytes.
			if(!fitsInRecord((((long)biWidth*3+3) & ~3L)*biHeight, 1)){
				return;
			}
			int [] ndata = new int[biHeight*biWidth];
			int rowsize = dwordboundary(biWidth*3);
			byte [] brgb = new byte[rowsize*biHeight];
			try{
				in.read(brgb);
			}catch(IOException ioe){
				prt(ioe.getMessage());
			}
			int nindex = 0;
			for(int j = 0; j < biHeight; j++){
				nindex = rowsize*j;
				for(int i = 0; i < biWidth; i++){
					// Pixel bytes are in blue, green, red order and are repacked as opaque ARGB.
					ndata[biWidth*(biHeight-j-1) + i] = (0xff000000
								| ((( brgb[nindex + 2] & 0xff) << 16)
								| ((( brgb[nindex + 1] & 0xff) << 8)
								| (( brgb[nindex] & 0xff) ))));
					nindex = nindex+3;
				}
			}
			buf = new BufferedImage(biWidth, biHeight,  BufferedImage.TYPE_INT_ARGB);
			buf.setRGB(0,0, biWidth, biHeight,ndata , 0, biWidth);
		}
		else if(biBitCount == 8){
			int nNumColors = 0;
			if (biClrUsed > 0) {
			      nNumColors = biClrUsed;
			    } else {
			      // With no colour count given, an 8-bit image uses the full 256-entry palette.
			      nNumColors = 1 << biBitCount;
			    }
			if (biSizeImage == 0) {
			      int line = (((biWidth * biBitCount) + 31) & ~31) >> 3;
			      biSizeImage = biHeight * line;
			}
			if(!fitsInRecord(nNumColors, 4) || !fitsInRecord((((long)biWidth+3) & ~3L)*biHeight, 1)){
				return;
			}
			// The palette array always has at least 256 entries, so every pixel byte indexes
			// inside it even when the file lists fewer colours.
			int [] npalette = new int[Math.max(nNumColors, 1 << biBitCount)];
			byte [] bpalette = new byte[nNumColors*4];
			try{
				in.read(bpalette);
			}catch(IOException ex){
				prt(ex.getMessage());
			}
			int red;
			int green;
			int blue;		
			int nindex8 = 0;
			for(int n =0; n < nNumColors; n++){
				// Palette entries take 4 bytes each, blue, green, red and a spare byte.
				red = bpalette[nindex8+2] & 0xff;
				green = bpalette[nindex8+1] & 0xff;
				blue = bpalette[nindex8+0] & 0xff;
				npalette[n] = (0xff000000 | (red << 16) | (green << 8) | (blue));
				nindex8 = nindex8+4;
			}
			
			int [] ndata8 = new int[biWidth*biHeight];
			byte brgb8[] = new byte[dwordboundary(biWidth)*biHeight];
			try{
				in.read(brgb8);
			} catch (IOException ioe) {prt(ioe.getMessage());}
			nindex8 = 0;
			for (int j8 = 0; j8 < biHeight; j8++) {
				  nindex8 = dwordboundary(biWidth)  * j8;
				  for (int i8 = 0; i8 < biWidth; i8++) {
				   ndata8[(biWidth * (biHeight - j8 - 1)) + i8] = npalette[brgb8[nindex8] & 0xff];
				    
				    nindex8++;
				  }
			}
			
			buf = new BufferedImage(biWidth, biHeight,  BufferedImage.TYPE_INT_ARGB);
			buf.setRGB(0,0, biWidth, biHeight,ndata8 , 0, biWidth);
		}	
		if(buf != null){
			ImageObject imObj = new ImageObject(buf,startX, startY, 1, 1);
			storeShape(imObj);
		}
	}
	
	/**
	 * Reads a rectangle as left, top, right and bottom and stores its corners in screen units in
	 * startX/startY and lastX/lastY for the shape builders.
	 */
	private void readBounds(){
		int left = readInteger();
		int top = readInteger();
		startX   = scaleXCoordinate(left);
		startY   = scaleYCoordinate(top);
		int right = readInteger();
		int bottom = readInteger();
		lastX   = scaleXCoordinate(right);
		lastY   = scaleYCoordinate(bottom);
	}
	
	/**
	 * Consumes a 16-byte rectangle. The four values go into x, width, height and y in that order,
	 * so width and height hold the second and third values, not sizes. Most callers use this only
	 * to step over the bounds.
	 */
	private Rectangle readBoundsRect(){
		Rectangle rclBounds = new Rectangle();
		rclBounds.x = readInteger();
		rclBounds.width = readInteger();
		rclBounds.height = readInteger();
		rclBounds.y = readInteger();
		return rclBounds;
	}
	
	/**
	 * Returns -1 at the end of the stream and 0 after an I/O error.
	 */
	private int readByte(){
		int val = 0;
		try{val = in.read();}catch(IOException ioe){ioe.printStackTrace();}
	return val;
	}
	/**
	 * A COLORREF is stored with red in the lowest byte, while Color(int) reads the lowest byte as
	 * blue, so red and blue are swapped back. For example, 0x000000FF becomes pure red.
	 */
	private Color readColor(){
		int bgr = readInteger();
		Color c = new Color(bgr);
		return new Color(c.getBlue(),c.getGreen(),c.getRed());
	}
	/**
	 * Reads handle, style, colour and hatch. The hatch is passed in the slot that pens use for
	 * width, and the local brushHatch hides the field of the same name.
	 */
	private void readCreateBrushIndirect(){
		int ihBrush = readInteger();
		int brushStyle = readInteger();
		Color brushColour = readColor();
		int brushHatch = readInteger();
		GDIObject gdi = new GDIObject(brushColour, brushHatch, brushStyle,"", GDIObject.BRUSH);
		addNextObject(GDIObject.BRUSH, gdi,ihBrush);
	}
	
	/**
	 * Reads the handle and a colour word, then reads the bitmap that follows and places it as an
	 * image at the current start point.
	 */
	private void readCreatePatternBrush(){
		int ihBrush = readInteger();
		Color colorUsage = readColor();
		readBitmap();
	}
	
	/**
	 * Reads handle, style, width and colour, skipping the second width word. The lineStyle here is
	 * a local, so the field checked by createPolyline is unchanged.
	 */
	private void readCreatePen(){
		int ihPen = readInteger();
		int lineStyle = readInteger();
		int lineWidth = readInteger();
		readInteger();
		Color lineColour = readColor();
		GDIObject gdi = new GDIObject(lineColour, lineWidth, lineStyle,"", GDIObject.PEN);
		addNextObject(GDIObject.PEN,gdi ,ihPen);
	}
	
	private void readEllipse(){
		readBounds();
		createCircle();
	}
	
	/**
	 * Entry point. Reads records until readMetaRecords reports a stop, closes the stream and, if
	 * anything was collected, places the shapes on the page. A second call finds the stream
	 * closed.
	 */
	public void readEmf(){
		if(readEmfHeader()){
			while(true){
			if(!readMetaRecords())break;
			}
		}
		try{
			in.close();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		if(!shapes.isEmpty()){
			addShapes();
		}
		return;
	}
	
	/**
	 * Marks the start of the file so that, after the fields are read, the stream can rewind and
	 * skip exactly the header's declared size, whatever its length. A signature mismatch is only
	 * logged. The handle count only sizes the table's initial capacity. The default objects are
	 * created here, and setScale runs last because it needs the frame and device sizes.
	 */
	private boolean readEmfHeader(){
		try{
			in.mark(in.available());
		}catch(Exception ex){ex.printStackTrace();}
		
		
		int nType = 0;
		int nSize = 0;
		nType = readInteger();
		nSize = readInteger();
		devUnitBounds = new Rectangle();
		devUnitBounds.x = readInteger();
		devUnitBounds.y = readInteger();
		devUnitBounds.width = readInteger();
		devUnitBounds.height = readInteger();
		
		rclFrame = new Rectangle();
		rclFrame.x = readInteger();
		rclFrame.y = readInteger();
		rclFrame.width = readInteger();
		rclFrame.height = readInteger();
		
		int dSignature = readInteger(); 
		if(dSignature != 1179469088 && dSignature != 541412678){
			prt("signature not matching");
		}
		
		int emfVersion = readInteger();
		int nBytes = readInteger();
		int nRecords = readInteger();
		int nHandles = readWord();
		gdiObjects = new ArrayList<GDIObject>(Math.max(nHandles, 0));
		createDefaultGdiObjects();
		readWord();
		int nDescription = readInteger();
		int offDescription = readInteger();
		int nPalEntries = readInteger();
		
		szlDevice= new Dimension(readInteger(),readInteger());
		szlMillimeters= new Dimension(readInteger(),readInteger());
		int cbPixelFormat = readInteger();
		int offPixelFormat = readInteger();
		int bOpen = readInteger();
		try{
		in.reset();
		in.skip(nSize);
		}catch(Exception e){prt(e.getMessage());}
		setScale();
		return true;
	}
	
	/**
	 * Reads an EMRTEXT block: the reference point (scaled), the character count (set to 0 when it
	 * does not fit), the string offset, options, bounds and the spacing offset. The string offset
	 * counts from the record start, while the mark sits 8 bytes in, after id and size. So an
	 * offset of 76 means skipping 68 bytes after reset.
	 */
	private void readEMRTEXT(){
		int X = readInteger();
		int Y = readInteger();
		X  = scaleXCoordinate(X);
		Y  = scaleYCoordinate(Y);
		int nChars = readInteger();
		if(!fitsInRecord(nChars, 2)){
			nChars = 0;
		}
		int offString = readInteger();
		int fOptions = readInteger();
		Rectangle rc = readBoundsRect();
		int offDx = readInteger();
		try{
			in.reset();
			in.skip(offString-8);
		}catch(IOException ioe){prt(ioe.getMessage());}
		String str = readVariableLengthWCHARString(nChars);
		doText(X, Y, str);
	}
	
	/**
	 * Builds a font from a LOGFONTW. The height becomes pixels as the distance between the scaled
	 * height and scaled 0; with the identity mapping and scale 0.5, -24 gives 12. A negative
	 * height with bottom or baseline alignment switches alignment to top, so doText offsets the
	 * text by its size. Italic is any non-zero byte, bold is any weight above 400, and the face
	 * name is read from up to 32 UTF-16 units.
	 */
	private void readExtCreateFontIndirectW(){
		int ihFont = readInteger();
		int lfHeight = readInteger();
		int logical = Math.abs(scaleYCoordinate(lfHeight)-scaleYCoordinate(0));
		if(lfHeight < 0 && (align == TA_BOTTOM || align == TA_BASELINE)){
			align = TA_TOP;
		}
		int fontSize = logical;
		int lfWedth = readInteger();
		int lfEscapement = readInteger();
		int lfOrientation = readInteger();
		int lfWeight = readInteger();
		
		int lfItalic = readByte();
		int fontStyle = 0;
		if(lfItalic > 0)fontStyle |= Font.ITALIC;
		if(lfWeight > 400)fontStyle |= Font.BOLD;
		int lfUnderline = readByte();
		// Stored in a field, not in the font object, so it applies to every later text run until
		// another font is created.
		underline = lfUnderline > 0;
		int lfStrikeOut = readByte();
		int lfCharSet = readByte();
		int lfOutPrecision = readByte();
		int lfClipPrecision = readByte();
		int lfQuality = readByte();
		int lfPitchAndFamily = readByte();
		String fontName = readVariableLengthWCHARString(32);
		GDIObject gdi = new GDIObject(null, fontSize, fontStyle , fontName,GDIObject.FONT);
		addNextObject(GDIObject.FONT,gdi, ihFont);
	}
	
	/**
	 * Reads an extended pen: handle, bitmap offsets, then style, width, brush style, colour, hatch
	 * and style-entry count. Style entries that fit the record make later bezier outlines dashed
	 * and are kept in dashPattern.
	 */
	private void readExtCreatePen(){
		int ihPen = readInteger();
		int offBmi = readInteger();
		int cbBmi = readInteger();
		int offBits = readInteger();
		int cbBits  = readInteger();
		int penStyle = readInteger();
		int penWidth = readInteger();
		int brushStyle = readInteger();
		Color lineColour = readColor();		
		int brushHatch = readInteger();
		int numEntries = readInteger();
		if(numEntries > 0 && fitsInRecord(numEntries, 4)){
			lineStyle = PS_DASH;
			dashPattern = new float[numEntries];
			for(int i = 0; i < numEntries; i++){
				dashPattern[i] = readInteger();
			}
		}
		GDIObject gdi = new GDIObject(lineColour, penWidth, penStyle,"", GDIObject.PEN);
		addNextObject(GDIObject.PEN,gdi, ihPen);
	}
	
	private void readExtFloodFill(){
		int startX = readInteger();
		int startY = readInteger();
		Color colour = readColor();
		int mode = readInteger();
	}
	
	/**
	 * The region size is checked against the record before the byte array is allocated; the region
	 * bytes are read past without further use.
	 */
	private void readExtSelectClipRgn(){
		int cbRgnData = readInteger();
		int iMode = readInteger();
		if(!fitsInRecord(cbRgnData, 1)){
			return;
		}
		byte [] rgnData = new byte [cbRgnData];
		try{
			in.read(rgnData); 
		}catch(Exception ex){ex.printStackTrace();}
		
	}
	
	/**
	 * Reads the bounds and, if the selected font has no size, uses the scaled third bounds value
	 * as its size. It then reads the graphics mode and the two scale words and hands the EMRTEXT
	 * block to readEMRTEXT.
	 */
	private void readExtTextOutW(){
		Rectangle r = readBoundsRect();
		if(selectedFont.getSize() == 0){
			selectedFont.setSize(scaleYCoordinate(r.height));
		}
		int iGraphicsMode = readInteger();
		double exScale = readInteger();
		double eyScale = readInteger();
		
		readEMRTEXT();
	}
	
	/**
	 * Fills the path built since begin-path using the point buffers as they are. endShape has
	 * already scaled them in place during end-path, so no scaling is applied here. The brush
	 * colour is used, or the pen colour when the brush has none. readBounds overwrites the start
	 * and last corners.
	 */
	private void readFillPath(){
		readBounds();
		PolyLine fillPe = null;
		Color c = selectedBrush.getColour();
		if(c == null)c = selectedPen.getColour();
		if(bezier){
			fillPe = new FillSmoothShape(c, 2,shapeXPoints,
					shapeYPoints, shapeNPoints);
		}else{
			fillPe = new FillAngleShape(c, 2,shapeXPoints,
					shapeYPoints, shapeNPoints);
		}
		storeShape(fillPe);
	}
	
	/**
	 * Acts only on public GDI comments. Begin-group opens a new DrawingGroup, reads its bounds
	 * into the corner fields and skips the description. End-group closes it. Always returns true,
	 * so comments never stop the read.
	 */
	private boolean readGDIComment(){
		boolean continueProcessingFile = true;
		int cbData = readInteger();
		int recordId = readInteger();
		
		if(recordId == GDICOMMENT_IDENTIFIER){
			int commentId = readInteger();
			switch(commentId){
				case GDICOMMENT_BEGINGROUP: {
					drawGroup = new DrawingGroup();
					grouping = true;
					readBounds();

					int nDescription = readInteger();
					try{
						in.skip(nDescription);
					} catch(Exception e){
					}

					break;}
				case GDICOMMENT_ENDGROUP: {
					// Grouping is switched off first, so storeShape puts the finished group into
					// the top-level list rather than into itself.
					grouping = false;
					storeShape(drawGroup);
					break;}
				case GDICOMMENT_WINDOWS_METAFILE: {
					readInteger();
					readInteger();
					readInteger();
					readInteger();
					break;}
			}
		}
		return continueProcessingFile;
	}
	
	/**
	 * Little-endian 32-bit value; bytes 01 00 00 00 give 1. Bytes not filled at the end of the
	 * stream stay 0, so a truncated file yields id 0 and size 0, which stops readMetaRecords.
	 */
	private int readInteger(){
		byte [] value = new byte[4];
		try{
			in.read(value);
		}catch(IOException ioe){ioe.printStackTrace();}
		return ((value[3] & 0xff)<<24|((value[2] & 0xff)<<16) 
		|((value[1] & 0xff)<<8) | (value[0] & 0xff));	
	}
	
	/**
	 * startX and startY hold the raw logical current position from a move-to or the previous
	 * line-to. They are scaled here, the line is drawn, and the raw endpoint becomes the new
	 * current position so the next line-to continues from it.
	 */
	private void readLineTo(){
		int x = readInteger();
		int y = readInteger();
		startX = scaleXCoordinate(startX);
		startY = scaleYCoordinate(startY);
		lastX = scaleXCoordinate(x);
		lastY = scaleYCoordinate(y);
		createStraightLine();
		startX = x;
		startY = y;
	}
	
	/**
	 * Reads one record header, dispatches on the id and then positions the stream at the next
	 * record. End-of-file, a zero size or a second header record stop the loop. recordSize feeds
	 * fitsInRecord. The mark is set right after the 8-byte header; afterwards the stream resets to
	 * it and skips size-8 bytes. For example, a 20-byte record whose reader consumed 4 or 40 bytes
	 * still leaves the stream at byte 20.
	 */
	private boolean readMetaRecords(){
		int id = readInteger();
		int size = readInteger();
		
		if(id == EMR_EOF){
			return false;
		}
		if(size == 0){
			prt("error - size = 0");
			return false;
		}
		recordSize = size;
		try{
			in.mark(size);
		}catch(Exception ex){ex.printStackTrace();}
		
		int val = 0;
		int ihandle = 0;
		
		switch(id){
		case EMR_ABORTPATH:{
			break;}
		case EMR_ALPHABLEND:{
			break;}
		case EMR_ALPHADIBBLEND:{
			break;}
		case EMR_ANGLEARC:{
			break;}
		case EMR_ARC:{
			break;}
		case EMR_ARCTO:{
			break;}
		case EMR_BEGINPATH:{
			startShape();
			break;}
		case EMR_BITBLT:{
			readBitBlt();
			break;}
		case EMR_CHORD:{
			break;}
		case EMR_CLOSEFIGURE:{
			closeShape();
			break;}
		case EMR_COLORCORRECTPALETTE:{
			break;}
		case EMR_CREATEBRUSHINDIRECT:{
			readCreateBrushIndirect();
			break;}
		case EMR_CREATEDIBPATTERNBRUSHPT:{
			break;}
		case EMR_CREATECOLORSPACE:{
			break;}
		case EMR_CREATEMONOBRUSH:{
			break;}
		case EMR_CREATEPALETTE:{
			break;}
		case EMR_CREATEPEN:{
			readCreatePen();
			break;}
		case EMR_DELETECOLORSPACE:{
			break;}
		case EMR_DELETEOBJECT:{
			// A deleted object stays in the table, marked deleted, so addNextObject can reuse its
			// slot for the next object of that type.
			int handle = readInteger();
			if(handle < 0 || handle >= gdiObjects.size()){
				break;
			}
			GDIObject g = gdiObjects.get(handle);
			g.delete();
			break;}
		case EMR_DRAWESCAPE:{
			break;}
		case EMR_ELLIPSE:{
			readEllipse();
			break;}
		case EMR_ENDPATH:{
			endShape();
			break;}
		case EMR_EXCLUDECLIPRECT:{
			break;}
		case EMR_EXTCREATEFONTINDIRECTW:{
			readExtCreateFontIndirectW();
			break;}
		case EMR_EXTCREATEPEN:{
			readExtCreatePen();
			break;}
		case EMR_EXTFLOODFILL:{
			readExtFloodFill();
			break;}
		case EMR_EXTESCAPE:{
			break;}
		case EMR_EXTSELECTCLIPRGN:{
			readExtSelectClipRgn();
			break;}
		case EMR_EXTTEXTOUTA:{
			break;}
		case EMR_EXTTEXTOUTW:{
			readExtTextOutW();
			break;}
		case EMR_FILLPATH:{
			readFillPath();
			break;}
		case EMR_FILLRGN:{
			break;}
		case EMR_FLATTENPATH:{
			break;}
		case EMR_FORCEUFIMAPPING:{
			break;}
		case EMR_FRAMERGN:{
			break;}
		case EMR_GDICOMMENT:{
			if(!readGDIComment()) return false;
			break;}
		case EMR_GLSBOUNDEDRECORD:{
			break;}
		case EMR_GLSRECORD:{
			break;}
		case EMR_HEADER:{
			return false;
			}
		case EMR_INTERSECTCLIPRECT:{
			break;}
		case EMR_INVERTRGN:{
			break;}
		case EMR_LINETO:{
			bezier = false;
			readLineTo();
			break;}
		case EMR_MASKBLT:{
			break;}
		case EMR_MODIFYWORLDTRANSFORM:{
			break;}
		case EMR_MOVETOEX:{
			readMoveToEx();
			break;}
		case EMR_NAMEDESCAPE:{
			break;}
		case EMR_OFFSETCLIPRGN:{
			break;}
		case EMR_PAINTRGN:{
			break;}
		case EMR_PIE:{
			break;}
		case EMR_PIXELFORMAT:{
			break;}
		case EMR_PLGBLT:{
			break;}
		case EMR_POLYBEZIER:{
			bezier = true;
			shapeClosed = false;
			readPolyLine();
			break;}
		case EMR_POLYBEZIER16:{
			bezier = true;
			readPolyLine16();
			break;}
		case EMR_POLYBEZIERTO:{
			bezier = true;
			shapeClosed = false;
			readPolyLineTo();
			break;}
		case EMR_POLYBEZIERTO16:{
			bezier = true;
			readPolyLineTo16();
			break;}
		case EMR_POLYDRAW:{
			break;}
		case EMR_POLYDRAW16:{
			break;}
		case EMR_POLYGON:{
			shapeClosed = true;
			bezier = false;
			readPolyLine();
			break;}
		case EMR_POLYGON16:{
			bezier = false;
			shapeClosed = true;
			readPolyLine16();
			break;}
		case EMR_POLYLINE:{
			bezier = false;
			shapeClosed = false;
			readPolyLine();
			break;}
		case EMR_POLYLINE16:{
			bezier = false;
			readPolyLine16();
			break;}
		case EMR_POLYLINETO:{
			bezier = false;
			shapeClosed = false;
			readPolyLineTo();
			break;}
		case EMR_POLYLINETO16:{
			bezier = false;
			readPolyLineTo16();
			break;}
		case EMR_POLYPOLYGON:{
			bezier = false;
			shapeClosed = true;
			readPolyPolygon();
			break;}
		case EMR_POLYPOLYGON16:{
			bezier = false;
			shapeClosed = true;
			readPolyPolygon16();
			break;}
		case EMR_POLYPOLYLINE:{
			bezier = false;
			shapeClosed = false;
			readPolyPolygon();
			break;}
		case EMR_POLYPOLYLINE16:{
			bezier = false;
			readPolyPolygon16();
			break;}
		case EMR_POLYTEXTOUTA:{
			break;}
		case EMR_POLYTEXTOUTW:{
			readPolyTextOutW();
			break;}
		case EMR_RECTANGLE:{
			readRectangle();
			break;}
		case EMR_REALIZEPALETTE:{
			break;}
		case EMR_RESIZEPALETTE:{
			break;}
		case EMR_RESTOREDC:{
			restoreDC();
			break;}
		case EMR_ROUNDRECT:{
			break;}
		case EMR_SAVEDC:{
			saveDC();
			break;}
		case EMR_SCALEVIEWPORTEXTEX:{
			break;}
		case EMR_SCALEWINDOWEXTEX:{
			readScaleWindowExtEx();
			break;}
		case EMR_SELECTCLIPPATH:{
			break;}
		case EMR_SELECTOBJECT:{
			
			ihandle = readInteger();
			if(ihandle >= 0 && ihandle < gdiObjects.size()){
				// An in-range handle selects a pen, brush or font by the stored type; other types
				// leave the selection unchanged.
				GDIObject gdi = gdiObjects.get(ihandle);
				if(gdi.type == GDIObject.BRUSH){
					selectedBrush =gdi;
				}else if(gdi.type == GDIObject.FONT){
					selectedFont = gdi;
				}else if(gdi.type == GDIObject.PEN){
					selectedPen = gdi;
				}
			} else {
				// handles outside the object table are taken as stock objects, whose high bit is set
				switch(ihandle & 0x7fffffff){
				// Masking removes the high bit, so 0x80000007 selects index 7, the black pen.
				// Indices 0 to 4 are brushes from white to black, 5 and 8 are null brush and pen
				// with type 0, and 6 and 7 are white and black pens; other stock indices change
				// nothing.
				case 0:{
					GDIObject gdib = new GDIObject(Color.white, 0, 0, "", GDIObject.BRUSH);
					selectedBrush = gdib;
					break;}
				case 1:{
					GDIObject gdib = new GDIObject(Color.lightGray, 0, 0, "", GDIObject.BRUSH);
					selectedBrush = gdib;
					break;}
				case 2:{
					GDIObject gdib = new GDIObject(Color.gray, 0, 0, "", GDIObject.BRUSH);
					selectedBrush = gdib;
					break;}
				case 3:{
					GDIObject gdib = new GDIObject(Color.darkGray, 0, 0, "", GDIObject.BRUSH);
					selectedBrush = gdib;
					break;}
				case 4:{
					GDIObject gdib = new GDIObject(Color.black, 0, 0, "", GDIObject.BRUSH);
					selectedBrush = gdib;
					break;}
				case 5:{
					GDIObject gdib = new GDIObject(null, 0, 0, "", 0);
					selectedBrush = gdib;
					break;}
				case 6:{
					GDIObject gdip = new GDIObject(Color.white,0,0,"",GDIObject.PEN);
					selectedPen = gdip;
					break;}
				case 7:{
					GDIObject gdip = new GDIObject(Color.black,0,0,"",GDIObject.PEN);
					selectedPen = gdip;
					break;}
				case 8:{
					GDIObject gdip = new GDIObject(null, 0, 0,"", 0);
					selectedPen = gdip;
					break;}
				}
			}
			break;}
		case EMR_SELECTPALETTE:{
			break;}
		case EMR_SETARCDIRECTION:{
			break;}
		case EMR_SETBKCOLOR:{
			readSetBKColor();
			break;}
		case EMR_SETBKMODE:{
			readSetBKmode();
			break;}
		case EMR_SETBRUSHORGEX:{
			break;}
		case EMR_SETCOLORADJUSTMENT:{
			break;}
		case EMR_SETCOLORSPACE:{
			break;}
		case EMR_SETDIBITSTODEVICE:{
			break;}
		case EMR_SETICMMODE:{
			break;}
		case EMR_SETICMPROFILEA:{
			break;}
		case EMR_SETICMPROFILEW:{
			break;}
		case EMR_SETLINKEDUFIS:{
			break;}
		case EMR_SETMAPMODE:{
			readSetMapMode();
			break;}
		case EMR_SETMAPPERFLAGS:{
			break;}
		case EMR_SETMETARGN:{
			break;}
		case EMR_SETMITERLIMIT:{
			break;}
		case EMR_SETPALETTEENTRIES:{
			break;}
		case EMR_SETPIXELV:{
			readSetPixel();
			break;}
		case EMR_SETPOLYFILLMODE:{	
			readSetPolyFillMode();
			break;}
		case EMR_SETROP2:{
			readSetROP2();
			break;}
		case EMR_SETSTRETCHBLTMODE:{
			readSetStretchBltMode();
			break;}
		case EMR_SETTEXTALIGN:{
			readTextAlign();
			break;}
		case EMR_SETTEXTCOLOR:{
			readSetTextColour();
			break;}
		case EMR_SETTEXTJUSTIFICATION:{
			break;}
		case EMR_SETVIEWPORTEXTEX:{
			readSetViewportExtEx();
			break;}
		case EMR_SETVIEWPORTORGEX:{
			readSetViewportOrgEx();
			break;}
		case EMR_SETWINDOWEXTEX:{
			readSetWindowExtEx();
			break;}
		case EMR_SETWINDOWORGEX:{
			readSetWindowOrgEx();
			break;}
		case EMR_SETWORLDTRANSFORM:{
			break;}
		case EMR_SMALLTEXTOUT:{
			break;}
		case EMR_STARTDOC:{
			break;}
		case EMR_STRETCHBLT:{
			readStretchBlt();
			break;}
		case EMR_STRETCHDIBITS:{
			readStretchDiBits();
			break;}
		case EMR_STROKEANDFILLPATH:{
			readFillPath();
			break;}
		case EMR_STROKEPATH:{
			break;}
		case EMR_TRANSPARENTBLT:{
			break;}
		case EMR_TRANSPARENTDIB:{
			break;}
		case EMR_WIDENPATH:{
			break;}
			
		}
		try{
		in.reset();
		long remaining = size-8;
		// skip may move fewer bytes than asked. When it moves none, one byte is read instead, so
		// the loop ends at the end of the stream rather than spinning.
		while(remaining > 0){
			val = (int)in.skip(remaining);
			if(val <= 0){
				if(in.read() < 0)break;
				val = 1;
			}
			remaining -= val;
		}
		} catch(Exception e){e.printStackTrace();}
		return true;
	}
	
	/**
	 * Stores the raw logical position without scaling; readLineTo and readPolyForLineTo scale or
	 * buffer it later.
	 */
	private void readMoveToEx(){
		startX = readInteger();
		startY = readInteger();
	}
	
	
	/**
	 * Skips the bounds and reads the point count, which becomes 0 when it does not fit the record.
	 * The buffers get one extra slot that finishShape later fills with the first point or drops.
	 */
	private void readPolyForline(){
		Rectangle rclBounds = readBoundsRect();
		int nPoints = readInteger();
		if(!fitsInRecord(nPoints, 4)){
			nPoints = 0;
		}
		shapeNPoints = nPoints+1;
		shapeXPoints = new int[shapeNPoints];
		shapeYPoints = new int[shapeNPoints];
	
	}
	
	/**
	 * Starts a path segment from the current position: slot 0 holds it, the record's points follow
	 * and one spare slot ends the buffer. For example, 3 points need 5 slots. drawingShape stays
	 * set so endShape completes the shape.
	 */
	private void readPolyForLineTo(){
		drawingShape = true;
		Rectangle rclBounds = readBoundsRect();
		int nPoints = readInteger();
		if(!fitsInRecord(nPoints, 4)){
			nPoints = 0;
		}
		shapeNPoints = nPoints+2;
		shapeXPoints = new int[shapeNPoints];
		shapeYPoints = new int[shapeNPoints];
		shapeXPoints[0] = startX;
		shapeYPoints[0] = startY;
	}
	
	/**
	 * Reads 32-bit point pairs into all but the spare slot and builds the shape at once.
	 * shapeClosed is then cleared so it does not carry over to the next record.
	 */
	private void readPolyLine(){
		readPolyForline();
		for(int i = 0; i < shapeNPoints-1; i++){
			shapeXPoints[i]= readInteger();
			shapeYPoints[i]= readInteger();
		}
		finishShape();
		shapeClosed = false;
	}
	
	/**
	 * The 16-bit form: the cast to short sign-extends, so 0xFFFF becomes -1.
	 */
	private void readPolyLine16(){
		readPolyForline();
		for(int i = 0; i < shapeNPoints-1; i++){
			shapeXPoints[i]= (short)readWord();
			shapeYPoints[i]= (short)readWord();
		}
		finishShape();
		shapeClosed = false;
	}
	
	/**
	 * Only fills the buffers; the shape is made by endShape on the next end-path or begin-path
	 * record. The current position is not advanced.
	 */
	private void readPolyLineTo(){
		readPolyForLineTo();
		for(int i = 0; i < shapeNPoints-2; i++){
			shapeXPoints[i+1]= readInteger();
			shapeYPoints[i+1]= readInteger();
		}
	}
	
	private void readPolyLineTo16(){
		readPolyForLineTo();
		for(int i = 0; i < shapeNPoints-2; i++){
			shapeXPoints[i+1]= (short)readWord();
			shapeYPoints[i+1]= (short)readWord();
		}
	}
	
	/**
	 * Reads the polygon count (0 when it does not fit), skips the total point count and reads each
	 * polygon's count, setting any that does not fit to 0. Each polygon is then read as 16-bit
	 * pairs and finished as its own shape with the current closed flag.
	 */
	private void readPolyPolygon16(){
		Rectangle rclBounds = readBoundsRect();
		int nPolys = readInteger();
		if(!fitsInRecord(nPolys, 4)){
			nPolys = 0;
		}
		int [] numPoints = new int[nPolys];
		int nPoints = readInteger(); 
		for(int i = 0; i < nPolys; i++){
			numPoints[i] = readInteger();
			if(!fitsInRecord(numPoints[i], 2)){
				numPoints[i] = 0;
			}
		}
		for(int i = 0; i < nPolys; i++){
			shapeNPoints = numPoints[i]+1;
			shapeXPoints = new int[shapeNPoints];
			shapeYPoints = new int[shapeNPoints];
			for(int j = 0; j <shapeNPoints-1; j++){
				shapeXPoints[j]= (short)readWord();
				shapeYPoints[j]= (short)readWord();
			}
			finishShape();
		}
		shapeClosed = false;
		
	}
	
	/**
	 * The 32-bit form of readPolyPolygon16: same count checks, each polygon becomes its own shape,
	 * and shapeClosed is cleared at the end.
	 */
	private void readPolyPolygon(){
		Rectangle rclBounds = readBoundsRect();
		int nPolys = readInteger();
		if(!fitsInRecord(nPolys, 4)){
			nPolys = 0;
		}
		int [] numPoints = new int[nPolys];
		int nPoints = readInteger(); 
		for(int i = 0; i < nPolys; i++){
			numPoints[i] = readInteger();
			if(!fitsInRecord(numPoints[i], 4)){
				numPoints[i] = 0;
			}
		}
		for(int i = 0; i < nPolys; i++){
			shapeNPoints = numPoints[i]+1;
			shapeXPoints = new int[shapeNPoints];
			shapeYPoints = new int[shapeNPoints];
			for(int j = 0; j <shapeNPoints-1; j++){
				shapeXPoints[j]= readInteger();
				shapeYPoints[j]= readInteger();
			}
			finishShape();
		}
		shapeClosed = false;
	}
	
	/**
	 * Reads bounds, graphics mode, scales and string count, which becomes 0 unless the record
	 * could hold that many 40-byte blocks. Block i starts 32 bytes after the mark plus 40 per
	 * block, because the bounds and the four fields before it take 32 bytes. readEMRTEXT rewinds
	 * again to reach each string.
	 */
	private void readPolyTextOutW(){
		readBounds();
		int iGraphicsMode = readInteger();
		int exScale = readInteger();
		int eyScale = readInteger();
		int cStrings = readInteger();
		if(!fitsInRecord(cStrings, 40)){
			cStrings = 0;
		}
		for(int i = 0; i < cStrings; i++){
			try{
				in.reset();
				in.skip(32+40*i);
			}catch(IOException ioe){prt(ioe.getMessage());}
			readEMRTEXT();
		}
	}
	
	private void readRectangle(){
		readBounds();
		createRectangle();
	}
	
	/**
	 * Integer scaling of the window extent: 1000 with ratio 1/2 becomes 500, and fractions are
	 * truncated.
	 */
	private void readScaleWindowExtEx(){
		int xnum = readInteger();
		int xdenom = readInteger();
		int ynum = readInteger();
		int ydenom = readInteger();
		windowExtentWidth = windowExtentWidth * xnum / xdenom;
		windowExtentHeight = windowExtentHeight * ynum / ydenom;
	}
	
	private void readSetBKColor(){
		bkcolor = readColor();
	}
	
	private void readSetBKmode(){
		bkMode  = readInteger();
	}
	
	private void readSetMapMode(){
		mapMode  = readInteger();
		if(mapMode == MM_TEXT){

		} else if(mapMode == MM_ANISOTROPIC){
		}else{
		}

	}
	
	/**
	 * Adds the scaled pixel as one more point of the last polyline, if the last shape is one. The
	 * pixel colour is not applied.
	 */
	private void readSetPixel(){
		int x = readInteger();
		int y = readInteger();
		Color c = readColor();
		x  = scaleXCoordinate(x);
		y  = scaleYCoordinate(y);
		if(!shapes.isEmpty() && shapes.lastElement() instanceof PolyLine){
			PolyLine pl = (PolyLine)shapes.lastElement();
			pl.addPoint(x, y);
		}
	}
	
	private void readSetPolyFillMode(){
		pollyfillMode = readInteger();
	}

	/**
	 * Black and white raster modes recolour the selected pen object itself. When it was selected
	 * from the table, this is the object stored there, so later selections of that handle see the
	 * new colour.
	 */
	private void readSetROP2(){
		ROP2mode = readInteger();
		switch (ROP2mode){
		case R2_BLACK: {
			selectedPen.setColour(Color.black);
			break;}
		case R2_WHITE: {
			selectedPen.setColour(Color.white);
			break;}
		}
	}
	
	private void readSetStretchBltMode(){
		stretchBltMode = readInteger();
	}
	
	private void readSetTextColour(){
		textColour = readColor();
	}
	
	private void readSetViewportExtEx(){
		viewportExtX = readInteger();
		viewportExtY = readInteger();
	}
	
	private void readSetViewportOrgEx(){
		viewportOrgX = readInteger();
		viewportOrgY = readInteger();
	}
	
	private void readSetWindowExtEx(){
		windowExtentWidth = readInteger();
		windowExtentHeight = readInteger();
	}
	
	private void readSetWindowOrgEx(){
		windowOriginX = readInteger();
		windowOriginY = readInteger();
	}
	
	/**
	 * Reads the blit bounds, then replaces them with the destination's top-left and bottom-right
	 * corners in screen units. The 24-byte world transform is skipped before the source fields are
	 * read. A blit without bitmap bits is a pattern fill, so it is drawn as a rectangle in the
	 * selected brush; bitmaps with bits produce no shape here.
	 */
	private void readStretchBlt(){
		startX = readInteger();
		startY = readInteger();
		lastX = readInteger();
		lastY = readInteger();
		int xDest = readInteger();
		startX =  scaleXCoordinate(xDest);
		int yDest = readInteger();
		startY =  scaleYCoordinate(yDest);
		int cxDest = readInteger();
		int cyDest = readInteger();
		lastX =  scaleXCoordinate(cxDest+xDest);
		lastY =  scaleYCoordinate(cyDest+yDest);
		int dwRop = readInteger();
		int xSrc = readInteger();
		int ySrc = readInteger();
		
		try{
		in.skip(24);
		} catch(Exception ex){prt(ex.getMessage());}
		
		Color crBkColorSrc = readColor();
		int iUsageSrc = readInteger();
		int offBmiSrc = readInteger();
		int cbBmiSrc = readInteger();
		int offBitsSrc = readInteger();
		int cbBitsSrc = readInteger();
		int cxSrc = readInteger();
		int cySrc = readInteger();
		
		if(cbBitsSrc == 0){
			createRectangle();
		}
		
	}
	
	/**
	 * Reads the fixed fields, placing the image at the scaled destination point. The bitmap header
	 * is read straight after them, 80 bytes into the record. The image keeps its own pixel size.
	 */
	private void readStretchDiBits(){
		Rectangle rclBounds = new Rectangle();
		rclBounds.x = readInteger();
		rclBounds.y = readInteger();
		rclBounds.width = readInteger();
		rclBounds.height = readInteger();
		startX = scaleXCoordinate(readInteger());
		startY = scaleYCoordinate(readInteger());
		int xSrc = readInteger();
		int ySrc = readInteger();
		int cxSrc = readInteger();
		int cySrc = readInteger();
		int offBmiSrc = readInteger();
		int cbBmiSrc = readInteger();
		int offBitsSrc = readInteger();
		int cbBitsSrc = readInteger();
		int iUsageSrc = readInteger();
		int dwRop = readInteger();
		int cxDest = readInteger();
		int cyDest = readInteger();
		readBitmap();
	}
	
	private void readTextAlign(){
		align = readInteger();
		if(align == (TA_BASELINE)){
		}else if(align == (TA_BOTTOM)){
		}else if(align == (TA_CENTER)){
		}else if(align == (TA_LEFT)){
		}else if(align == (TA_NOUPDATECP)){
		}else if(align == (TA_RIGHT)){
		}else if(align == (TA_TOP)){
		}else if(align == (TA_UPDATECP)){
		}
	}
	
	/**
	 * Reads up to maxlen UTF-16 units and stops at the first NUL after the first unit. For
	 * example, 41 00 42 00 00 00 gives "AB". The wrapping reader is only asked for its encoding
	 * name for the log; characters come from casting each unit.
	 */
	private String readVariableLengthWCHARString(int maxlen){
		char [] data = new char[maxlen];
		int i = 0;
		for(i = 0; i < maxlen ; i++){
			try{
			data[i] = (char)readWordValue();
			} catch(Exception ex){ex.printStackTrace();}
			if(i > 0){
				if(data[i] == (char)0)break;
			}
		}
		InputStreamReader input = new InputStreamReader(in);
		String encoding = input.getEncoding();
		System.out.print("encoding = "+encoding);
		String faceName = new String(data,0,i);
		System.out.println(" faceName = ["+faceName+"]");
		return faceName;
	}
	
	/**
	 * Little-endian unsigned 16-bit value; FF FF gives 65535, and callers cast to short when they
	 * need a signed value.
	 */
	private int readWord(){
		int value = 0;
		byte [] word = new byte[2];
		try{
		in.read(word);	
		}catch(IOException e){
			System.out.println(e);
			return value;
		}
		value = ((word[1] &0xff) << 8) | (word[0] & 0xff);
		return value;
	}
	
	/**
	 * Little-endian unsigned 16-bit value. The zero-high-byte branch gives the same result as the
	 * general case.
	 */
	private int readWordValue(){
		int value = 0;
		byte [] word = new byte[2];
		try{
		in.read(word);	
		}catch(IOException e){
			System.out.println(e);
			return value;
		}
		
		if(word[1] == 0){
			value = word[0] & 0xff;
			return value;
		}
		int first =(int) word[0];
		int second = (int)word[1];
		value = (second &0xff) << 8 | (first & 0xff);
		return value;
	}
	
	/**
	 * Pops one saved state and restores the selected objects and the window and viewport mapping.
	 * The record's own argument is not read, and an empty stack changes nothing.
	 */
	private void restoreDC(){
		if(!dcStack.empty()){
			DrawingState ds = dcStack.pop();
			selectedFont = ds.getFont();
			selectedBrush = ds.getBrush();
			selectedPen = ds.getPen();
			windowOriginY = ds.getWindowOriginY();
			windowOriginX = ds.getWindowOriginX();
			windowExtentWidth = ds.getWindowExtentWidth();
			windowExtentHeight = ds.getWindowExtentHeight();
			viewportOrgX = ds.getViewportOrgX();
			viewportOrgY = ds.getViewportOrgY();
			viewportExtX = ds.getViewportExtX();
			viewportExtY = ds.getViewportExtY();
		}
	}

	/**
	 * Pushes the selected objects, each wrapped in a new GDIObject built from it, and the current
	 * window and viewport origin and extents.
	 */
	private void saveDC(){
		DrawingState drawState = new DrawingState(new GDIObject(selectedPen),
				new GDIObject(selectedBrush), new GDIObject(selectedFont),
				new Point(windowOriginX,windowOriginY),
				new Point(windowExtentWidth,windowExtentHeight),
				new Point(viewportOrgX,viewportOrgY),
				new Point(viewportExtX,viewportExtY));
		dcStack.push(drawState);
	}
	
	/**
	 * Maps a logical x through the window-to-viewport transform and then the screen scale. For
	 * example, x 150, window origin 50, equal extents of 1000 and scale 0.5 give 50. The viewport
	 * extent is filled in from the window extent on first use, and the mapped value is computed in
	 * int arithmetic.
	 */
	private int scaleXCoordinate(int x){
		if(viewportExtX == 0) viewportExtX = windowExtentWidth;
		double xvp =  (( (x - windowOriginX) * viewportExtX) / windowExtentWidth) + viewportOrgX;
		double xj = xvp*scale.x;
		return (int)xj;
	}
	
	/**
	 * The same mapping for y, computed in double arithmetic before truncation to int.
	 */
	private int scaleYCoordinate(int y){
		if(viewportExtY == 0) viewportExtY = windowExtentHeight;
		double yvp =  ((((double)y - windowOriginY) * viewportExtY) / windowExtentHeight) + viewportOrgY;
		double yj = yvp*scale.y;
		return (int)yj;
	}
	
	/**
	 * Converts the frame's left and right edges (held in x and width) from hundredths of a
	 * millimetre to device pixels through the device's size in millimetres and pixels. The picture
	 * is then fitted to the display keeping its aspect ratio. For example, an 800x400 picture on a
	 * 1600x1200 display fits to 1600x800, giving a scale of 2.0 on both axes.
	 */
	private void setScale(){
		double sx0 =  (rclFrame.x/100.0)/szlMillimeters.width*szlDevice.width;
		double sy0 =  (rclFrame.y/100.0)/szlMillimeters.height*szlDevice.height;
		double sx1 =  (rclFrame.getWidth()/100.0)/szlMillimeters.width*szlDevice.width;
		double sy1 =  (rclFrame.getHeight()/100.0)/szlMillimeters.height*szlDevice.height;
		Rectangle r = getImageRectangleInScreenArea(new Rectangle(0,0,
				(int)(sx1-sx0),(int)(sy1-sy0)), new Rectangle(0,0,display.width, display.height));
		scale.x = r.width/(sx1-sx0);
		scale.y = r.height/(sy1-sy0);
	}
	
	/**
	 * A begin-path while another path is open first completes the open one.
	 */
	private void startShape(){
		if(drawingShape){
			endShape();
		}
		drawingShape = true;
	}
	
	/**
	 * Sends each shape to the open group while a group comment is active, otherwise to the
	 * top-level list.
	 */
	private void storeShape(TuioPageElement pe){
		if(!grouping){
			shapes.add(pe);
		}else{
			drawGroup.addShape(pe);
		}
	}
}
