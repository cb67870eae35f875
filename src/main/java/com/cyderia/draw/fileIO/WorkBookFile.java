/*
 * Reads and writes a workbook's pages as a binary stream. The stream starts with a plain header: a
 * version double, one boolean and a page count. The rest is gzip-compressed page data. load reads
 * the header, turns the version into feature flags via doVersionInfo, then readPages calls
 * readPage once per page; readPage sends each element to a per-kind reader by its integer type
 * code and builds a thumbnail before adding the page to the workbook. The write methods emit
 * matching per-element layouts, and getShapeType and getLineType choose type codes that depend on
 * version. Other helpers gather movie and linked files into a directory, zip it to a .tmb file, or
 * unzip such a file into a temporary folder; the readers then use the directoryName those helpers
 * set to rebase local link paths.
 */
package com.cyderia.draw.fileIO;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PageRenderer;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.WorkBook;
import com.cyderia.draw.downloads.DirectoryTool;
import com.cyderia.draw.downloads.ZipFolder;
import com.cyderia.draw.drawshape.AngleShape;
import com.cyderia.draw.drawshape.ArrowLine;
import com.cyderia.draw.drawshape.CalligraphyLine;
import com.cyderia.draw.drawshape.CircleShape;
import com.cyderia.draw.drawshape.DashedLine;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.FillAngleShape;
import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillPerfectCircleShape;
import com.cyderia.draw.drawshape.FillRectangleShape;
import com.cyderia.draw.drawshape.FillRoundedRectangleShape;
import com.cyderia.draw.drawshape.FillSmoothShape;
import com.cyderia.draw.drawshape.FillTriangleShape;
import com.cyderia.draw.drawshape.FreeFormShape;
import com.cyderia.draw.drawshape.GraphShape;
import com.cyderia.draw.drawshape.HighlightLine;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.drawshape.PerfectCircleShape;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.RoundedRectangleShape;
import com.cyderia.draw.drawshape.SVGFillAngleShape;
import com.cyderia.draw.drawshape.SVGFillShape;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.ShapePageElement;
import com.cyderia.draw.drawshape.ShapedLine;
import com.cyderia.draw.drawshape.StraightLine;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TriangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.drawshape.VariableArrowShape;
import com.cyderia.draw.drawshape.VariableColourLine;
import com.cyderia.draw.drawshape.VariableWidthColourLine;
import com.cyderia.draw.drawshape.VariableWidthLine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.batik.bridge.SVGPatternElementBridge;
import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.PatternPaint;
import org.apache.batik.gvt.ShapeNode;

/**
 * Encapsulates the reading and writing of workBooks..
 */
public class WorkBookFile
{
  /**
   * Set from the header only for versions below WIZTEACH_VERSION; load always decompresses the
   * page data with gzip, whatever this holds.
   */
  protected boolean compressed = true;

  /**
   * Captured from the shared DrawDomain once, when the object is created.
   */
  protected String pageSize = DrawDomain.getInstance().getPageSize();

  /**
   * Set by doVersionInfo when version is at least EMBED_CONTROL_VERSION; element readers then
   * expect hide-on-click, hidden, goto-page and link fields after each element.
   */
  protected boolean embeddedControls = false;

  /**
   * True from TRANSPARENCY_VERSION on; below WIZTEACH_VERSION the readers then read alpha as an
   * int, and from WIZTEACH_VERSION on as a float.
   */
  protected boolean transparency = false;

  /**
   * True from FILLED_VERSION on; readers then expect a filled boolean, followed by a fill colour
   * int only when that boolean is true.
   */
  protected boolean filled = false;

  /**
   * Set by doVersionInfo from BACKGROUNDCOLOUR_VERSION; readPage tests version directly rather
   * than this flag when it reads the page colour.
   */
  protected boolean hasBGColour = false;

  protected boolean isPerfectCircle = false;

  /**
   * Holds the last semicircle flag read by readCircleShape; being a field rather than a local, it
   * keeps that value between calls.
   */
  protected boolean isSemicircle = false;

  /**
   * Path that load opens; canCreateDirectory and isZippedFile rewrite it so it points inside a
   * directory of the same base name.
   */
  protected String filename;

  /**
   * Taken from the workbook on construction for writing, then overwritten by readFileHeader so
   * readPages knows how many page records follow.
   */
  protected int numberOfPages;

  /**
   * True from POLYGON_SHAPE_VERSION on; records then carry the semicircle flag, creative pen data
   * and the trailing lock and clone booleans.
   */
  protected boolean hasPolygonShapes = false;

  /**
   * True from ROUNDED_RECT_VERSION on; rectangle records in the eight-int layout then carry a
   * rounded-corner boolean.
   */
  protected boolean hasRoundedRect = false;

  /**
   * True from FAST_WORKBOOK_VERSION on; elements then carry a six-double affine matrix, and
   * readShapePageElement uses the eight-int corner layout instead of x, y, width and height.
   */
  protected boolean transforms = false;

  /**
   * Format number of the file being read (set by readFileHeader) or of the output being written
   * (constructor default or setWorkbookVersion); every layout decision compares it with the
   * thresholds below.
   */
  protected double version;

  protected WorkBook workBook;

  /**
   * Version the constructor assigns, so writing without setWorkbookVersion skips every field gated
   * on a higher threshold.
   */
  protected double WORKBOOK_VERSION = 2.0;

  /**
   * The constants from here on act as thresholds: a file whose version is at least the value
   * carries the fields it gates. For example, a 9.0 file has lock and clone flags but no
   * rounded-rectangle flag, which needs 10.0.
   */
  protected double FAST_WORKBOOK_VERSION = 4.0;

  protected double FIRST_FAST_VERSION = 3.0;

  protected double EMBED_CONTROL_VERSION = 5.0;

  protected double TRANSPARENCY_VERSION = 6.0;
  
  protected double FILLED_VERSION   = 7.0;

  protected double BACKGROUNDCOLOUR_VERSION = 8.0;

  protected double POLYGON_SHAPE_VERSION = 9.0;

  protected double ROUNDED_RECT_VERSION = 10.0;
  
  /**
   * From this version on alpha and angles are stored as floats, and the header boolean means
   * hasWizTeach instead of compressed.
   */
  protected double WIZTEACH_VERSION = 11.0;

  protected double SQUARE_VERSION = 12.0;

  protected double WORD_SELECT_VERSION = 13.0;
  
  protected double ZIP_FORMAT_VERSION = 14.0;

  protected double PERFECT_CIRCLE_VERSION = 15.0;
  
  protected double RTF_TEXT_VERSION = 16.0;
  
  protected double INTERIM_VERSION = 17.0;
  
  protected double PAGE_SIZE_VERSION = 18.0;
  
  protected boolean isSaveAs = false; 
  
  /**
   * Read from the header slot that older versions used for the compressed flag.
   */
  protected boolean hasWizTeach = false; 
  
  /**
   * readFileHeader compares the file's version with this; a lower version marks the file as old in
   * DrawDomain.
   */
  protected double recent_version = 0.0;
  
  /**
   * Null until canCreateDirectory or isZippedFile sets it; when set, readers replace a local
   * link's folder part with this directory.
   */
  protected String directoryName = null;
  /**
   * Rebuilt from scratch by every hasExternalFiles call, so canCreateDirectory reads it only after
   * that call.
   */
  protected ArrayList<String> externalFiles;

  /**
   * constructor
   * 
   * @param fname
   *          of file
   * @param wbook
   *          to be associated with this file
   */
  public WorkBookFile(String fname, WorkBook wbook)
  {
    filename = fname;
    workBook = wbook;
    numberOfPages = workBook.numberOfPages();
    compressed = true; // file compression using gzip
    // Page count and version here are defaults for writing; load replaces both with the values
    // from the header.
    version = WORKBOOK_VERSION;
  }

  /**
   * returns an integer representing the type of polyLine
   * 
   * @param polyLine
   *          object for which we calculate the type int
   * @return the type int
   */
  protected int getLineType(PolyLine polyLine)
  {
    // Zero, the plain PolyLine code, is also the result for any subclass not matched below. The
    // tests run from the most specific class down, so an SVGFillAngleShape gets 8 before the
    // SVGFillShape test could give it 7. The codes must agree with the switch in readPolyLine.
    int lineType = 0;

    if (polyLine instanceof SVGFillAngleShape) 
        lineType = 8;
    else if (polyLine instanceof SVGFillShape) 
        lineType = 7;
    else if (polyLine instanceof FillAngleShape) 
      lineType = 4;
    else if (polyLine instanceof AngleShape) 
      lineType = 5;
    else if (polyLine instanceof FillSmoothShape) 
      lineType = 6;
    else if (polyLine instanceof DashedLine) 
      lineType = 1;
    else if (polyLine instanceof EraserLine) 
      lineType = 2;
    else if (polyLine instanceof HighlightLine) 
      lineType = 3;
    else if (polyLine instanceof CalligraphyLine)
    {
      // Before POLYGON_SHAPE_VERSION calligraphy has no code of its own and is saved as 0, so
      // readPolyLine loads it back as a plain PolyLine; shaped lines below follow the same rule.
      if (version < POLYGON_SHAPE_VERSION)
        lineType = 0;
      else
        lineType = 10;
    }
    else if (polyLine instanceof ShapedLine)
    {
      if (version < POLYGON_SHAPE_VERSION)
        lineType = 0;
      else
        lineType = 9;
    }
    else if (polyLine instanceof VariableWidthColourLine)
      lineType = 13;
    else if (polyLine instanceof VariableColourLine)
      lineType = 12;
    else if (polyLine instanceof VariableWidthLine)
      lineType = 11;
    return lineType;
  }

  /**
   * returns an integer representing the type of shape object
   * 
   * @param pageElement
   *          object for which we calculate the type int
   * @return the type int
   */
  protected int getShapeType(PageElement pageElement)
  {
    // 28 stands for any element kind without a code here; readPage has no case for it and only
    // logs a message.
    int shapeType = 28; // not a 'common' shape
    if (pageElement instanceof ArrowLine)
      shapeType = 17;
    else if (pageElement instanceof FreeFormShape)
      shapeType = 27;
    else if (pageElement instanceof GraphShape) //must be before RectangleShape
    {
      // Older versions have no graph record, so a graph gets code 4 and is read back as a plain
      // RectangleShape.
      if (version < BACKGROUNDCOLOUR_VERSION)
        shapeType = 4;
      else
        shapeType = 20;
    }
    else if (pageElement instanceof SVGFillAngleShape) //must be before SVGFillShape
      shapeType = 19;
    else if (pageElement instanceof SVGFillShape) //must be before PolyLine
      shapeType = 15;
    else if (pageElement instanceof DrawingGroup)
      shapeType = 14;
    else if (pageElement instanceof FillSmoothShape)
      shapeType = 13;
    else if (pageElement instanceof FillAngleShape)
      shapeType = 12;
    else if (pageElement instanceof AngleShape)
      shapeType = 11;
    else if (pageElement instanceof PolyLine)
      shapeType = 0;
    else if (pageElement instanceof PerfectCircleShape) //must be before CircleShape
    {
      if (pageElement instanceof FillPerfectCircleShape) //must be before PerfectCircleShape
        shapeType = 26;
      else
        shapeType = 25;
    }
    else if (pageElement instanceof FillCircleShape) //must be before CircleShape
      shapeType = 1;
    else if (pageElement instanceof CircleShape)
      shapeType = 2;
    else if (pageElement instanceof ImageObject)
      shapeType = 9;
    else if (pageElement instanceof FillRectangleShape) //must be before RectangleShape
      shapeType = 3;
    else if (pageElement instanceof RectangleShape)
      shapeType = 4;
    else if (pageElement instanceof FillTriangleShape) //must be before TriangleShape
      shapeType = 5;
    else if (pageElement instanceof TriangleShape)
      shapeType = 6;
    else if (pageElement instanceof StraightLine)
      shapeType = 7;
    else if (pageElement instanceof TextObject)
      shapeType = 8;
    else if (pageElement instanceof MoviePlayer)
      shapeType = 16;
    else if (pageElement instanceof ShapedLine)
    {
      if (version < POLYGON_SHAPE_VERSION)
        shapeType = 0;
      else
        shapeType = 22;
    }
    else if (pageElement instanceof PolygonShape)
    {
      // Before POLYGON_SHAPE_VERSION a polygon is given circle code 2, so it reads back as a
      // CircleShape.
      if (version < POLYGON_SHAPE_VERSION)
        shapeType = 2;
      else
        shapeType = 21;
    }
    else if (pageElement instanceof RoundedRectangleShape)
    {
      if (pageElement instanceof FillRoundedRectangleShape) //must be before RoundedRectangleShape
        shapeType = 24;
      else
        shapeType = 23;      
    }
    return shapeType;
  }
  
  /**
   * Caps the first allocation for a count read from the file. A count of 100000 starts with 8192
   * slots, and a negative count throws instead of reaching an array constructor. The array grows
   * only as real data arrives, so a huge count backed by a short stream ends in EOFException
   * rather than in a huge allocation.
   */
  private static int initialCapacity(int count) throws IOException
  {
    if (count < 0)
      throw new IOException("Invalid element count: " + count);
    return Math.min(count, 8192);
  }

  /**
   * Doubles the capacity without passing count; done in long arithmetic so the doubling cannot
   * overflow. For count 20000: 8192 grows to 16384, then to 20000. A current size of 0 yields 1.
   */
  private static int grownCapacity(int current, int count)
  {
    return (int) Math.min(count, Math.max(1L, 2L * current));
  }

  /**
   * Reads exactly count big-endian ints and returns an array whose length is count. A count of 0
   * returns an empty array.
   */
  private static int[] readIntArray(DataInputStream in, int count) throws IOException
  {
    int[] data = new int[initialCapacity(count)];
    for (int i = 0; i < count; i++)
    {
      if (i == data.length)
        data = Arrays.copyOf(data, grownCapacity(data.length, count));
      data[i] = in.readInt();
    }
    return data;
  }

  private static float[] readFloatArray(DataInputStream in, int count) throws IOException
  {
    float[] data = new float[initialCapacity(count)];
    for (int i = 0; i < count; i++)
    {
      if (i == data.length)
        data = Arrays.copyOf(data, grownCapacity(data.length, count));
      data[i] = in.readFloat();
    }
    return data;
  }

  /**
   * Colour ints are taken with their alpha byte kept (hasalpha true), so 0x80FF0000 becomes
   * half-transparent red. This differs from the new Color(int) used elsewhere in this class, which
   * forces full opacity.
   */
  private static Color[] readColorArray(DataInputStream in, int count) throws IOException
  {
    int[] rgb = readIntArray(in, count);
    Color[] colors = new Color[rgb.length];
    for (int i = 0; i < rgb.length; i++)
      colors[i] = new Color(rgb[i], true);
    return colors;
  }

  private boolean isLink(String lnk)
  {
    boolean ret = false;
    if ( lnk.startsWith("http://") || (lnk.indexOf('@') > 0 ) || lnk.startsWith("www."))
      ret = true;
    return ret;
    
  }

  /**
   * load this workbook
   * 
   * @return true if workbook loaded ok
   */
  public boolean load()
  {
    // Returns false without reading when the file cannot be opened. Otherwise it returns the
    // result of the header and page reads, and any exception during page reading also gives false.
    BufferedInputStream inFile;
    boolean retCode = false;
    try
    {
      inFile = new BufferedInputStream(new FileInputStream(filename));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return retCode;
    }
    // The header is read from the raw stream; only the bytes after it are wrapped in gzip.
    // readFileHeader must therefore consume exactly its three fields before the GZIPInputStream is
    // built.
    retCode = readFileHeader(inFile);
    if (retCode)
    { // true if okay
      try
      {
        GZIPInputStream zipIn = new GZIPInputStream(inFile);
        DataInputStream in = new DataInputStream(zipIn);

        // On failure this returns at once without closing the stream; pages read before the
        // failure stay in the workbook.
        retCode = readPages(in); // read all the pages
        if (!retCode)
          return retCode;

        in.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        retCode = false;
      }
    }
    return retCode;
  }

  /**
   * read a circle
   *  
   * @param shapes
   *          the shapes to add to
   * @param in
   *          the data input stream
   * @param type
   *          the type of circle shape to read
   */
  protected void readCircleShape(Vector<TuioPageElement> shapes, DataInputStream in, int type)
  {
    // Record layout: start point; four cubic segments of three points each; colour int; line width
    // double; then the optional groups gated by the version flags, in this order: semicircle,
    // alpha, transform, controls, fill, lock and clone.
    try
    {
      Point2D.Double start = new Point2D.Double();
      Point2D.Double[] cub1 = new Point2D.Double[3];
      Point2D.Double[] cub2 = new Point2D.Double[3];
      Point2D.Double[] cub3 = new Point2D.Double[3];
      Point2D.Double[] cub4 = new Point2D.Double[3];
      cub1[0] = new Point2D.Double();
      cub1[1] = new Point2D.Double();
      cub1[2] = new Point2D.Double();
      cub2[0] = new Point2D.Double();
      cub2[1] = new Point2D.Double();
      cub2[2] = new Point2D.Double();
      cub3[0] = new Point2D.Double();
      cub3[1] = new Point2D.Double();
      cub3[2] = new Point2D.Double();
      cub4[0] = new Point2D.Double();
      cub4[1] = new Point2D.Double();
      cub4[2] = new Point2D.Double();

      start.x = in.readDouble();
      start.y = in.readDouble();

      cub1[0].x = in.readDouble();
      cub1[0].y = in.readDouble();
      cub1[1].x = in.readDouble();
      cub1[1].y = in.readDouble();
      cub1[2].x = in.readDouble();
      cub1[2].y = in.readDouble();

      cub2[0].x = in.readDouble();
      cub2[0].y = in.readDouble();
      cub2[1].x = in.readDouble();
      cub2[1].y = in.readDouble();
      cub2[2].x = in.readDouble();
      cub2[2].y = in.readDouble();

      cub3[0].x = in.readDouble();
      cub3[0].y = in.readDouble();
      cub3[1].x = in.readDouble();
      cub3[1].y = in.readDouble();
      cub3[2].x = in.readDouble();
      cub3[2].y = in.readDouble();

      cub4[0].x = in.readDouble();
      cub4[0].y = in.readDouble();
      cub4[1].x = in.readDouble();
      cub4[1].y = in.readDouble();
      cub4[2].x = in.readDouble();
      cub4[2].y = in.readDouble();

      int colour = in.readInt();
      double lineWidth = in.readDouble();

      // The semicircle boolean sits between the width and the alpha, so it must be read before the
      // element is built.
      if (hasPolygonShapes)
        isSemicircle = in.readBoolean();

      // Type 1 builds the filled variant and any other value the outline one; both are then
      // treated as CircleShape.
      TuioPageElement pe;
      if (type == 1)
        pe = new FillCircleShape(new Color(colour), (float) lineWidth);
      else
        pe = new CircleShape(new Color(colour), (float) lineWidth);

      ((CircleShape) pe).setPoints(start, cub1, cub2, cub3, cub4);
      
      if (hasPolygonShapes)
        ((CircleShape) pe).setIsSemiCircle(isSemicircle);
      
      // Alpha is a float from WIZTEACH_VERSION on and an int between TRANSPARENCY_VERSION and
      // that; older files carry no alpha.
      if (version >= WIZTEACH_VERSION)
        pe.setAlpha( in.readFloat() );
      else if (transparency)
        pe.setAlpha(in.readInt());

      if (transforms)
      {
        try
        {
          double[] matrix = new double[6];
          for (int i = 0; i < 6; i++)
            matrix[i] = in.readDouble();
          AffineTransform at = new AffineTransform(matrix);
          pe.setTransform(at);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
      if (embeddedControls)
      {
        pe.hideOnClick(in.readBoolean());
        pe.hidden(in.readBoolean());
        pe.setUsingGotoPage(in.readBoolean());
        if (pe.usingGotoPage())
          pe.setGotoPage(in.readInt());
        pe.setUsingLink(in.readBoolean());
        if (pe.usingLink())
        {
          String linkPath = in.readUTF();
          // A local link is cut to its file name and placed under directoryName; ".exe" links and
          // links starting with "www" or "http" are kept. For example, "a/b/c.pdf" becomes
          // directoryName followed by a separator and "c.pdf". A path without a separator gives
          // lastIndexOf -1, so the whole string is kept.
          if (directoryName != null && 
              !linkPath.endsWith(".exe") && !linkPath.startsWith("www") && !linkPath.startsWith("http"))
            linkPath = directoryName + File.separator + linkPath.substring(linkPath.lastIndexOf(File.separator) + 1);
          pe.setLink(linkPath);
        }
      }
      
      // The fill colour int is present only when the preceding boolean is true, so the two reads
      // must stay paired.
      if (filled)
      {
        pe.setFilled(in.readBoolean());
          if ( pe.getFilled() )
            pe.setFillColour(new Color(in.readInt()));
      }
      
      if (hasPolygonShapes)
      {
        pe.setIsLocked(in.readBoolean());
        pe.setIsClone(in.readBoolean());
      }
      shapes.add(pe);
    }
    catch (Exception ex)
    {
      // Any failure prints the trace and adds no element, leaving the stream wherever the read
      // stopped.
      ex.printStackTrace();
    }

  }

  /**
   * @param inFile
   *          the input stream
   * 
   * @return true if successful
   */
  protected boolean readFileHeader(BufferedInputStream inFile)
  {
    try
    {
      // DataInputStream reads only the bytes each call asks for, so after this method the buffered
      // stream is left at the first byte of the gzip data.
      DataInputStream in = new DataInputStream(inFile);
      version = in.readDouble();
      System.out.println("file version = " + version + " recent_version: " + recent_version);
      // Files older than recent_version are flagged as old in DrawDomain before parsing goes on.
      if (version < recent_version)
        DrawDomain.getInstance().setOpenedOldtmbFile(true);
      // The flags must be derived before the next read, because the meaning of the boolean that
      // follows depends on the version.
      doVersionInfo();
      
      // This one header slot is the compressed flag in older files and the WizTeach flag from
      // WIZTEACH_VERSION on; the writer always puts false here.
      if (version < WIZTEACH_VERSION)
        compressed = in.readBoolean();
      else
        hasWizTeach = in.readBoolean();
      numberOfPages = in.readInt();
      return true;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * fill in version info
   */
  protected void doVersionInfo()
  {
    // Each flag is simply version at least its threshold. For a version 8.0 file: transforms,
    // controls, transparency, fill and background are true, while polygon shapes and rounded
    // rectangles are false.
    if (version < FAST_WORKBOOK_VERSION)
      transforms = false;
    else
      transforms = true;
    if (version < EMBED_CONTROL_VERSION)
      embeddedControls = false;
    else
      embeddedControls = true;
    if (version < TRANSPARENCY_VERSION)
      transparency = false;
    else
      transparency = true;
    if (version < FILLED_VERSION)
      filled = false;
    else
      filled = true;
    if (version < BACKGROUNDCOLOUR_VERSION)
      hasBGColour = false;
    else
      hasBGColour = true;
    if (version < POLYGON_SHAPE_VERSION)
      hasPolygonShapes = false;
    else
      hasPolygonShapes = true;
    if (version < ROUNDED_RECT_VERSION)
      hasRoundedRect = false;
    else
      hasRoundedRect = true;
  }

  /**
   * read a freeform shape
   *  
   * @param shapes
   *          the shapes to add to
   * @param in
   *          the data input stream
   */
  protected void readFreeFormShape(Vector<TuioPageElement> shapes, DataInputStream in)
  {
    // Unlike the other element readers, this layout has no version gates. Alpha, transform,
    // controls, fill and lock/clone are always read, so the record must have been written with all
    // of them.
    try
    {
      int total_Points = in.readInt();
      // This flag is stored before the points, while the fill boolean read near the end is set
      // afterwards and replaces it.
      boolean filledShape = in.readBoolean();
      Point[] nodes = new Point[initialCapacity(total_Points)];

      // Points are int pairs read into an array that grows as data arrives, so the array length
      // equals total_Points when the loop ends.
      for (int i = 0; i < total_Points; i++)
      {
        if (i == nodes.length)
          nodes = Arrays.copyOf(nodes, grownCapacity(nodes.length, total_Points));
        nodes[i] = new Point();
        nodes[i].x = in.readInt();
        nodes[i].y = in.readInt();
      }
      Color colour = new Color(in.readInt());

      Float penwidth = Float.valueOf(in.readFloat());

      TuioPageElement pe;
      pe = new FreeFormShape(colour, penwidth.floatValue(), nodes);
      pe.setFilled(filledShape);
      
      pe.setAlpha(in.readFloat());

      try
      {
        double[] matrix = new double[6];
        for (int i = 0; i < 6; i++)
          matrix[i] = in.readDouble();
        AffineTransform at = new AffineTransform(matrix);
        pe.setTransform(at);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
      pe.hideOnClick(in.readBoolean());
      pe.hidden(in.readBoolean());
      pe.setUsingGotoPage(in.readBoolean());
      if (pe.usingGotoPage())
        pe.setGotoPage(in.readInt());
      pe.setUsingLink(in.readBoolean());
      if (pe.usingLink())
      {
        String linkPath = in.readUTF();
        // Here only ".exe" links are kept as they are; links starting with "www" or "http" are
        // still rebased onto directoryName.
        if (directoryName != null && !linkPath.endsWith(".exe"))
          linkPath = directoryName + File.separator + linkPath.substring(linkPath.lastIndexOf(File.separator) + 1);
        pe.setLink(linkPath);
      }
      
      pe.setFilled(in.readBoolean());
        if ( pe.getFilled() )
          pe.setFillColour(new Color(in.readInt()));
      
      pe.setIsLocked(in.readBoolean());
      pe.setIsClone(in.readBoolean());
      
      shapes.add(pe);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }

  /**
   * read from the data stream and return a page object..
   * 
   * @param in
   *          the data input stream
   * @param pageNum
   *          the number of the page being read
   * 
   * @return the pagedata object
   */
  private PageData readPage(DataInputStream in, int pageNum)
  {
    // Page record: a double and a boolean that are skipped, page width and height, an
    // image-present flag with image size (plus a posture string from INTERIM_VERSION on), a
    // background colour from BACKGROUNDCOLOUR_VERSION on, the element count with its elements, and
    // finally the background pixels when an image is present. Returns null on any read failure.
    double width, height;
    int imageWidth = 0;
    int imageHeight = 0;
    PixelImage fileImage = null;
    Vector<TuioPageElement> shapes;
    Color bgColour = Color.white;
    String background_posture = "stretched-to-fill";
    int shapeType = 10;
    // first get timestamp and size information..
    try
    {
      // These two values are read only to move past them; nothing uses them.
      in.readDouble();
      in.readBoolean();
      width = in.readDouble();
      height = in.readDouble();
      boolean imageAvailable = in.readBoolean();
      if (imageAvailable)
      {
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        // The posture string is read so the stream stays aligned; PageData below is built without
        // it.
        if (version >= INTERIM_VERSION )
          background_posture = in.readUTF();
      }

      if (version >= BACKGROUNDCOLOUR_VERSION )
      {
        bgColour = new Color(in.readInt());
      }

      int numberOfShapes = in.readInt();
      // create vector to hold all shapes on one page
      shapes = new Vector<TuioPageElement>(initialCapacity(numberOfShapes));
      // Each element starts with its type code, and the matching reader consumes the rest of its
      // record.
      for (int j = 0; j < numberOfShapes; j++)
      {
        shapeType = in.readInt();
        switch (shapeType)
        {
        case 0:
        case 22: // shaped line has same data structure as polyline
          readPolyLine(shapes, in);
          break;

        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
          readShapePageElement(shapes, in, shapeType, pageNum);
          break;

        case 8:
          readTextElement(shapes, in);
          break;

        // Codes with no case here only produce a message; no further bytes are read for that
        // element.
        default:
          System.out.println("WorkBookFile::readPage() not a recognised shape!");
          break;
        }
      }
      // The background pixels come after all elements, so they can only be read once the element
      // loop has finished.
      if (imageAvailable)
      {
        // The product is taken in long so that, for example, 50000 x 50000 = 2.5e9 is rejected
        // rather than wrapping to a negative int; a negative width or height is rejected too.
        long pixelCount = (long) imageWidth * imageHeight;
        if (imageWidth < 0 || imageHeight < 0 || pixelCount > Integer.MAX_VALUE)
          throw new IOException("Invalid background image size: " + imageWidth + "x" + imageHeight);
        int[] imageArray = readIntArray(in, (int) pixelCount);

        fileImage = new PixelImage(imageArray, imageWidth, imageHeight);
        imageArray = null;
      }

    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }

    try
    {
      // Width and height are stored as doubles but truncated to ints for the page size.
      return new PageData(shapes, fileImage, new Dimension((int) width, (int) height), bgColour);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * read all the pages
   * 
   * @param in
   *          the data input stream
   * @return true if all pages read ok
   */
  protected boolean readPages(DataInputStream in)
  {
    // Pages are read in stream order; the first failure stops the loop and returns false, keeping
    // the pages already added.
    for (int i = 0; i < numberOfPages; i++)
    {
      PageData p = readPage(in, i);
      if (p == null)
        return false;
      BufferedImage image;
      PixelImage background = null;

      try
      {
        background = p.getBackground();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // The thumbnail starts from the stored background pixels when present; otherwise it starts
      // from a white canvas of the page's original size.
      if (background != null)
      {
        image = new BufferedImage(background.getWidth(), background.getHeight(), BufferedImage.TYPE_INT_RGB);
        background.getPixels(image);
      }
      else
      {
        int width = p.getOrigin().width;
        int height = p.getOrigin().height;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = image.createGraphics();

        // fill with white background if necessary
        g2D.setColor(Color.white);
        g2D.fillRect(0, 0, width, height);
        g2D.dispose();
      }

      // Elements are drawn onto that image in page order, and the result becomes the page's
      // thumbnail.
      PageRenderer.drawPage(p.getLines().elements(), image, null, null, null);
      p.setThumbNail(image);
      image = null;
      background = null;
      // A failure while adding the page is ignored, so that page is missing but later pages still
      // load.
      try
      {
        workBook.addPage(p);
      }
      catch (Exception gulp)
      {
      }
    }
    return true;
  }

  /**
   * read a polyLine
   * 
   * @param shapes
   *          the shapes to add to
   * @param in
   *          the data input stream
   */
  protected void readPolyLine(Vector<TuioPageElement> shapes, DataInputStream in)
  {
    // Record layout: colour, pen width, line type, alpha by version, creative pen data from
    // POLYGON_SHAPE_VERSION on, point count with int pairs, per-point floats for types 11 to 13,
    // optional paint for SVG types, then the shared transform, control, fill and lock/clone
    // groups.
    int[] xpoints = null;
    int[] ypoints = null;
    float[] zpoints = null;

    PolyLine pl = null;
    int lineType = 0;
    // 100 is the alpha used when the file predates transparency.
    float alpha = 100.0f;
    try
    {
      int colour = in.readInt();
      double penWidth = in.readDouble();
      lineType = in.readInt();
      // An unknown line type above 13 returns at once, after only the first three fields have been
      // read.
      if ( lineType > 13 ) return;
      // A negative width is replaced by 2.0 only for types below 11, so the variable-width lines
      // keep the value as stored.
      if ( lineType < 11 && penWidth < 0.0 ) penWidth = 2.0; 
      if (version >= WIZTEACH_VERSION)
        alpha = in.readFloat();
      else if (transparency)
        alpha = in.readInt();
      
      int creativePenno = 0;
      
      Object myArray[] = null;
      
      if (hasPolygonShapes)
      {
        creativePenno = in.readInt() ;
        // Pen 11 carries text settings in this order: text, font name, style, size and a repeat
        // flag. They are kept as an Object array that writePolyLine later reads by index.
        if ( creativePenno == 11 )
        {
          String textstr = in.readUTF(); 
          String fontname = in.readUTF(); 
          int style = in.readInt();
          int size = in.readInt();
          boolean isrepeative = in.readBoolean();
          myArray = new Object[]{textstr, fontname, style, size, isrepeative};
        }
        
        // Pen 12 carries a count followed by that many shape names.
        if ( creativePenno == 12 )
        {
          int numshapes = in.readInt();
          String[] myShapesArray = new String[initialCapacity(numshapes)];
          for( int i=0; i < numshapes; i++ ) 
          {
            if (i == myShapesArray.length)
              myShapesArray = Arrays.copyOf(myShapesArray, grownCapacity(myShapesArray.length, numshapes));
            myShapesArray[i] = in.readUTF();
          }
          myArray = myShapesArray;
        }
      }

      // The x and y arrays grow together, so both have the same length at every step.
      int points = in.readInt();
      xpoints = new int[initialCapacity(points)];
      ypoints = new int[xpoints.length];

      for (int i = 0; i < points; i++)
      {
        if (i == xpoints.length)
        {
          xpoints = Arrays.copyOf(xpoints, grownCapacity(xpoints.length, points));
          ypoints = Arrays.copyOf(ypoints, xpoints.length);
        }
        xpoints[i] = in.readInt();
        ypoints[i] = in.readInt();
      }
      // Variable lines store one float per point after all the coordinates; this array is sized by
      // the count directly.
      if( lineType == 11 || 
          lineType == 12 || 
          lineType == 13)
      {
        zpoints = new float[points];
        for (int i = 0; i < points; i++)
        {
          zpoints[i] = in.readFloat();
        }  
      }
      
      switch (lineType)
      {
      case 0:
        pl = new PolyLine(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        break;

      case 1:
        pl = new DashedLine(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        break;

      case 2:
        pl = new EraserLine(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        break;

      case 3:
        pl = new HighlightLine(new Color(colour, true), (float) penWidth, xpoints, ypoints, points);
        break;

      case 4:
        pl = new FillAngleShape(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        break;

      case 5:
        pl = new AngleShape(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        break;

      case 6:
        pl = new FillSmoothShape(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        break;
        
      case 7: 
        pl = new SVGFillShape(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        
        // Files before FILLED_VERSION use the short paint record, which holds no transform, cycle
        // method, colour space or alpha; newer files go through readSVGShapePaint.
        if (version < FILLED_VERSION)
        {
          int type = in.readInt();
          if (type == SVGFillShape.LINEARGRADIENT)
          {
            double spx = in.readDouble();
            double spy = in.readDouble();
            Point2D startPnt = new Point2D.Double(spx, spy);
            
            double epx = in.readDouble();
            double epy = in.readDouble();
            Point2D endPnt = new Point2D.Double(epx, epy);
            
            int fracLen = in.readInt();
            float[] fractions = readFloatArray(in, fracLen);
            
            int colLen = in.readInt();
            Color[] colors = readColorArray(in, colLen);
            
            LinearGradientPaint paint = 
              new LinearGradientPaint(startPnt, endPnt, fractions, colors);
            ((SVGFillShape) pl).setPaint(paint);
          }
          else if (type == SVGFillShape.RADIALGRADIENT)
          {
            double cpx = in.readDouble();
            double cpy = in.readDouble();
            Point2D centrePnt = new Point2D.Double(cpx, cpy);
            
            float rad = in.readFloat();
            
            double fpx = in.readDouble();
            double fpy = in.readDouble();
            Point2D focusPnt = new Point2D.Double(fpx, fpy);
            
            int fracLen = in.readInt();
            float[] fractions = readFloatArray(in, fracLen);
            
            int colLen = in.readInt();
            Color[] colors = readColorArray(in, colLen);
            
            RadialGradientPaint paint = 
              new RadialGradientPaint(centrePnt, rad, focusPnt, fractions, colors);
            ((SVGFillShape) pl).setPaint(paint);
          }
          else if ( type == SVGFillShape.COLOUR || type == 0 ) 
          {
            ((SVGFillShape) pl).setPaint( new Color(in.readInt()) );
          }
        }
        else
          readSVGShapePaint( (SVGFillShape) pl, in);
        break;
        
      case 8:
        pl = new SVGFillAngleShape(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        readSVGShapePaint( (SVGFillShape) pl, in);
        break;

      case 9:
        pl = new ShapedLine(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        break;

      case 10:
        pl = new CalligraphyLine(new Color(colour), (float) penWidth, xpoints, ypoints, points);
        break;
      case 11:
        pl = new VariableWidthLine(new Color(colour), (float) penWidth, xpoints, ypoints, zpoints, points);
        break;
      case 12:
        pl = new VariableColourLine(new Color(colour), (float) penWidth, xpoints, ypoints, zpoints, points);
        break;
      case 13:
        pl = new VariableWidthColourLine(new Color(colour), (float) penWidth, xpoints, ypoints, zpoints, points);
        break;
      }
      // The creative pen data is stored on the line only now, after the line exists; the reads
      // happened earlier because the data sits before the points in the stream.
      if (hasPolygonShapes)
      {
        pl.setCreativePenNo(creativePenno);
        if (creativePenno == 11)
          pl.setCreativeTextArray(myArray);
        if ( creativePenno == 12 )
          pl.setCreativeShapeArray( (String[]) myArray);
      }
      // For SVG fill codes 7 and 8 the alpha read above is not applied here; in the newer layout
      // readSVGShapePaint sets alpha from the gradient record instead.
      if (lineType != 7 && lineType != 8)
        pl.setAlpha(alpha);
      
      if (transforms)
      {
        try
        {
          double[] matrix = new double[6];
          for (int i = 0; i < 6; i++)
            matrix[i] = in.readDouble();
          AffineTransform at = new AffineTransform(matrix);
          pl.setTransform(at);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
      if (embeddedControls)
      {
        pl.hideOnClick(in.readBoolean());
        pl.hidden(in.readBoolean());
        pl.setUsingGotoPage(in.readBoolean());
        if (pl.usingGotoPage())
          pl.setGotoPage(in.readInt());
        pl.setUsingLink(in.readBoolean());
        // This link goes through the class's own readUTF. A malformed string prints the message
        // and leaves the link unset, while reading carries on with the fill group.
        if (pl.usingLink())
            try{
          String linkPath = readUTF(in);
          if (directoryName != null && !linkPath.endsWith(".exe") && !linkPath.startsWith("www") && !linkPath.startsWith("http"))
            linkPath = directoryName + File.separator + linkPath.substring(linkPath.lastIndexOf(File.separator) + 1);
          pl.setLink(linkPath);
        }
        catch (UTFDataFormatException udfe)
        {
          System.out.println(udfe.getMessage());
        }
      }

      if (filled)
      {
        pl.setFilled(in.readBoolean());
          if ( pl.getFilled() )
            pl.setFillColour(new Color(in.readInt()));
      }
      
      if (hasPolygonShapes)
      {
        pl.setIsLocked(in.readBoolean());
        pl.setIsClone(in.readBoolean());
      }
      shapes.add(pl);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }
  
  /**
   * Reads a string stored as a two-byte length followed by modified UTF-8 bytes.
   * @param in
   *          the data input stream
   * @return the decoded string
   * @throws IOException
   */
  public String readUTF( DataInputStream in) throws IOException
  {
    // The length is two bytes, high byte first. Bytes 0x01 and 0x02 give 258 encoded bytes. The
    // char array is sized by the byte count, which is at least the character count, and the loop
    // stops once that many bytes have been consumed.
    int byte1 = in.read();
    int byte2 = in.read();
    if (byte2 == -1)
      throw new EOFException();
    int numbytes = (byte1 << 8) + byte2;
    char result[] = new char[numbytes];

    int numread = 0;
    int numchars = 0;

    while (numread < numbytes)
    {
      int c1 = readUnsignedByte(in);
      // The top four bits of the lead byte choose the sequence length: 0 to 7 is one byte, 12 or
      // 13 is two bytes, 14 is three bytes, and anything else is rejected.
      int test = c1 >> 4;

      if (test < 8)
      {
        numread++;
        result[numchars++] = (char) c1;
      }
      else if (test == 12 || test == 13)
      {
        // The byte count is checked before the continuation byte is read, so a sequence that runs
        // past the declared length fails instead of reading into the next field.
        numread += 2;
        if (numread > numbytes)
        {
          throw new UTFDataFormatException();
        }
        int c2 = readUnsignedByte(in);
        if ((c2 & 0xC0) != 0x80)
        {
          throw new UTFDataFormatException();
        }
        // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
        result[numchars++] = (char) (((c1 & 0x1F) << 6) | (c2 & 0x3F));
      }
      else if (test == 14)
      {
        numread += 3;
        if (numread > numbytes)
          throw new UTFDataFormatException();
        int c2 = readUnsignedByte(in);
        int c3 = readUnsignedByte(in);
        if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80))
          throw new UTFDataFormatException();
        result[numchars++] = (char) (((c1 & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
      }
      else
        throw new UTFDataFormatException();
    }
    // Only numchars slots are used, since multi-byte sequences fill fewer chars than numbytes.
    return new String(result, 0, numchars);
  
  }
  
  /**
   * Turns end of stream into EOFException, so a truncated string never decodes -1 as data.
   */
  public int readUnsignedByte( DataInputStream in) throws IOException
  {
    int temp;
    temp = in.read();
    if (temp == -1)
      throw new EOFException();
    return temp;
  }
  

  /**
   * read a polygonshape
   *  
   * @param shapes
   *          the shapes to add to
   * @param in
   *          the data input stream
   */
  protected void readPolygonShapeElement(Vector<TuioPageElement> shapes, DataInputStream in)
  {
    try
    {
      int sides = in.readInt();
      boolean starshape = in.readBoolean();
      boolean filledPolygon = in.readBoolean();
      int nsides = sides;
      // A five-sided star stores both its outer and inner points, so ten points follow; every
      // other shape stores as many points as it has sides.
      if (starshape && sides == 5) //pentagon
          nsides = sides * 2;
      Point2D.Double[] points = new Point2D.Double[initialCapacity(nsides)];
      
      for (int i = 0; i < nsides; i++)
      {
        if (i == points.length)
          points = Arrays.copyOf(points, grownCapacity(points.length, nsides));
        points[i] = new Point2D.Double();
        points[i].x = in.readDouble();
        points[i].y = in.readDouble();
      }
      Color colour = new Color(in.readInt());

      Float penwidth = Float.valueOf(in.readFloat());

      TuioPageElement pe;
      pe = new PolygonShape(colour, penwidth.floatValue());
      
      ((PolygonShape) pe).setSides(sides);
      ((PolygonShape) pe).setIsStarShape(starshape);
      ((PolygonShape) pe).setPoints(points);
      ((PolygonShape) pe).setFilledPolygon( filledPolygon);
      
      if (version >= WIZTEACH_VERSION)
        pe.setAlpha( in.readFloat() );
      else if (transparency)
        pe.setAlpha(in.readInt());

      if (transforms)
      {
        try
        {
          double[] matrix = new double[6];
          for (int i = 0; i < 6; i++)
            matrix[i] = in.readDouble();
          AffineTransform at = new AffineTransform(matrix);
          pe.setTransform(at);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
      if (embeddedControls)
      {
        pe.hideOnClick(in.readBoolean());
        pe.hidden(in.readBoolean());
        pe.setUsingGotoPage(in.readBoolean());
        if (pe.usingGotoPage())
          pe.setGotoPage(in.readInt());
        pe.setUsingLink(in.readBoolean());
        if (pe.usingLink())
        {
          String linkPath = in.readUTF();
          if (directoryName != null && !linkPath.endsWith(".exe") && !linkPath.startsWith("www") && !linkPath.startsWith("http"))
            linkPath = directoryName + File.separator + linkPath.substring(linkPath.lastIndexOf(File.separator) + 1);
          pe.setLink(linkPath);
        }
      }

      if (filled)
      {
        pe.setFilled(in.readBoolean());
          if ( pe.getFilled() )
            pe.setFillColour(new Color(in.readInt()));
      }
      
      if (hasPolygonShapes)
      {
        pe.setIsLocked(in.readBoolean());
        pe.setIsClone(in.readBoolean());
      }
      shapes.add(pe);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }
  
  /**
   * Paint record: a type code, then per type a linear or radial gradient (geometry, fractions,
   * colours, a six-double transform, cycle method, colour space and an int alpha), a single colour
   * int, or a pattern. Any other type code reads nothing more.
   */
  protected void readSVGShapePaint(SVGFillShape sfs, DataInputStream in) throws IOException
  {
    int type = in.readInt();
    if (type == SVGFillShape.LINEARGRADIENT)
    {
      double spx = in.readDouble();
      double spy = in.readDouble();
      Point2D startPnt = new Point2D.Double(spx, spy);

      double epx = in.readDouble();
      double epy = in.readDouble();
      Point2D endPnt = new Point2D.Double(epx, epy);

      int fracLen = in.readInt();
      float[] fractions = readFloatArray(in, fracLen);

      int colLen = in.readInt();
      Color[] colors = readColorArray(in, colLen);
      
      double matrix[] = new double[6];
      for (int i = 0; i < 6; i++)
      {
        matrix[i] = in.readDouble();
      }
      AffineTransform at = new AffineTransform(matrix);
      
      int cycleMethod = in.readInt();
      MultipleGradientPaint.CycleMethodEnum cme = null;
      // Unknown cycle codes fall through to NO_CYCLE, the same result as the explicit no-cycle
      // code.
      switch(cycleMethod)
      {
        case SVGFillShape.CYCLE_METHOD_REFLECT: cme = MultipleGradientPaint.REFLECT;
                break;
        case SVGFillShape.CYCLE_METHOD_REPEAT: cme = MultipleGradientPaint.REPEAT;
                break;
        case SVGFillShape.CYCLE_METHOD_NO_CYCLE: 
        default:  cme = MultipleGradientPaint.NO_CYCLE;        
      }
      
      int colorspace = in.readInt();
      MultipleGradientPaint.ColorSpaceEnum cse = null;
      // Only the linear-RGB code selects LINEAR_RGB; every other value gives SRGB.
      if (colorspace == SVGFillShape.COLOR_SPACE_LINEAR_RGB)
        cse = MultipleGradientPaint.LINEAR_RGB;
      else
        cse = MultipleGradientPaint.SRGB;

      LinearGradientPaint paint = 
        new LinearGradientPaint(startPnt, endPnt, fractions, colors, cme, cse, at);
      sfs.setPaint(paint);
      // The shape's alpha follows each gradient record; colour and pattern records carry none.
      sfs.setAlpha(in.readInt());
    }
    else if (type == SVGFillShape.RADIALGRADIENT)
    {
      double cpx = in.readDouble();
      double cpy = in.readDouble();
      Point2D centrePnt = new Point2D.Double(cpx, cpy);

      float rad = in.readFloat();

      double fpx = in.readDouble();
      double fpy = in.readDouble();
      Point2D focusPnt = new Point2D.Double(fpx, fpy);

      int fracLen = in.readInt();
      float[] fractions = readFloatArray(in, fracLen);

      int colLen = in.readInt();
      Color[] colors = readColorArray(in, colLen);
      
      double matrix[] = new double[6];
      for (int i = 0; i < 6; i++)
      {
        matrix[i] = in.readDouble();
      }
      AffineTransform at = new AffineTransform(matrix);
      
      int cycleMethod = in.readInt();
      MultipleGradientPaint.CycleMethodEnum cme = null;
      switch(cycleMethod)
      {
        case SVGFillShape.CYCLE_METHOD_REFLECT: cme = MultipleGradientPaint.REFLECT;
                break;
        case SVGFillShape.CYCLE_METHOD_REPEAT: cme = MultipleGradientPaint.REPEAT;
                break;
        case SVGFillShape.CYCLE_METHOD_NO_CYCLE: 
        default:  cme = MultipleGradientPaint.NO_CYCLE;        
      }
      
      int colorspace = in.readInt();
      MultipleGradientPaint.ColorSpaceEnum cse = null;
      if (colorspace == SVGFillShape.COLOR_SPACE_LINEAR_RGB)
        cse = MultipleGradientPaint.LINEAR_RGB;
      else
        cse = MultipleGradientPaint.SRGB;

      RadialGradientPaint paint = 
        new RadialGradientPaint(centrePnt, rad, focusPnt, fractions, colors, cme, cse, at);
      sfs.setPaint(paint);
      sfs.setAlpha(in.readInt());
    }
    else if (type == SVGFillShape.COLOUR || type == 0)
    {
      int col = in.readInt();
      sfs.setPaint(new Color(col));
    }
    else if (type == SVGFillShape.PATTERNPAINT)
    {
      // GraphicsNode and AffineTransform
      double[] gnmatrix = new double[6];
      for (int i = 0; i < 6; i++)
        gnmatrix[i] = in.readDouble();
      AffineTransform gat = new AffineTransform(gnmatrix);
      // Only the node's transform is restored; the node itself is built around an empty ShapeNode.
      SVGPatternElementBridge.PatternGraphicsNode pgn = new SVGPatternElementBridge.PatternGraphicsNode(new ShapeNode());
      pgn.setTransform(gat);
      
      // Rectangle2D.Double, stored as min and max corners
      double minx = in.readDouble();
      double miny = in.readDouble();
      double maxx = in.readDouble();
      double maxy = in.readDouble();
      // The rectangle is stored as its corners. A minimum of (10,20) and a maximum of (50,80) give
      // width 40 and height 60.
      double width = maxx - minx;
      double height = maxy - miny;
      Rectangle2D.Double rect = new Rectangle2D.Double(minx, miny, width, height);
      // AffineTransform
      double[] matrix = new double[6];
      for (int i = 0; i < 6; i++)
        matrix[i] = in.readDouble();
      AffineTransform at = new AffineTransform(matrix);

      PatternPaint paint = new PatternPaint(pgn, rect, false, at);
      sfs.setPaint(paint);
    }
  }

  /**
   * read a RoundedRectangleShape
   *  
   * @param shapes
   *          the shapes to add to
   * @param in
   *          the data input stream
   * @param type
   *          the type of rounded rectangle shape to read
   */
  protected void readRoundedRectangleShape(Vector<TuioPageElement> shapes, DataInputStream in, int type)
  {
    // Record layout: a start point and four edges, each a line end point followed by a three-point
    // cubic corner. Then colour, width, a float alpha with no version gate, and the optional
    // groups shared by the other readers.
    try
    {
      Point2D.Double start = new Point2D.Double();
      Point2D.Double line1 = new Point2D.Double();
      Point2D.Double line2 = new Point2D.Double();
      Point2D.Double line3 = new Point2D.Double();
      Point2D.Double line4 = new Point2D.Double();
      Point2D.Double[] cub1 = new Point2D.Double[3];
      Point2D.Double[] cub2 = new Point2D.Double[3];
      Point2D.Double[] cub3 = new Point2D.Double[3];
      Point2D.Double[] cub4 = new Point2D.Double[3];
      cub1[0] = new Point2D.Double();
      cub1[1] = new Point2D.Double();
      cub1[2] = new Point2D.Double();
      cub2[0] = new Point2D.Double();
      cub2[1] = new Point2D.Double();
      cub2[2] = new Point2D.Double();
      cub3[0] = new Point2D.Double();
      cub3[1] = new Point2D.Double();
      cub3[2] = new Point2D.Double();
      cub4[0] = new Point2D.Double();
      cub4[1] = new Point2D.Double();
      cub4[2] = new Point2D.Double();

      start.x = in.readDouble();
      start.y = in.readDouble();
      
      line1.x = in.readDouble();
      line1.y = in.readDouble();

      cub1[0].x = in.readDouble();
      cub1[0].y = in.readDouble();
      cub1[1].x = in.readDouble();
      cub1[1].y = in.readDouble();
      cub1[2].x = in.readDouble();
      cub1[2].y = in.readDouble();      
      
      line2.x = in.readDouble();
      line2.y = in.readDouble();

      cub2[0].x = in.readDouble();
      cub2[0].y = in.readDouble();
      cub2[1].x = in.readDouble();
      cub2[1].y = in.readDouble();
      cub2[2].x = in.readDouble();
      cub2[2].y = in.readDouble();
      
      line3.x = in.readDouble();
      line3.y = in.readDouble();

      cub3[0].x = in.readDouble();
      cub3[0].y = in.readDouble();
      cub3[1].x = in.readDouble();
      cub3[1].y = in.readDouble();
      cub3[2].x = in.readDouble();
      cub3[2].y = in.readDouble();
      
      line4.x = in.readDouble();
      line4.y = in.readDouble();

      cub4[0].x = in.readDouble();
      cub4[0].y = in.readDouble();
      cub4[1].x = in.readDouble();
      cub4[1].y = in.readDouble();
      cub4[2].x = in.readDouble();
      cub4[2].y = in.readDouble();      
      

      int colour = in.readInt();
      double lineWidth = in.readDouble();

      TuioPageElement pe = null;
      // Code 24 builds the filled variant and anything else the outline one, matching
      // getShapeType.
      if (type == 24)
        pe = new FillRoundedRectangleShape(new Color(colour), (float) lineWidth);
      else
        pe = new RoundedRectangleShape(new Color(colour), (float) lineWidth);

      ((RoundedRectangleShape) pe).setPoints(start, line1, cub1, line2, cub2, line3, cub3, line4, cub4);
      
      pe.setAlpha( in.readFloat() );

      if (transforms)
      {
        try
        {
          double[] matrix = new double[6];
          for (int i = 0; i < 6; i++)
            matrix[i] = in.readDouble();
          AffineTransform at = new AffineTransform(matrix);
          pe.setTransform(at);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
      if (embeddedControls)
      {
        pe.hideOnClick(in.readBoolean());
        pe.hidden(in.readBoolean());
        pe.setUsingGotoPage(in.readBoolean());
        if (pe.usingGotoPage())
          pe.setGotoPage(in.readInt());
        pe.setUsingLink(in.readBoolean());
        if (pe.usingLink())
        {
          String linkPath = in.readUTF();
          if( directoryName != null && !linkPath.endsWith(".exe") && !linkPath.startsWith("www") && !linkPath.startsWith("http") )
            linkPath = directoryName + File.separator + linkPath.substring(linkPath.lastIndexOf(File.separator) + 1);
          pe.setLink(linkPath);
        }
      }
      
      if (filled)
      {
        pe.setFilled(in.readBoolean());
              if ( pe.getFilled() )
                pe.setFillColour(new Color(in.readInt()));
      }
      
      if (hasPolygonShapes)
      {
        pe.setIsLocked(in.readBoolean());
        pe.setIsClone(in.readBoolean());
      }
      shapes.add(pe);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

  }
  
  /**
   * read a ShapePageElement
   *  
   * @param shapes
   *          the shapes to add to
   * @param in
   *          the data input stream
   * @param type
   *          the type of shape element to read
   * @param pageNum
   *          the number of the page being read
   */
  protected void readShapePageElement(Vector<TuioPageElement> shapes, DataInputStream in, int type, int pageNum)
  {
    // Two layouts exist. With transforms each shape has four int coordinate pairs plus alpha and
    // per-type extras. Without transforms it has only x, y, width, height, colour and width. A
    // movie handed off to the main form is not added to the page.
    boolean wasSavedQT = false;
    if (transforms)
    {
      try
      {
        // Four coordinate pairs come first, so they are read before the type-specific fields.
        int x = in.readInt();
        int y = in.readInt();
        int x1 = in.readInt();
        int y1 = in.readInt();
        int x2 = in.readInt();
        int y2 = in.readInt();
        int x3 = in.readInt();
        int y3 = in.readInt();
        int colour = in.readInt();
        double lineWidth = in.readDouble();
        boolean isRoundedRect = false;
        boolean isSquare = false;
        float alpha = 100.0f;
        String triangleType = "EQUILATERAL";
        if (version >= WIZTEACH_VERSION)
          alpha = in.readFloat();
        else if (transparency)
          alpha = in.readInt();
        // The triangle kind string is present only for triangle codes 5 and 6 from INTERIM_VERSION
        // on; older triangles default to equilateral.
        if (version >= INTERIM_VERSION && (type == 5 || type == 6) )
          triangleType = in.readUTF();
        
        TuioPageElement pe = null;
        switch (type)
        {
        case 1:
          pe = new FillCircleShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 2:
          pe = new CircleShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 3:
          // The square flag comes before the rounded flag, and each is present only from its
          // version, so both reads must keep this order.
          if (version >= SQUARE_VERSION)
            isSquare = in.readBoolean();
          if (hasRoundedRect)
            isRoundedRect = in.readBoolean();
          pe = new FillRectangleShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth, isSquare);
          ((FillRectangleShape) pe).isRoundedRectangle = isRoundedRect;
          break;

        case 4:
          if (version >= SQUARE_VERSION)
            isSquare = in.readBoolean();
          if (hasRoundedRect)
            isRoundedRect = in.readBoolean();
          pe = new RectangleShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth, isSquare);
          ((RectangleShape) pe).isRoundedRectangle = isRoundedRect;
          break;

        case 5:
          pe = new FillTriangleShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth, triangleType);
          break;

        case 6:
          pe = new TriangleShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth, triangleType);
          break;

        case 7:
          pe = new StraightLine(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 9:
        case 16:
          int imwidth = in.readInt();
          int imheight = in.readInt();

          pe = new ImageObject(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth);
          int[] rgbData = null;

          int rgbDataLength = in.readInt();
          // A length of zero or less means no pixel data follows, and null is passed on as the
          // image data.
          if (rgbDataLength > 0)
          {
            rgbData = readIntArray(in, rgbDataLength);
          }
          ((ImageObject) pe).setImageData(imwidth, imheight, rgbData);

          float angle = 0.0f;
          
          // The angle is a float from WIZTEACH_VERSION on and a double from TRANSPARENCY_VERSION;
          // older files store no angle and it stays 0.
          if (version >= WIZTEACH_VERSION)
            angle = in.readFloat();
          else if (transparency)
            angle = (float)in.readDouble();

          ((ImageObject) pe).setAngle(angle);
          // Four ints give the unrotated bounds of the image. A movie uses them as x, y, width and
          // height: (10,20,110,70) gives a 100 by 50 rectangle.
          int ox = in.readInt();
          int oy = in.readInt();
          int ox2 = in.readInt();
          int oy2 = in.readInt();
          ((ImageObject) pe).setUnrotx( ox);
          ((ImageObject) pe).setUnroty( oy);
          ((ImageObject) pe).setUnrotx2( ox2);
          ((ImageObject) pe).setUnroty2( oy2);
          
          if (type == 16) 
          {
            String moviefileName = in.readUTF();
            // A movie path is always rebased onto directoryName when set, with no exception for
            // web or executable paths.
            if (directoryName != null)
              moviefileName = directoryName + File.separator + moviefileName.substring(moviefileName.lastIndexOf(File.separator) + 1);
            File movieFile = new File( moviefileName );
            if (movieFile.exists())
            {
              try
              {
                // The movie is handed to the main form only if the file exists, and QuickTime is
                // supported or the name ends in "swf". Then wasSavedQT keeps the placeholder image
                // out of the shape list.
                if (ResourceManager.getInstance().isQTSuported() || moviefileName.toLowerCase().endsWith("swf"))
                {
                  Rectangle bounds = new Rectangle( ox, oy, ox2 - ox, oy2 - oy);
                  ResourceManager.getInstance().getMainForm().saveQTData(moviefileName, new Point(x,y), pageNum, bounds);
                  wasSavedQT = true;
                }
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }
          break;

        case 17:
          int arrowline = in.readInt();
          // An arrow value of 7 marks a variable arrow, which carries a colour flag and two z
          // floats. Other values are stored as the arrow style of a plain ArrowLine.
          if( arrowline == 7 )
          {
            pe = new VariableArrowShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth);
            ((VariableArrowShape) pe).setVariableColour(in.readBoolean());
            ((VariableArrowShape) pe).setZValues( in.readFloat(), in.readFloat());
          }
          else
          {
            pe = new ArrowLine(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth, arrowline);
          }
          break;

        case 20:
          pe = new GraphShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth);
          double xstart = in.readDouble();
          double ystart = in.readDouble();
          double xend = in.readDouble();
          double yend = in.readDouble();
          ((GraphShape) pe).setAxis(xstart, ystart, xend, yend);
          double xstep = in.readDouble();
          double ystep = in.readDouble();
          double xdiv = in.readDouble();
          double ydiv = in.readDouble();          
          ((GraphShape) pe).setParams( xstep, ystep, xdiv, ydiv);          
          ((GraphShape) pe).setLabelAxis( in.readBoolean());
          break;

        case 25:
          pe = new PerfectCircleShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 26:
          pe = new FillPerfectCircleShape(x, y, x1, y1, x2, y2, x3, y3, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        default:
          break;
        }
        pe.setAlpha(alpha);

        // Inside this branch transforms is already true, so the six-double matrix is always read
        // here.
        if (transforms)
        {
          try
          {
            double[] matrix = new double[6];
            for (int i = 0; i < 6; i++)
              matrix[i] = in.readDouble();
            AffineTransform at = new AffineTransform(matrix);
            pe.setTransform(at);
          }
          catch (IOException ioe)
          {
            ioe.printStackTrace();
          }
        }
        if (embeddedControls)
        {
          pe.hideOnClick(in.readBoolean());
          pe.hidden(in.readBoolean());
          pe.setUsingGotoPage(in.readBoolean());
          if (pe.usingGotoPage())
            pe.setGotoPage(in.readInt());
          pe.setUsingLink(in.readBoolean());
          if (pe.usingLink())
          {
            String linkPath = in.readUTF();
            if (directoryName != null && 
                !linkPath.endsWith(".exe")  && !linkPath.startsWith("www") && !linkPath.startsWith("http") )
              linkPath = directoryName + File.separator + linkPath.substring(linkPath.lastIndexOf(File.separator) + 1);
            pe.setLink(linkPath);
          }
        }

        if (filled)
        {
          pe.setFilled(in.readBoolean());
            if ( pe.getFilled() )
              pe.setFillColour(new Color(in.readInt()));
        }
        
        if (hasPolygonShapes)
        {
          pe.setIsLocked(in.readBoolean());
          pe.setIsClone(in.readBoolean());
        }
        if (pe != null && !wasSavedQT)
          shapes.add(pe);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    else
    // read simple shape - no transforms
    {
      // Pre-transform layout: no alpha, control, fill or lock groups follow, and triangles always
      // use the default kind.
      try
      {
        int x = in.readInt();
        int y = in.readInt();
        int width = in.readInt();
        int height = in.readInt();
        int colour = in.readInt();
        double lineWidth = in.readDouble();
        String triangleType = "EQUILATERAL";
        TuioPageElement pe = null;
        switch (type)
        {
        case 1:
          pe = new FillCircleShape(x, y, width, height, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 2:
          pe = new CircleShape(x, y, width, height, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 3:
          pe = new FillRectangleShape(x, y, width, height, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 4:
          pe = new RectangleShape(x, y, width, height, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 5:
          pe = new FillTriangleShape(x, y, width, height, 1.0, 1.0, new Color(colour), (float) lineWidth, triangleType);
          break;

        case 6:
          pe = new TriangleShape(x, y, width, height, 1.0, 1.0, new Color(colour), (float) lineWidth, triangleType);
          break;

        case 7:
          pe = new StraightLine(x, y, width, height, 1.0, 1.0, new Color(colour), (float) lineWidth);
          break;

        case 9:
          int imwidth = in.readInt();
          int imheight = in.readInt();

          pe = new ImageObject(x, y, width, height, 1.0, 1.0, new Color(colour), (float) lineWidth);
          int[] rgbData = null;

          int rgbDataLength = in.readInt();
          if (rgbDataLength > 0)
          {
            rgbData = readIntArray(in, rgbDataLength);
          }
          ((ImageObject) pe).setImageData(imwidth, imheight, rgbData);
          break;
        }
        if (pe != null && !wasSavedQT)
          shapes.add(pe);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * read a TextObject
   *  
   * @param shapes
   *          the shapes to add to
   * @param in
   *          the data input stream
   */
  protected void readTextElement(Vector<TuioPageElement> shapes, DataInputStream in)
  {
    try
    {
      // Record layout: position, font name, size, colour, text, bold, italic and underline flags,
      // then alpha, highlight and complete-word fields by version, then angle, scale and matrix
      // when transforms is set, and the shared control, fill and lock groups.
      int x = in.readInt();
      int y = in.readInt();
      String fontStr = in.readUTF();
      int size = in.readInt();
      int colour = in.readInt();
      String content = in.readUTF();
      boolean bold = in.readBoolean();
      boolean italic = in.readBoolean();
      boolean underline = in.readBoolean();
      float alpha = 100.0f;
      boolean selected = false;
      boolean completeWord = true;
      Color texthigilightColor = Color.YELLOW;
      
      if (version >= WIZTEACH_VERSION)
        alpha = in.readFloat();
      else if (transparency)
        alpha = in.readInt();
      if (version >= WORD_SELECT_VERSION)
      {
        selected = in.readBoolean();
        if (selected) 
        {
          // The stored highlight colour is rebuilt with alpha 100 out of 255, so it always draws
          // partly transparent.
          texthigilightColor = new Color(in.readInt());
          texthigilightColor = new Color(texthigilightColor.getRed(), 
                                         texthigilightColor.getGreen(),
                                         texthigilightColor.getBlue(),
                                         100);
        }
      }
      
      if (version >= RTF_TEXT_VERSION)
      {
        completeWord = in.readBoolean();
      }

      TextObject t = null;
      t = new TextObject(x, y, fontStr, size, ResourceManager.getInstance().getFontManager().getFontStyle(bold, italic),
          new Color(colour));
      t.setString(content);
      t.setUnderLine(underline);
      
      t.setCompleteWord(completeWord);
      
      // Alpha applies only when transparency is set; otherwise the default 100 stays.
      if (transparency)
        t.setAlpha(alpha);

      if (transforms)
      {
        float ang = 0.0f;
        
        // The angle type follows the alpha rule: float from WIZTEACH_VERSION on, double before.
        if (version >= WIZTEACH_VERSION)
          ang = in.readFloat();
        else
          ang = (float) in.readDouble();
        double resX = in.readDouble();
        double resY = in.readDouble();
        t.setAngle(ang);
        t.setResizeScale(resX, resY);
        try
        {
          double[] matrix = new double[6];
          for (int i = 0; i < 6; i++)
            matrix[i] = in.readDouble();
          AffineTransform at = new AffineTransform(matrix);
          t.setTransform(at);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
      if (embeddedControls)
      {
        t.hideOnClick(in.readBoolean());
        t.hidden(in.readBoolean());
        t.setUsingGotoPage(in.readBoolean());
        if (t.usingGotoPage())
          t.setGotoPage(in.readInt());
        t.setUsingLink(in.readBoolean());
        if (t.usingLink())
        {
          String linkPath = in.readUTF();
          if (directoryName != null && 
              !linkPath.endsWith(".exe") && !linkPath.startsWith("www") && !linkPath.startsWith("http"))
            linkPath = directoryName + File.separator + linkPath.substring(linkPath.lastIndexOf(File.separator) + 1);
          t.setLink(linkPath);
        }
        
        if (isLink(t.getString()))
        { // text that looks like a link becomes a hyperlink
          t.setLink( t.getString() );
          t.setUsingLink(true);
          t.setUnderLine(true);
        }
      }
      
      if (filled)
      {
        // Text records carry the fill boolean, but only to skip it; no fill colour follows for
        // text.
        in.readBoolean();
      }
      
      if (hasPolygonShapes)
      {
        t.setIsLocked ( in.readBoolean() );
        t.setIsClone( in.readBoolean() );
      }
      
      
      t.setSelected(selected);
      if ( selected )
        t.setHighlightColor( texthigilightColor );
      
      // Splitting on spaces with delimiters kept turns "to be" into "to", " ", "be". Each word
      // becomes a clone placed at startX, and each space moves startX past the previous word. A
      // single word, or a text made only of spaces, keeps the original TextObject.
      StringTokenizer strtok = new StringTokenizer( content, " ", true );
      Sentance sentance = new Sentance();
      Point txtLoc = new Point( t.getXLocation(), t.getYLocation() );
      int startX = txtLoc.x;
      while (strtok.hasMoreTokens())
      {
        String token = strtok.nextToken();
        // Each token works on a clone, so the original t is left intact for the single-word case.
        TextObject tobj = (TextObject)t.clone();
        tobj.moveTo( startX, txtLoc.y, 1.0, 1.0 );
        if ( !token.equals(" ") )
        {
          tobj.setString( token );
          sentance.addShape( tobj );
        }
        else
        {
          // move the start point past the previous word and the space
          if ( sentance.getSize() > 0 )
          {
            Rectangle r = ((TextObject) sentance.getLastShape()).getBounds();
            // Repeated spaces each add the last word's width again, because the sentence's last
            // shape does not change until the next word arrives.
            startX  +=  r.width + calculateWidth(tobj);
          }
        }
      }
      
      // The sentence replaces the text only when it holds more than one word.
      if(sentance.getSize() > 1)
        shapes.add(sentance);
      else
        shapes.add(t);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  protected int calculateWidth(TextObject tobj)
  {
    // Only the render context is needed from the renderer's graphics, so the graphics object is
    // released as soon as the context is taken.
    Graphics2D outDev = (Graphics2D) DrawDomain.getInstance().getPageRenderer().getGraphics();
    FontRenderContext frc = outDev.getFontRenderContext();
    outDev.dispose();
    Rectangle2D r = tobj.getFont().getStringBounds( "CHUTNEY", frc ); // 7-letter sample for the average character width
    // The cast applies to the width before the integer division. A sample width of 70.0 gives 70 /
    // 7 = 10, then 10 * 3 * 40 = 1200.
    return (int)r.getWidth()/7*3*40;
  }
  
  /**
   * write a circle
   *  
   * @param c
   *          the circle shape to write
   * @param out
   *          the data output stream
   */
  protected void writeCircleShape(CircleShape c, DataOutputStream out)
  {
    try
    {
      // Writes the same geometry order readCircleShape reads: start point, then four cubic
      // segments of three points each.
      out.writeDouble(c.getOstart().x);
      out.writeDouble(c.getOstart().y);

      out.writeDouble(c.getOcub1()[0].x);
      out.writeDouble(c.getOcub1()[0].y);
      out.writeDouble(c.getOcub1()[1].x);
      out.writeDouble(c.getOcub1()[1].y);
      out.writeDouble(c.getOcub1()[2].x);
      out.writeDouble(c.getOcub1()[2].y);

      out.writeDouble(c.getOcub2()[0].x);
      out.writeDouble(c.getOcub2()[0].y);
      out.writeDouble(c.getOcub2()[1].x);
      out.writeDouble(c.getOcub2()[1].y);
      out.writeDouble(c.getOcub2()[2].x);
      out.writeDouble(c.getOcub2()[2].y);

      out.writeDouble(c.getOcub3()[0].x);
      out.writeDouble(c.getOcub3()[0].y);
      out.writeDouble(c.getOcub3()[1].x);
      out.writeDouble(c.getOcub3()[1].y);
      out.writeDouble(c.getOcub3()[2].x);
      out.writeDouble(c.getOcub3()[2].y);

      out.writeDouble(c.getOcub4()[0].x);
      out.writeDouble(c.getOcub4()[0].y);
      out.writeDouble(c.getOcub4()[1].x);
      out.writeDouble(c.getOcub4()[1].y);
      out.writeDouble(c.getOcub4()[2].x);
      out.writeDouble(c.getOcub4()[2].y);

      out.writeInt(c.getColour().getRGB());
      out.writeDouble(c.getLineWidth());
      
      // Written from the hasPolygonShapes flag, not from version, so this field follows whatever
      // doVersionInfo last set.
      if (hasPolygonShapes) 
        out.writeBoolean(c.isSemiCircle());
      
      if (version >= TRANSPARENCY_VERSION)
        out.writeFloat(c.getAlpha());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * write a RoundedRectangleShape
   *  
   * @param roundrect
   *          the rounded rectangle shape to write
   * @param out
   *          the data output stream
   */
  protected void writeRoundedRectangleShape(RoundedRectangleShape roundrect, DataOutputStream out)
  {
    try
    {
      out.writeDouble(roundrect.getOstart().x);
      out.writeDouble(roundrect.getOstart().y);
      
      out.writeDouble(roundrect.getOline1().x);
      out.writeDouble(roundrect.getOline1().y);
  
      out.writeDouble(roundrect.getOcub1()[0].x);
      out.writeDouble(roundrect.getOcub1()[0].y);
      out.writeDouble(roundrect.getOcub1()[1].x);
      out.writeDouble(roundrect.getOcub1()[1].y);
      out.writeDouble(roundrect.getOcub1()[2].x);
      out.writeDouble(roundrect.getOcub1()[2].y);
      
      out.writeDouble(roundrect.getOline2().x);
      out.writeDouble(roundrect.getOline2().y);
      
      out.writeDouble(roundrect.getOcub2()[0].x);
      out.writeDouble(roundrect.getOcub2()[0].y);
      out.writeDouble(roundrect.getOcub2()[1].x);
      out.writeDouble(roundrect.getOcub2()[1].y);
      out.writeDouble(roundrect.getOcub2()[2].x);
      out.writeDouble(roundrect.getOcub2()[2].y);

      out.writeDouble(roundrect.getOline3().x);
      out.writeDouble(roundrect.getOline3().y);
      
      out.writeDouble(roundrect.getOcub3()[0].x);
      out.writeDouble(roundrect.getOcub3()[0].y);
      out.writeDouble(roundrect.getOcub3()[1].x);
      out.writeDouble(roundrect.getOcub3()[1].y);
      out.writeDouble(roundrect.getOcub3()[2].x);
      out.writeDouble(roundrect.getOcub3()[2].y);

      out.writeDouble(roundrect.getOline4().x);
      out.writeDouble(roundrect.getOline4().y);

      out.writeDouble(roundrect.getOcub4()[0].x);
      out.writeDouble(roundrect.getOcub4()[0].y);
      out.writeDouble(roundrect.getOcub4()[1].x);
      out.writeDouble(roundrect.getOcub4()[1].y);
      out.writeDouble(roundrect.getOcub4()[2].x);
      out.writeDouble(roundrect.getOcub4()[2].y);

      out.writeInt(roundrect.getColour().getRGB());
      out.writeDouble(roundrect.getLineWidth());
      
      // Alpha is always written as a float here, matching readRoundedRectangleShape, which reads
      // it with no version gate.
      out.writeFloat(roundrect.getAlpha());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * write file header
   * 
   * @param outFile
   *          the stream
   * @return boolean true if successful
   */
  protected boolean writeFileHeader(BufferedOutputStream outFile)
  {
    try
    {
      DataOutputStream out = new DataOutputStream(outFile);

      // The boolean slot is always written false, and the header goes out uncompressed; the caller
      // owns whatever stream follows.
      out.writeDouble(version);
      out.writeBoolean(false);
      out.writeInt(numberOfPages);
      out.flush();
      return true;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * write a freeform shape
   *  
   * @param pe
   *          the freeform shape to write
   * @param out
   *          the data output stream
   */
  protected void writeFreeFormShape(FreeFormShape pe, DataOutputStream out)
  {
    try
    {
      // The filled flag goes right after the count, in the position readFreeFormShape expects
      // before the points.
      int total_points = pe.getTotal_Points();
      out.writeInt(pe.getTotal_Points());
      out.writeBoolean( pe.getFilled() );
      for (int i = 0; i < total_points; i++)
      {
        out.writeInt(pe.getOnodes()[i].x);
        out.writeInt(pe.getOnodes()[i].y);
      }
      out.writeInt(pe.getColour().getRGB());
      out.writeFloat(pe.getLineWidth());
      out.writeFloat(pe.getAlpha());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }

  /**
   * write an image
   *  
   * @param imObj
   *          the image object to write
   * @param out
   *          the data output stream
   */
  protected void writeImageElement(ImageObject imObj, DataOutputStream out)
  {
    try
    {
      // The common shape fields come first, then the pixel block, matching the type 9 branch of
      // readShapePageElement.
      writeShapePageElement(imObj, out);
      // get data from ImageObject's properties to write to out
      BufferedImage buf = imObj.getOrigImage();
      out.writeInt(buf.getWidth());
      out.writeInt(buf.getHeight());
      // Pixels are taken row by row with a scan size of the image width, so the count written
      // equals width times height.
      int[] rgbData = buf.getRGB(0, 0, buf.getWidth(), buf.getHeight(), null, 0, buf.getWidth());
      out.writeInt(rgbData.length);
      for (int i = 0; i < rgbData.length; i++)
        out.writeInt(rgbData[i]);
      
      // The angle is written as a float, matching files from WIZTEACH_VERSION on.
      out.writeFloat(imObj.getAngle());
      out.writeInt(imObj.getUnrotx());
      out.writeInt(imObj.getUnroty());
      out.writeInt(imObj.getUnrotx2());
      out.writeInt(imObj.getUnroty2());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * write a polygonshape
   *  
   * @param pe
   *          the polygon shape to write
   * @param out
   *          the data output stream
   */
  protected void writePolygonShape(PolygonShape pe, DataOutputStream out)
  {
    try
    {
      out.writeInt(pe.getSides());
      out.writeBoolean(pe.getIsStarShape());
      out.writeBoolean( pe.isFilledPolygon() );
      // A five-sided star writes twice as many points, the same rule readPolygonShapeElement uses
      // when reading.
      int sides = pe.getSides();
      if (pe.getIsStarShape() && sides == 5)
        sides = sides * 2;
      for (int i = 0; i < sides; i++)
      {
        out.writeDouble(pe.getOcub1()[i].x);
        out.writeDouble(pe.getOcub1()[i].y);
      }
      out.writeInt(pe.getColour().getRGB());
      out.writeFloat(pe.getLineWidth());
      out.writeFloat(pe.getAlpha());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }

  /**
   * write a QuickTime(movie/swf) player
   *  
   * @param pe
   *          the shapeobject to write
   * @param out
   *          the data output stream
   */
  protected void writeQTFElement(TuioPageElement pe, DataOutputStream out)
  {
    try
    {
      // A movie is stored as its placeholder image record followed by the movie's file path.
      writeImageElement( ((MoviePlayer)pe).getImageObject(), out );
      out.writeUTF( ((MoviePlayer)pe).getFilePath() ); 
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * write a polyLine
   *  
   * @param pl
   *          the polyline to write
   * @param out
   *          the data output stream
   */
  protected void writePolyLine(PolyLine pl, DataOutputStream out)
  {
    try
    {
      out.writeInt(pl.colour.getRGB());
      out.writeDouble(pl.getPolyWidth());
      // The type code comes from getLineType, so it depends on version as well as on the line's
      // class.
      out.writeInt(getLineType(pl));
      
      if (version >= TRANSPARENCY_VERSION)
        out.writeFloat(pl.getAlpha());
      
      // The creative pen data is written only from POLYGON_SHAPE_VERSION on, in the field order
      // readPolyLine reads it.
      if (version >= POLYGON_SHAPE_VERSION)
      {
        out.writeInt(pl.getCreativePenNo());
        if (pl.getCreativePenNo() == 11)
        {        
          String textstr = (String) pl.getCreativeTextArray()[0];
          String fontname = (String) pl.getCreativeTextArray()[1];
          int style = (Integer) pl.getCreativeTextArray()[2];
          int size = (Integer) pl.getCreativeTextArray()[3];
          boolean isrepeative = (Boolean) pl.getCreativeTextArray()[4];
          
          out.writeUTF(textstr);
          out.writeUTF(fontname);
          out.writeInt(style);
          out.writeInt(size);
          out.writeBoolean(isrepeative);
        }
        if ( pl.getCreativePenNo() == 12 )
        {
          out.writeInt(pl.getCreativeShapeArray().length);
          for( int i=0; i<pl.getCreativeShapeArray().length; i++ )
            out.writeUTF( pl.getCreativeShapeArray()[i] );
        }
      }
            
      out.writeInt(pl.getNpoints());

      // The original point lists are copied to arrays once, so the loop indexes arrays rather than
      // the lists.
      Integer[] xpnt = pl.oxpoints.toArray(new Integer[0]);
      Integer[] ypnt = pl.oypoints.toArray(new Integer[0]);
      for (int i = 0; i < pl.getNpoints(); i++)
      {
        out.writeInt(xpnt[i]);
        out.writeInt(ypnt[i]);
      }
      // Per-point floats are written for instances of VariableWidthLine, after all the
      // coordinates.
      if( pl instanceof VariableWidthLine )
      {
        float[] zpnt = ((VariableWidthLine)pl).getZpoints();
        for (int i = 0; i < pl.getNpoints(); i++)
        {
          out.writeFloat( zpnt[i] );
        }  
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * write a ShapePageElement
   *  
   * @param s
   *          the shape to write
   * @param out
   *          the data output stream
   */
  protected void writeShapePageElement(ShapePageElement s, DataOutputStream out)
  {
    try
    {
      // Writes the four coordinate pairs, then colour and width: the eight-int layout that the
      // transforms branch of readShapePageElement reads.
      out.writeInt(s.getOx());
      out.writeInt(s.getOy());
      out.writeInt(s.getOx1());
      out.writeInt(s.getOy1());
      out.writeInt(s.getOx2());
      out.writeInt(s.getOy2());
      out.writeInt(s.getOx3());
      out.writeInt(s.getOy3());
      out.writeInt(s.getColour().getRGB());
      out.writeDouble(s.getLineWidth());
      
      if (version >= TRANSPARENCY_VERSION)
        out.writeFloat(s.getAlpha());
      
      // The triangle kind string is written only for triangles, and only from INTERIM_VERSION on,
      // so non-triangle records have the same length at every version.
      if (version >= INTERIM_VERSION && s instanceof TriangleShape)
        out.writeUTF( ((TriangleShape)s).getTriangleType() ); 
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * write a ArrowLine element
   *  
   * @param s
   *          the shape to write
   * @param out
   *          the data output stream
   */
  protected void writeArrowLineElement(ArrowLine s, DataOutputStream out)
  {
    writeShapePageElement(s, out);
    try
    {
      // The arrow style int follows the common fields; a variable arrow adds its colour flag and
      // first and last z values.
      out.writeInt(s.getArrowLine());
      if (s instanceof VariableArrowShape)
      {
        out.writeBoolean( ((VariableArrowShape)s).getIsVariableColour() );
        out.writeFloat( ((VariableArrowShape)s).getZFirst() );
        out.writeFloat( ((VariableArrowShape)s).getZLast() );
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * write a GraphShape
   *  
   * @param gsh
   *          the shape to write
   * @param out
   *          the data output stream
   */
  protected void writeGraphShape(GraphShape gsh, DataOutputStream out)
  {
    writeShapePageElement(gsh, out);
    try
    {
      // Axis start and end, steps and divisions, and the label flag are written in the order the
      // code 20 case of readShapePageElement reads them.
      out.writeDouble( gsh.getStartx() );
      out.writeDouble( gsh.getStarty() );
      out.writeDouble( gsh.getEndx() );
      out.writeDouble( gsh.getEndy() );
      out.writeDouble( gsh.getStepx() );
      out.writeDouble( gsh.getStepy() );
      out.writeDouble( gsh.getXdivisions() );
      out.writeDouble( gsh.getYdivisions() );
      out.writeBoolean( gsh.isLabelAxis() );
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * write an SVGFillShape
   *  
   * @param pl
   *          the SVG fill shape to write
   * @param out
   *          the data output stream
   */

  protected void writeSVGFillShape(SVGFillShape pl, DataOutputStream out)
  {
    // The polyline fields come first; the paint record follows in one of two layouts chosen by
    // version.
    writePolyLine(pl, out);
    if (version > TRANSPARENCY_VERSION)
    {
      try
      {
        int type = pl.getType();
        out.writeInt(type);
        if (type == SVGFillShape.LINEARGRADIENT)
        {
          LinearGradientPaint paint = (LinearGradientPaint)pl.getoPaint();
          Point2D startPoint = paint.getStartPoint();
          out.writeDouble(startPoint.getX());
          out.writeDouble(startPoint.getY());

          Point2D endPoint = paint.getEndPoint();
          out.writeDouble(endPoint.getX());
          out.writeDouble(endPoint.getY());

          float[] fractions = paint.getFractions();
          out.writeInt(fractions.length);
          for (int i = 0; i < fractions.length; i++)
          {
            out.writeFloat(fractions[i]);
          }

          Color[] colors = paint.getColors();
          out.writeInt(colors.length);
          for (int i = 0; i < colors.length; i++)
          {
            out.writeInt(colors[i].getRGB());
          }
          
          // The gradient's own transform, cycle method and colour space follow the colours,
          // matching readSVGShapePaint.
          AffineTransform at = paint.getTransform();
          double[] matrix = new double[6];
          at.getMatrix(matrix);
          for (int i = 0; i < 6; i++)
          {
            out.writeDouble(matrix[i]);
          }
          
          // Cycle methods map to file codes: REPEAT and REFLECT have their own codes, and anything
          // else is stored as no cycle.
          if ( paint.getCycleMethod().equals(MultipleGradientPaint.REPEAT))
            out.writeInt(SVGFillShape.CYCLE_METHOD_REPEAT);
          else if ( paint.getCycleMethod().equals(MultipleGradientPaint.REFLECT))
            out.writeInt(SVGFillShape.CYCLE_METHOD_REFLECT);
          else
            out.writeInt(SVGFillShape.CYCLE_METHOD_NO_CYCLE);
          
          if ( paint.getColorSpace().equals(MultipleGradientPaint.SRGB) )
            out.writeInt(SVGFillShape.COLOR_SPACE_SRGB);
          else
            out.writeInt(SVGFillShape.COLOR_SPACE_LINEAR_RGB);
          
          // Alpha is truncated to an int; readSVGShapePaint reads it back as an int.
          out.writeInt((int) pl.getAlpha());
        }
        else if (type == SVGFillShape.RADIALGRADIENT)
        {
          RadialGradientPaint paint = (RadialGradientPaint)pl.getoPaint();
          Point2D centerPoint = paint.getCenterPoint();
          out.writeDouble(centerPoint.getX());
          out.writeDouble(centerPoint.getY());

          float radius = paint.getRadius();
          out.writeFloat(radius);

          Point2D focusPoint = paint.getFocusPoint();
          out.writeDouble(focusPoint.getX());
          out.writeDouble(focusPoint.getY());

          float[] fractions = paint.getFractions();
          out.writeInt(fractions.length);
          for (int i = 0; i < fractions.length; i++)
          {
            out.writeFloat(fractions[i]);
          }

          Color[] colors = paint.getColors();
          out.writeInt(colors.length);
          for (int i = 0; i < colors.length; i++)
          {
            out.writeInt(colors[i].getRGB());
          }
          
          AffineTransform at = paint.getTransform();
          double[] matrix = new double[6];
          at.getMatrix(matrix);
          for (int i = 0; i < 6; i++)
          {
            out.writeDouble(matrix[i]);
          }
          
          if ( paint.getCycleMethod().equals(MultipleGradientPaint.REPEAT))
            out.writeInt(SVGFillShape.CYCLE_METHOD_REPEAT);
          else if ( paint.getCycleMethod().equals(MultipleGradientPaint.REFLECT))
            out.writeInt(SVGFillShape.CYCLE_METHOD_REFLECT);
          else
            out.writeInt(SVGFillShape.CYCLE_METHOD_NO_CYCLE);
          
          if ( paint.getColorSpace().equals(MultipleGradientPaint.SRGB) )
            out.writeInt(SVGFillShape.COLOR_SPACE_SRGB);
          else
            out.writeInt(SVGFillShape.COLOR_SPACE_LINEAR_RGB);
          
          out.writeInt((int) pl.getAlpha());
        }
        else if ( type == SVGFillShape.COLOUR || type == 0 )
        {
          Paint paint = pl.getPaint();
          // A non-Color paint under a colour type falls back to the shape's line colour, so
          // reading back always yields one colour int.
          out.writeInt( (paint instanceof Color) ? ((Color)paint).getRGB() : pl.getColour().getRGB() );
        }
        else if ( type == SVGFillShape.PATTERNPAINT )
        {
          // A pattern is stored as its node transform, the pattern rectangle as minimum and
          // maximum corners, and the pattern transform: 18 doubles in all.
          PatternPaint paint = (PatternPaint)pl.getPaint();
          
          // GraphicsNode                                   
          GraphicsNode gn = paint.getGraphicsNode();
          System.out.println("graphicsNode = " + gn.getClass().getName());
          AffineTransform gat = gn.getTransform();
          double[] gnmatrix = new double[6];
          gat.getMatrix(gnmatrix);
          for (int i = 0; i < 6; i++)
          {
            out.writeDouble(gnmatrix[i]);
          }
          
          // Rectangle2D
          Rectangle2D rect = paint.getPatternRect();
          out.writeDouble(rect.getMinX());
          out.writeDouble(rect.getMinY());
          out.writeDouble(rect.getMaxX());
          out.writeDouble(rect.getMaxY());
          
          // AffineTransform
          AffineTransform at = paint.getPatternTransform();
          double[] matrix = new double[6];
          at.getMatrix(matrix);
          for (int i = 0; i < 6; i++)
          {
            out.writeDouble(matrix[i]);
          }    
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      // Short paint record: only the type and the gradient points, fractions and colours, or a
      // colour int for COLOUR.
      try
      {
        int type = pl.getType();
        out.writeInt(type);
        if (type == SVGFillShape.LINEARGRADIENT)
        {
          LinearGradientPaint paint = (LinearGradientPaint)pl.getoPaint();
          Point2D startPoint = paint.getStartPoint();
          out.writeDouble(startPoint.getX());
          out.writeDouble(startPoint.getY());

          Point2D endPoint = paint.getEndPoint();
          out.writeDouble(endPoint.getX());
          out.writeDouble(endPoint.getY());

          float[] fractions = paint.getFractions();
          out.writeInt(fractions.length);
          for (int i = 0; i < fractions.length; i++)
          {
            out.writeFloat(fractions[i]);
          }

          Color[] colors = paint.getColors();
          out.writeInt(colors.length);
          for (int i = 0; i < colors.length; i++)
          {
            out.writeInt(colors[i].getRGB());
          }
        }
        else if (type == SVGFillShape.RADIALGRADIENT)
        {
          RadialGradientPaint paint = (RadialGradientPaint)pl.getoPaint();
          Point2D centerPoint = paint.getCenterPoint();
          out.writeDouble(centerPoint.getX());
          out.writeDouble(centerPoint.getY());

          float radius = paint.getRadius();
          out.writeFloat(radius);

          Point2D focusPoint = paint.getFocusPoint();
          out.writeDouble(focusPoint.getX());
          out.writeDouble(focusPoint.getY());

          float[] fractions = paint.getFractions();
          out.writeInt(fractions.length);
          for (int i = 0; i < fractions.length; i++)
          {
            out.writeFloat(fractions[i]);
          }

          Color[] colors = paint.getColors();
          out.writeInt(colors.length);
          for (int i = 0; i < colors.length; i++)
          {
            out.writeInt(colors[i].getRGB());
          }
        }
        else if ( type == SVGFillShape.COLOUR )
        {
          Paint paint = pl.getPaint();
          out.writeInt( (paint instanceof Color) ? ((Color)paint).getRGB() : pl.getColour().getRGB() );
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * write a text element
   *  
   * @param t
   *          the shape to write
   * @param out
   *          the data output stream
   */
  protected void writeTextElement(TextObject t, DataOutputStream out)
  {
    try
    {
      // Fields go out in the order readTextElement reads them, up to the angle and scale.
      out.writeInt(t.getXLocation());
      out.writeInt(t.getYLocation());
      out.writeUTF(t.getFont().getFontName());
      out.writeInt(t.getFont().getSize());
      out.writeInt(t.getColour().getRGB());
      out.writeUTF(t.getString());
      out.writeBoolean(t.isBold());
      out.writeBoolean(t.isItalic());
      out.writeBoolean(t.isUnderline());
      
      if (version >= TRANSPARENCY_VERSION)
          out.writeFloat(t.getAlpha());
      if (version >= WORD_SELECT_VERSION)
      {
        out.writeBoolean(t.selected);
        if (t.selected)
          out.writeInt(t.getHighlightColor().getRGB());  
      }
      if (version >= RTF_TEXT_VERSION)
        out.writeBoolean(t.getIsCompleteWord());
      
      // The angle is always written as a float and the two resize scales as doubles.
      out.writeFloat(t.getAngle());
      out.writeDouble(t.getResizeScaleX());
      out.writeDouble(t.getResizeScaleY());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void setWorkbookVersion(double pVersion)
  {
    // Only version changes. Flags such as hasPolygonShapes keep what doVersionInfo last set, and
    // writeCircleShape consults that flag rather than version.
    version = pVersion;
  }
  
  protected boolean canCreateDirectory()
  {
    // The left side fills externalFiles before the size is checked, so the order of the two
    // conditions matters.
    if ( hasExternalFiles()  && externalFiles.size() != 0 )
    {
      // The directory takes the workbook's name without its extension, and the workbook moves
      // inside it. "/home/u/lesson.tmb" gives the directory "/home/u/lesson" and the file
      // "/home/u/lesson/lesson.tmb".
      directoryName = filename.substring(0, filename.lastIndexOf('.'));
      filename =  directoryName + File.separator + 
                  filename.substring(filename.lastIndexOf(File.separator) + 1);

      // create the directory that holds the workbook and its external files
      File outputDir = new File(directoryName);
      boolean returnCode = true;
      // An existing directory is reused; a failed mkdir gives false, but the copies below are
      // still attempted.
      if( !outputDir.isDirectory() )
      {
        if (!outputDir.mkdir())
        {
          System.out.println("Error could not make directory: " + directoryName);
            returnCode = false;
        }
        else
          System.out.println("Made directory: " + directoryName);
      }
      
      String destinationPath;
      String sourceFilePath;
      String filenm;
      // Each external file is copied into the directory under its bare file name, so two sources
      // with the same name end up as one file.
      for( Iterator<String> extItr = externalFiles.iterator(); extItr.hasNext(); )
      {
        sourceFilePath = extItr.next();
        filenm = sourceFilePath.substring(sourceFilePath.lastIndexOf(File.separator) + 1);
        destinationPath = directoryName + File.separator + filenm;
        copyFile( sourceFilePath, destinationPath ) ; 
      }
      return returnCode;
    }
    // False when no external files exist; filename and directoryName are then left unchanged.
    return false;
  }

  
  private boolean hasExternalFiles()
  {
    // The scan covers every page's top-level elements and the direct members of drawing groups. A
    // movie contributes its file path; any other element contributes its link, unless the link
    // starts with "http" or "www" or ends with ".exe".
    externalFiles = new ArrayList<String>();
    boolean hasExternalFiles = false;
    for (int i=0; i<workBook.numberOfPages(); i++)
    {
      PageData pd = workBook.pageAt(i);
      TuioPageElement element;
      Enumeration<TuioPageElement> e = pd.getLines().elements();
      while (e.hasMoreElements())
      {
        element = e.nextElement();
        if ( element instanceof MoviePlayer )
        {
          externalFiles.add(((MoviePlayer) element).getFilePath());
          hasExternalFiles = true;
        }
        else if ( element.usingLink() )
        {
          if ( !element.getLink().startsWith("http") && 
               !element.getLink().startsWith("www") &&
               !element.getLink().endsWith(".exe"))
          {
            externalFiles.add(element.getLink());
            hasExternalFiles = true;
          }
        }
        else if ( element instanceof DrawingGroup )
        {
          // Only one level is searched; groups nested inside a group are checked for a movie or a
          // link, not for their members.
          Enumeration<TuioPageElement> en = ((DrawingGroup)element).shapes.elements();
          TuioPageElement subelement;
          while ( en.hasMoreElements() )
          {
            subelement = en.nextElement();
            if ( subelement instanceof MoviePlayer )
            {
              externalFiles.add(((MoviePlayer) subelement).getFilePath());
              hasExternalFiles = true;
            }
            else if ( subelement.usingLink() && !subelement.getLink().startsWith("http") && 
                                                !subelement.getLink().startsWith("www") &&
                                                !subelement.getLink().endsWith(".exe"))
            {
              externalFiles.add(subelement.getLink());
              hasExternalFiles = true;
            }
          }
          
        }
      }
    }
    return hasExternalFiles;
  }

  protected void doZip()
  {
    // Zips directoryName into a file of the same name plus ".tmb", then deletes the directory.
    // "/home/u/lesson" becomes "/home/u/lesson.tmb".
    Thread doZip = new Thread() 
    {
      @Override
      public void run()
      {
        try 
        {
          String zipfile = directoryName + ".tmb";
          
          ZipFolder zip = new ZipFolder();
          zip.doZip(directoryName,zipfile);
          
          File zipFolder = new File( directoryName ); 
          DirectoryTool.deleteDirectory( zipFolder );
        } 
        catch (Exception e) 
        {
          e.printStackTrace();
        }
      }
    } ;
    doZip.start();
    // The caller blocks on join until zipping and deletion finish, so the archive is complete when
    // doZip returns; an interrupt ends the wait early.
    try
    {
      doZip.join();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }   
  }
  
  protected void copyFile(String fromFile, String toFile)
  {
    FileInputStream from = null;
    FileOutputStream to = null;
    try
    {
        from = new FileInputStream(fromFile);
        to = new FileOutputStream(toFile);
        // Copies in 4096-byte chunks and writes only the bytes each read returned. An existing
        // target is replaced.
        byte[] buffer = new byte[4096];
        int bytesRead;

        while ((bytesRead = from.read(buffer)) != -1)
            to.write(buffer, 0, bytesRead); // write
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
        // Both streams are closed whether or not the copy failed, and errors from close are
        // ignored.
        if (from != null)
            try
            {
                from.close();
            }
            catch (IOException e)
            {
            }
        if (to != null)
            try
            {
                to.close();
            }
            catch (IOException e)
            {
            }
    }
  }
  
  public boolean isZippedFile()
  {
    boolean flag = false;
    
    if ( !filename.equals(null) || filename != "" )
    {
      // Only a file the zip helper recognises is unpacked; anything else leaves filename and
      // directoryName unchanged and returns false.
      ZipFolder zip = new ZipFolder();
      if (zip.isZipped(new File(filename)))
      {
        flag = true;
        File zipfile = new File(filename);
        
        String tempDir = DrawDomain.getInstance().getTempDirectory();
        // The folder name is the file's base name: the text between the last separator and the
        // last dot.
        String folderName = filename.substring(filename.lastIndexOf(File.separator)+1, 
                                               filename.lastIndexOf('.'));

        // A stamp of two-digit year through seconds is appended to the folder name, so unpacking
        // the same file again goes to a new folder.
        DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        tempDir += folderName+dateFormat.format(date);

        File zipFolder = new File( tempDir );
        zipFolder.mkdirs();
        if ( zipFolder.exists() && zipFolder.isDirectory() )
        {
          File unZipedFolder = zip.unzip(zipfile, zipFolder);
          // directoryName is set even if the unzipped folder turns out not to exist, and later
          // link rebasing uses it.
          directoryName = unZipedFolder.getAbsolutePath();
          if(unZipedFolder.exists())
          {
            // filename then points at the file of the same name inside the unzipped folder, which
            // load opens next.
            filename =  unZipedFolder.getAbsolutePath() + File.separator + 
                        filename.substring(filename.lastIndexOf(File.separator) + 1);
          }
          else
          {
            System.out.println( "unzipped folder doesn't exist: " + unZipedFolder.toString() );
          }
        }
        else
        {
          System.out.println( "folder doesn't exist: " + zipFolder.toString() );
        }
      }
      else
        System.out.println( " file NOT zipped" );
    }

    return flag;
  }  
}
