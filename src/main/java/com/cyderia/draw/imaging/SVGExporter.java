/*
 * Converts drawing page elements into SVG nodes inside a DOM document obtained from SvgGraphics,
 * and writes that document to a file through SvgGraphics.transformTheDom. A constructor first
 * creates the svg:svg root at 800 by 600. The one-element constructor then exports that element
 * and writes the file at once, while the file-name constructor leaves writing to export(). Both
 * export paths go through exportPage or exportElement, which dispatch each element by type to
 * addShape, addTextBox, addGroupOfText or addGraphShape. Those methods share instance scratch
 * fields (colours, rotation, attribute array, last node, id counter), and each element's calls
 * overwrite them.
 */
package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;
import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.IWB.SvgGraphics;
import com.cyderia.draw.PageData;
import com.cyderia.draw.drawshape.ArrowLine;
import com.cyderia.draw.drawshape.CircleShape;
import com.cyderia.draw.drawshape.DashedLine;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillPerfectCircleShape;
import com.cyderia.draw.drawshape.FillRectangleShape;
import com.cyderia.draw.drawshape.FillTriangleShape;
import com.cyderia.draw.drawshape.GraphShape;
import com.cyderia.draw.drawshape.HighlightLine;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.drawshape.PerfectCircleShape;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.SVGFillShape;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.ShapePageElement;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.fileIO.WorkBookExporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes page elements as SVG nodes into a DOM document and saves that
 * document to a file.
 */
public class SVGExporter extends WorkBookExporter
{
	/**
	 * Path the document is written to. writeGroupElementsToSVG replaces it with a per-group path,
	 * so later writes go there.
	 */
	private String tempFile = null;
	/**
	 * Keyed by output path; the shown code only removes entries, when writeToDocument deletes an
	 * existing file at that path.
	 */
	private final HashMap<String, Point2D.Double> mapPoints = new HashMap<String, Point2D.Double>();
	/**
	 * Paths writeToDocument has written. A path is dropped when its old file is deleted and added
	 * back once the new file exists, so a rewrite does not list it twice.
	 */
	private final Vector<String> files = new Vector<String>();
	/**
	 * Directory used as the prefix of the per-group file paths.
	 */
	private String dirPath = null;
	private final DrawDomain domain = DrawDomain.getInstance();
	/**
	 * Counter behind node ids such as "polyline3". addShape and addTextBox read it without
	 * advancing it, so exportElement advances it after each element.
	 */
	private int refid = 1;
	/**
	 * Id of the last node built; addShape returns it.
	 */
	private String shapeid;
	/**
	 * Stroke colour as #rrggbb, set by each add method before it builds its attribute array.
	 */
	private String color = null;
	/**
	 * Value placed in rotate(). addShape forces it to 0, while the text methods set it to the
	 * text's own angle.
	 */
	private double transform = 0;
	/**
	 * Used only to parse the angle string in addShape.
	 */
	private static DecimalFormat decFormat = new DecimalFormat("###.##");
	/**
	 * Fill as #rrggbb, or "none" for unfilled shapes.
	 */
	private String fillcolor = null;
	/**
	 * DOM document that all nodes go into; each write serialises the whole of it to tempFile.
	 */
	private Document document;

	/**
	 * Node that new elements are appended to: the root, or the current svg:page in the multi-page
	 * export.
	 */
	private Element svg;
	private Element e = null;
	/**
	 * Last attribute array built, laid out as alternating name and value strings for makeNode.
	 */
	private String[] desc = null;
	/**
	 * Display size captured at construction; export() restores it after scaling the page to
	 * SVGPageDim.
	 */
	private Dimension pageDim = domain.getPageRenderer().displayDimension;
	/**
	 * Size of the SVG root, and the size export() scales the page to before writing.
	 */
	private Dimension SVGPageDim = new Dimension(800, 600);

	/**
	 * Only prepares the root; nothing is written until export() or export(progressBar) is called.
	 */
	public SVGExporter(final String filename)
	{
		tempFile = filename;
		document = SvgGraphics.getDocument();		
		// The root must exist before any export call, since exportElement appends to svg.
		writeToSvg();

	}
	
	/**
	 * Exports one element to filename straight away; failures are printed, not thrown.
	 */
	public SVGExporter(final String filename,TuioPageElement element)
	{
		tempFile = filename;
		document = SvgGraphics.getDocument();		
		// Builds the same root as writeToSvg, which exportElementToClipart then appends the
		// element to.
		writeElementToSvg(element);
		
		try
		{
			exportElementToClipart(element);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// create the svg root node of the document
	private void writeElementToSvg(TuioPageElement element)
	{
		System.out.println("write to SVG:");

		final String w = Double.toString(SVGPageDim.getWidth());
		final String h = Double.toString(SVGPageDim.getHeight());
		// With 800 by 600 this gives "0 0 800.0 600.0", since Double.toString keeps the decimal
		// part.
		final String viewbox = "0 0 " + w + " " + h;

		svg = SvgGraphics.makeNode(document, null, "svg:svg", new String[]
		{ "xmlns:svg", "http://www.w3.org/2000/svg", "version", "1.1", "width", w, "height", h, "viewbox", viewbox });

	
	}

	/**
	 * Scales the current page to SVGPageDim and re-renders so the scaled coordinates are in place.
	 * It then writes the page, scales back to pageDim and re-renders the display.
	 */
	public void export()
	{
		try
		{
			final PageData pd = domain.getCurrentPage();
			// Scaling must come before exportPage, because the written coordinates are read from
			// the elements as they are at that moment.
			pd.scaleLines(SVGPageDim);

			domain.getPageRenderer().render();
			domain.getPageRenderer().fireUpdateEvent();
			domain.getPageRenderer().getPrimaryInputHandler().cleanUp();
			exportPage(pd);
			// Restores the on-screen size captured when this exporter was built.
			pd.scaleLines(pageDim);
			domain.getPageRenderer().render();
			domain.getPageRenderer().fireUpdateEvent();
			domain.getPageRenderer().getPrimaryInputHandler().cleanUp();
			System.gc();

		}
		catch (final Exception de)
		{
			// Failures are only printed; the caller gets no result.
			System.err.println(de.getMessage());
		}
	}

	/**
	 * progressBar is not used. Each page goes into its own svg:page of one svg:pageset, as the IWB
	 * export writes pages. Pages are written at their current scale, without the rescaling done by
	 * export(). Any exception stops the loop, prints its message and returns false.
	 */
	public boolean export(final CloseableProgressDialog progressBar)
	{

		boolean ret = true;
		try
		{
			// The pageset is created once under the root. Each page node then becomes svg, so
			// exportElement appends that page's elements into it.
			final Element pageset = SvgGraphics.makeNode(document, svg, "svg:pageset", null);
			for (int i = 0; i < domain.numPages(); i++)
			{
				final PageData pd = domain.getPageAt(i);
				svg = SvgGraphics.makeNode(document, pageset, "svg:page", new String[] { "id", "page" + (i + 1) });
				// exportPage writes the file after every page, so the file grows page by page and
				// the last write holds all of them.
				exportPage(pd);
			}
			System.gc();
		}
		catch (final Exception e)
		{
			System.err.println(e.getMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * Exports the page's elements in the order getLines holds them, appending each in turn, then
	 * writes the whole document to tempFile.
	 */
	public void exportPage(final PageData pd) throws Exception
	{
		final boolean hasBackground = pd.hasBackground;

		final Enumeration<TuioPageElement> scShapes = pd.getLines().elements();
		while (scShapes.hasMoreElements())
		{
			final TuioPageElement element = scShapes.nextElement();

			exportElement(element);

		}
		SvgGraphics.transformTheDom(document, tempFile);
	}
	
	/**
	 * Appends one element to the current document and writes the whole document to tempFile.
	 */
	public void exportElementToClipart(TuioPageElement element) throws Exception
	{

			exportElement(element);
		SvgGraphics.transformTheDom(document, tempFile);
	}

	// create the svg root node of the document
	private void writeToSvg()
	{
		final String w = Double.toString(SVGPageDim.getWidth());
		final String h = Double.toString(SVGPageDim.getHeight());
		final String viewbox = "0 0 " + w + " " + h;

		// The new root becomes svg, which later nodes are appended to.
		svg = SvgGraphics.makeNode(document, null, "svg:svg", new String[]
		{ "xmlns:svg", "http://www.w3.org/2000/svg", "version", "1.1", "width", w, "height", h, "viewbox", viewbox });

	}

	// this method write all the group elements to a document then saved as an
	// SVG
	private NodeList writeGroupElementsToSVG(final Element page)
	{
		// check for group elements
		final NodeList grouplist = page.getElementsByTagName("svg:g");
		final Vector<String> groupRefID = new Vector<String>();
		NodeList shapelist = page.getChildNodes();

		// For each svg:g under page, gathers the ref of its iwb:element children. It copies the
		// matching top-level elements of page into a new document, removes them from page and
		// writes that document to its own file.
		for (int g = 0; g < grouplist.getLength(); g++)
		{
			final Element groupElement = (Element) grouplist.item(g);
			final NodeList listOfgroupElements = groupElement.getChildNodes();
			for (int l = 0; l < listOfgroupElements.getLength(); l++)
			{
				final Node shaperef = listOfgroupElements.item(l);
				if (shaperef.getNodeName().equals("iwb:element"))
				{
					groupRefID.add(shaperef.getAttributes().getNamedItem("ref").getNodeValue());
				}

			}
			// A fresh document per group, so each group file holds only that group's shapes.
			final Document document = SvgGraphics.getDocument();

			final String w = Double.toString(domain.getPageRenderer().getBounds().getWidth());
			final String h = Double.toString(domain.getPageRenderer().getBounds().getHeight());
			SvgGraphics.makeNode(document, null, "svg", new String[]
			{ "xmlns:svg", "http://www.w3.org/2000/svg", "version", "1.1", "width", w, h, "600", "viewbox", "0 0 1000 1000" });

			// Each group gets its own file: temp_gr_0.svg for the first group, temp_gr_1.svg for
			// the next. tempFile stays set to the last one.
			tempFile = dirPath + File.separator + "temp_gr_" + g + ".svg";

			// append group child nodes
			shapelist = page.getChildNodes();
			Point2D.Double p = null;

			for (int e = 0; e < shapelist.getLength(); e++)
			{
				final Node shapeElement = shapelist.item(e);
				if (shapeElement.getNodeType() == Node.ELEMENT_NODE && shapeElement.getNodeName() != "iwb:group")
				{
					final String shapeRef = shapeElement.getAttributes().getNamedItem("ref").getNodeValue();
					if (groupRefID.contains(shapeRef))
					{
						// importNode with deep set to true copies the element and its subtree into
						// the other document; DOM does not allow appending a node owned by another
						// document.
						final Node dup = document.importNode(shapeElement, true);
						document.getDocumentElement().appendChild(dup);
						// Removing the node from page means the returned child list no longer
						// holds the grouped shapes.
						page.removeChild(shapeElement);
					}

				}
			}

			writeToDocument(document);

			shapelist = page.getChildNodes();
		}
		return shapelist;
	}

	// write the dom document to file
	private void writeToDocument(final Document document)
	{

		// A null document is ignored.
		if (document != null)
		{
			final File svgFile = new File(tempFile);

			// An existing file at the same path is deleted first. Its bookkeeping is dropped only
			// if the delete succeeds.
			if (svgFile.exists() && svgFile.isFile())
			{
				// if the file already exist in my vector collection remove it
				if (svgFile.delete())
				{

					if (files.contains(tempFile))
					{
						files.remove(tempFile);
					}
					if (mapPoints.containsKey(tempFile))
					{
						mapPoints.remove(tempFile);
					}
				}

			}
			// transform the DOM into an SVG document
			SvgGraphics.transformTheDom(document, tempFile);

			// The path is recorded only when the write actually produced a file.
			if (svgFile.exists() && svgFile.isFile())
			{
				files.add(new String(tempFile));

			}

		}
	}

	/**
	 * Works out a graph's grid and axis layout (gaps, axis positions, tick marks, label values)
	 * and takes an id from refid for each part.
	 */
	private void addGraphShape(final GraphShape ge) throws IOException
	{
		String pathstr = null;
		// Number of subdivided units along x. For example, start -5, end 5 and 1 division give 10.
		final int xrange = ShapePageElement.round((ge.getEndx() - ge.getStartx()) * ge.getXdivisions());
		final int yrange = ShapePageElement.round((ge.getEndy() - ge.getStarty()) * ge.getYdivisions());
		final int dwidth = ge.getWidth();
		final int dheight = ge.getHeight();
		final int vertGap = ShapePageElement.round(dheight / (yrange / ge.getStepy() + 5));
		// The spacing leaves room for five extra steps. With width 300, xrange 10 and stepx 1,
		// horizGap is 300 / (10 + 5) = 20.
		final int horizGap = ShapePageElement.round(dwidth / (xrange / ge.getStepx() + 5));

		float stroke_width = ge.getLineWidth();
		BasicStroke stroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		stroke = ge.getStroke();
		String line_join = null;
		String line_cap = null;

		// Maps the AWT end cap to the SVG stroke-linecap keyword, falling back to "inherit".
		if (stroke.getEndCap() == BasicStroke.CAP_BUTT)
		{
			line_cap = "butt";
		}
		else if (stroke.getEndCap() == BasicStroke.CAP_ROUND)
		{
			line_cap = "round";
		}
		else if (stroke.getEndCap() == BasicStroke.CAP_SQUARE)
		{
			line_cap = "square";
		}
		else
		{
			line_cap = "inherit";
		}

		// Maps the AWT line join to the SVG stroke-linejoin keyword, falling back to "inherit".
		if (stroke.getLineJoin() == BasicStroke.JOIN_MITER)
		{
			line_join = "miter";
		}
		else if (stroke.getLineJoin() == BasicStroke.JOIN_ROUND)
		{
			line_join = "round";
		}
		else if (stroke.getLineJoin() == BasicStroke.JOIN_BEVEL)
		{
			line_join = "bevel";
		}
		else
		{
			line_join = "inherit";
		}
		ge.getAlpha();

		// Grid lines are blue; the axes below use black at width 3.
		color = Color2Hex(Color.blue);

		// background grid lines

		if (horizGap > 0)
		{
			// lines x,0,x,height
			
			for (int i = horizGap; i <= dwidth; i += horizGap)
			{

				// One vertical line per horizGap, from x = horizGap up to the width: 20, 40 and so
				// on up to 300 for the example above.
				pathstr = i + "," + 0 + "," + i + "," + dheight;
				shapeid = "polygon" + refid;
				
				refid++;
			}
		}
		// The positive-gap checks keep these loops from stepping by zero or a negative amount,
		// which would never end.
		if (vertGap > 0)
		{
			// lines 0,y,width,y

			for (int j = dheight; j > 0; j -= vertGap)
			{

				// Horizontal lines run from the bottom (y = height) upward, since y grows downward
				// in SVG.
				pathstr = ("0," + j + "," + dwidth + "," + j).toString();
				
				shapeid = "polygon" + refid;
				refid++;

			}

		}
		color = Color2Hex(Color.black);
		stroke = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		stroke_width = 3;
		
		// y axis

		int yaxis = horizGap * 2;

		// The y axis starts two gaps from the left and moves one horizGap right for each step from
		// starty that is still negative. Starty -3 with step 1 gives three more, so yaxis = 5 *
		// horizGap.
		for (int k = 0; ge.getStarty() + ge.getStepy() * k < 0; k++)
		{
			yaxis += horizGap;
		}
		
		// The axis runs from two gaps above the bottom up to the top of the y range.
		pathstr = yaxis + "," + (dheight - vertGap * 2) + "," + yaxis + ","
				+ ShapePageElement.round(dheight - vertGap * (yrange / ge.getStepy() + 2));
		
		shapeid = "polygon" + refid;
		
		refid++;

		int xaxis = dheight - vertGap * 2;

		// The x axis starts two gaps above the bottom and moves up one vertGap for each negative
		// step from startx.
		for (int k = 0; ge.getStartx() + ge.getStepx() * k < 0; k++)
		{
			xaxis -= vertGap;
		}
		pathstr = horizGap * 2 + "," + xaxis + "," + (dwidth - horizGap * 3) + "," + xaxis;
		
		shapeid = "polygon" + refid;
		
		refid++;

		// Ticks sit at columns m = 2 to xrange/stepx + 2. The column under the y axis is skipped
		// and every xdivisions-th column is kept; each tick is 5 units long, below the axis.
		for (int m = 2; m < xrange / ge.getStepx() + 3; m++)
		{
			if (!(horizGap * m == yaxis))
			{

				if ((m - 2) % ge.getXdivisions() == 0)
				{
					pathstr = (((horizGap * m) + ",") + xaxis + "," + (horizGap * m)) + "," + (xaxis + 5);
				
					shapeid = "polygon" + refid;
					
					refid++;

				}
			}
		}
		// The same for y, with ticks 5 units to the left of the axis.
		for (int m = 2; m < yrange / ge.getStepy() + 3; m++)
		{
			if (!(dheight - vertGap * m == xaxis))
			{

				if ((m - 2) % ge.getYdivisions() == 0)
				{
					pathstr = ((yaxis + ",") + (dheight - vertGap * m)) + "," + (yaxis - 5) + "," + (dheight - vertGap * m);
					
					shapeid = "polygon" + refid;
					
					refid++;
				}

			}
		}
		// axis labels
		if (ge.getLabelAxis())
		{
			final int height = 10;
			final String font_family = "Arial";
			final String font_style = "normal";
			final String font_weight = "normal";
			final int font_size = 8;
			// Labels start at startx and advance by stepx once per labelled tick, so they line up
			// with the ticks.
			double xlabel = ge.getStartx();

			for (int m = 2; m < xrange / ge.getStepx() + 3; m++)
			{
				if (!(horizGap * m == yaxis))
				{

					if ((m - 2) % ge.getXdivisions() == 0)
					{
						shapeid = "text" + refid;

						new StringBuilder().append(ge.getDecFormat().format(xlabel));
						
						if (xlabel >= 0)
						{
							xlabel += ge.getStepx();
						}
						else
						{
							xlabel += ge.getStepx();

						}

						refid++;

					}

				}
			}
			double ylabel = ge.getStarty();

			for (int m = 2; m < yrange / ge.getStepy() + 3; m++)
			{
				if (!(dheight - vertGap * m == xaxis))
				{

					if ((m - 2) % ge.getYdivisions() == 0)
					{

						
						shapeid = "text" + refid;

						new StringBuilder().append(ge.getDecFormat().format(ylabel));
						
						if (ylabel >= 0)
						{
							ylabel += ge.getStepy();
						}
						else
						{
							ylabel += ge.getStepy();

						}

						refid++;

					}
				}
			}

			// Axis name labels: "Y" near the top of the y axis and "X" near the right end of the x
			// axis.
			shapeid = "text" + refid;
			String txt = "Y";

			int x = yaxis;
			int y = (int) (vertGap * 2.5);
			int width = txt.length() + 5;
			refid++;
			
			shapeid = "text" + refid;
			txt = "X";
			
			x = (int) (dwidth - horizGap * 2.5);
			y = xaxis;
			width = txt.length() + 5;
			refid++;
			
		}

		refid++;

	}

	/**
	 * Formats the colour as #rrggbb, zero-padding each channel to two hex digits and dropping
	 * alpha. Color(255, 8, 0) gives ff, 08 and 00, so "#ff0800".
	 */
	private String Color2Hex(final Color c)
	{

		String hex = null;

		String red = Integer.toHexString(c.getRed() & 0xffffff);
		if (red.length() < 2)
		{

			red = "0" + red;
		}
		String green = Integer.toHexString(c.getGreen() & 0xffffff);
		if (green.length() < 2)
		{

			green = "0" + green;
		}
		String blue = Integer.toHexString(c.getBlue() & 0xffffff);
		if (blue.length() < 2)
		{

			blue = "0" + blue;
		}
		hex = "#" + red + green + blue;

		return hex;
	}

	/**
	 * Builds one SVG node for a shape or polyline under parent and returns its id. The node kind
	 * follows the first matching type in the chain below, so a type that matches two branches
	 * takes the earlier one.
	 */
	private String addShape(final PageElement pe, Element parent) throws IOException
	{
		System.out.println("add shape export to svg");
		// Defaults for elements that are neither ShapePageElement nor PolyLine.
		BasicStroke stroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		float stroke_width = 10;

		if (pe instanceof ShapePageElement)
		{
			stroke_width = ((ShapePageElement) pe).getLineWidth();
			stroke = ((ShapePageElement) pe).getStroke();
		}
		else if (pe instanceof PolyLine)
		{
			stroke_width = ((PolyLine) pe).getPolyWidth();
			stroke = ((PolyLine) pe).getStroke();
		}
		String line_join = null;
		String line_cap = null;

		if (stroke.getEndCap() == BasicStroke.CAP_BUTT)
		{
			line_cap = "butt";
		}
		else if (stroke.getEndCap() == BasicStroke.CAP_ROUND)
		{
			line_cap = "round";
		}
		else if (stroke.getEndCap() == BasicStroke.CAP_SQUARE)
		{
			line_cap = "square";
		}
		else
		{
			line_cap = "inherit";
		}

		if (stroke.getLineJoin() == BasicStroke.JOIN_MITER)
		{
			line_join = "miter";
		}
		else if (stroke.getLineJoin() == BasicStroke.JOIN_ROUND)
		{
			line_join = "round";
		}
		else if (stroke.getLineJoin() == BasicStroke.JOIN_BEVEL)
		{
			line_join = "bevel";
		}
		else
		{
			line_join = "inherit";
		}

		

		color = Color2Hex(pe.getColour());

		String angle = null;
	
		// exportElement passes only ShapePageElement or PolyLine here, so angle is set before it
		// is parsed.
		if (pe instanceof ShapePageElement)
		{
			angle = Double.toString(((ShapePageElement) pe).getAngle());
		}
		else if (pe instanceof PolyLine)
		{
			angle = Double.toString(((PolyLine) pe).getAngle());
		}

		try
		{
			transform = decFormat.parse(angle).doubleValue();
		}
		catch (final ParseException e1)
		{
			e1.printStackTrace();
		}
		System.out.println("transform: " + transform);
		// getShape() gives the outline already rotated (setRotationTransform moves the points,
		// the angle is only a record in radians), so no further rotation is written.
		transform = 0;

		if (pe.getFilled())
		{
			fillcolor = Color2Hex(pe.getFillColour());
		}
		else
		{
			fillcolor = "none";
		}
		
		// Element alpha is a percentage: 75 becomes 0.75, used for both fill and stroke opacity.
		double alpha = pe.getAlpha() / 100.0;

		// shape filled with a paint
		if (pe instanceof SVGFillShape)
		{

			shapeid = "polyline" + refid;
			final Paint paint = ((SVGFillShape) pe).getPaint();
			// A plain Color paint replaces the fill colour chosen above.
			if (paint instanceof Color)
			{
				fillcolor = Color2Hex((Color) paint);

			}
			else if (paint instanceof LinearGradientPaint)
			{

			}
			else if (paint instanceof RadialGradientPaint)
			{

			}


			// The points come from the outline already in place, as a list of x,y pairs.
			final String pathstr = getPath(pe);

			desc = new String[]
			{ "ref", shapeid, "transform", "rotate(" + transform + ")", "points", pathstr, "fill", fillcolor, "fill-opacity", Double.toString(alpha), "stroke", color, "stroke-width",
					Double.toString(stroke_width), "stroke-opacity", Double.toString(alpha), "stroke-linejoin", line_join, "stroke-linecap", line_cap };
			e = SvgGraphics.makeNode(document, parent, "svg:polyline", desc);
			parent.appendChild(e);
		}
		else if (pe instanceof DashedLine)
		{

			shapeid = "polyline" + refid;
			// The dash offset and lengths are taken from the element's own stroke.
			final String stroke_dashoffset = Float.toString(stroke.getDashPhase());

			final float[] stroke_dasharray = stroke.getDashArray();
			String dasharray = null;

			System.out.println("stroke_dasharray:" + stroke_dasharray);
			// Joins the dash lengths with commas, in the form stroke-dasharray expects: {6, 3}
			// becomes "6.0,3.0".
			for (int i = 0; i < stroke_dasharray.length; i++)
			{
				if (i == 0)
				{
					dasharray = Float.toString(stroke_dasharray[i]);
				}
				else
				{
					dasharray += "," + Float.toString(stroke_dasharray[i]);
				}
			}

	
			final String pathstr = getPath(pe);

			desc = new String[]
			{ "ref", shapeid, "transform", "rotate(" + transform + ")", "points", pathstr, "fill", fillcolor, "fill-opacity", Double.toString(alpha), "stroke", color, "stroke-width",
					Double.toString(stroke_width), "stroke-opacity", Double.toString(alpha), "stroke-linejoin", line_join, "stroke-linecap", line_cap, "stroke-dasharray", dasharray,
					"stroke-dashoffset", stroke_dashoffset };
			e = SvgGraphics.makeNode(document, parent, "svg:polyline", desc);
			parent.appendChild(e);
		}
		else if (pe instanceof PolyLine)
		{
			if(pe instanceof HighlightLine)
			{
				// Highlighter strokes are written at 40% opacity, overriding the element's alpha.
				alpha = .40;
			}
			shapeid = "polyline" + refid;
	
			final String pathstr = getPath(pe);

			desc = new String[]
			{ "ref", shapeid, "transform", "rotate(" + transform + ")", "points", pathstr, "fill", fillcolor, "fill-opacity", Double.toString(alpha), "stroke", color, "stroke-width",
					Double.toString(stroke_width), "stroke-opacity", Double.toString(alpha) };
			e = SvgGraphics.makeNode(document, parent, "svg:polyline", desc);
			parent.appendChild(e);
		}

		else if (pe instanceof PerfectCircleShape)
		{
			System.out.println("Exporting Perfect circle");
			final float cx = ((PerfectCircleShape) pe).getCenterX();
			final float cy = ((PerfectCircleShape) pe).getCenterY();
			final float rx = ((PerfectCircleShape) pe).getRadius();
			
			shapeid = "circle" + refid;

			// A filled perfect circle takes the stroke colour as its fill.
			if (pe instanceof FillPerfectCircleShape)
			{

				desc = new String[]
				{ "ref", shapeid, "cx", Float.toString(cx), "cy", Float.toString(cy), "r", Float.toString(rx), "fill", color, "fill-opacity", Double.toString(alpha), "stroke-opacity",
						Double.toString(alpha), "stroke", color, "stroke-width", Float.toString(stroke_width) };
			}
			else
			{

				desc = new String[]
				{ "ref", shapeid, "cx", Float.toString(cx), "cy", Float.toString(cy), "r", Float.toString(rx), "fill", fillcolor, "fill-opacity", Double.toString(alpha), "stroke-opacity",
						Double.toString(alpha), "stroke", color, "stroke-width", Float.toString(stroke_width) };

			}
			e = SvgGraphics.makeNode(document, parent, "svg:circle", desc);
			parent.appendChild(e);

		}
		else if (pe instanceof CircleShape)
		{
		
			shapeid = "ellipse" + refid;
			double x = ((CircleShape) pe).getCenterX();
			double y = ((CircleShape) pe).getCenterY();
			double rx = ((CircleShape) pe).getrX();
			double ry = ((CircleShape) pe).getrY();
			// SVG does not allow negative radii, so both radii are made positive.
			if (rx < 0)
			{
				rx = -rx;
			}
			if (ry < 0)
			{
				ry = -ry;
			}
			final String cx = Double.toString(x);
			final String cy = Double.toString(y);

			if (!((CircleShape) pe).isSemiCircle())
			{
				Element group = null;
				if (transform != 0)
				{

					group = SvgGraphics.makeNode(document, parent, "svg:g", new String[]
					{ "transform", "rotate(" + transform + ")" });
					parent.appendChild(group);
					parent = group;

				}
				
				if (pe instanceof FillCircleShape)
				{

					desc = new String[]
					{ "ref", shapeid, "cx", cx, "cy", cy, "rx", Double.toString(rx), "ry", Double.toString(ry), "fill", color, "fill-opacity", Double.toString(alpha), "stroke-opacity",
							Double.toString(alpha), "stroke", color, "stroke-width", Float.toString(stroke_width) };

				}
				else
				{
					desc = new String[]
					{ "ref", shapeid, "cx", cx, "cy", cy, "rx", Double.toString(rx), "ry", Double.toString(ry), "fill", fillcolor, "fill-opacity", Double.toString(alpha),
							"stroke-opacity", Double.toString(alpha), "stroke", color, "stroke-width", Float.toString(stroke_width) };
				}

				e = SvgGraphics.makeNode(document, parent, "svg:ellipse", desc);
				parent.appendChild(e);
			}
		
		}
		else if (pe instanceof ArrowLine)
		{

			shapeid = "polyline" + refid;
			
			final String pathstr = getPath(pe);

			final int arrowLine = ((ArrowLine) pe).getArrowLine();

			// dotted, dashed and wavy arrow lines
			if (arrowLine == 4 || arrowLine == 5 || arrowLine == 6)
			{

				// Uses a single dash length of twice the stroke width; SVG repeats a one-value
				// list, so width 3 gives "6.0", meaning 6 on and 6 off.
				final String stroke_dashoffset = Float.toString(stroke.getDashPhase());

				final float[] stroke_dasharray =
				{ stroke_width * 2 };
				String dasharray = null;

				for (int i = 0; i < stroke_dasharray.length; i++)
				{
					if (i == 0)
					{
						dasharray = Float.toString(stroke_dasharray[i]);
					}
					else
					{
						dasharray += "," + Float.toString(stroke_dasharray[i]);
					}
				}

				desc = new String[]
				{ "ref", shapeid, "transform", "rotate(" + transform + ")", "points", pathstr, "fill", fillcolor, "fill-opacity", Double.toString(alpha), "stroke", color, "stroke-width",
						Float.toString(stroke_width), "stroke-opacity", Double.toString(alpha), "stroke-linejoin", line_join, "stroke-linecap", line_cap, "stroke-dasharray", dasharray,
						"stroke-dashoffset", stroke_dashoffset };
			}

			else
			{
				desc = new String[]
				{ "ref", shapeid, "transform", "rotate(" + transform + ")", "points", pathstr, "fill", fillcolor, "fill-opacity", Double.toString(alpha), "stroke", color, "stroke-width",
						Float.toString(stroke_width), "stroke-opacity", Double.toString(alpha), "stroke-linejoin", line_join };
			}

			e = SvgGraphics.makeNode(document, parent, "svg:polyline", desc);
			parent.appendChild(e);

		}
		else
		{
			shapeid = "polygon" + refid;

			final String pathstr = getPath(pe);

			// Filled polygons, triangles and rectangles use the stroke colour as fill, overriding
			// fillcolor.
			if (pe instanceof PolygonShape && ((PolygonShape) pe).isFilledPolygon())
			{
				fillcolor = color;
			}
			else if ((pe instanceof FillTriangleShape) || (pe instanceof FillRectangleShape))
			{
				fillcolor = color;
			}

			desc = new String[]
			{ "ref", shapeid, "transform", "rotate(" + transform + ")", "points", pathstr, "fill", fillcolor, "fill-opacity", Double.toString(alpha), "stroke", color, "stroke-width",
					Float.toString(stroke_width), "stroke-opacity", Double.toString(alpha), "stroke-linejoin", line_join };
			e = SvgGraphics.makeNode(document, parent, "svg:polygon", desc);
			parent.appendChild(e);
		}
		// refid is not advanced here; callers do that, so two calls with no advance between them
		// would reuse an id.
		return shapeid;
	}

	/**
	 * Turns the element's outline into the text of an SVG points attribute.
	 */
	private String getPath(final PageElement pe)
	{
		StringBuffer d = new StringBuffer(40);
		
		// While this is false, each segment adds only its coordinates as space-separated x,y pairs
		// and closes add nothing. The true branches would write path commands instead.
		boolean pathflag = false;

		try
		{
			// The cast fails for a shape that is not a GeneralPath; the catch below turns that
			// into null.
			final GeneralPath path = (GeneralPath) pe.getShape();
			 

			final PathIterator pi = path.getPathIterator(null);
			final float[] seg = new float[8];
			int segType = 0;
			// A move to (0,0), a line to (10,5) and a close give " 0.0,0.0 10.0,5.0".
			while (!pi.isDone())
			{
				segType = pi.currentSegment(seg);
				
				switch (segType)
				{
					case PathIterator.SEG_MOVETO:
					if (pathflag)
					{
						d = d.append(" M " + (seg[0]) + " " + (seg[1]));
					}
					else
					{
						d = d.append(" " + (seg[0]) + "," + (seg[1]));
					}
		
					break;
					case PathIterator.SEG_LINETO:
					if (pathflag)
					{
						d = d.append(" L " + (seg[0]) + " " + (seg[1]));
					}
					else
					{
						d = d.append(" " + (seg[0]) + "," + (seg[1]));
					}
							
					break;
					case PathIterator.SEG_QUADTO:
					if (pathflag)
					{
						d = d.append(" " + (seg[0]) + "," + (seg[1]));
						d = d.append(" " + (seg[2]) + "," + (seg[3]));
					}
					else
					{
						d = d.append(" " + (seg[0]) + "," + (seg[1]));
						d = d.append(" " + (seg[2]) + "," + (seg[3]));
					}
							
					break;
					case PathIterator.SEG_CUBICTO:
					if (pathflag)
					{
						d = d.append(" Q " + (seg[0]) + " " + (seg[1]));
						d = d.append("  " + (seg[2]) + " " + (seg[3]));
					}
					else
					{
						// A cubic adds its two control points and its end point as three pairs.
						d = d.append(" " + (seg[0]) + "," + (seg[1]));
						d = d.append(" " + (seg[2]) + "," + (seg[3]));
						d = d.append(" " + (seg[4]) + "," + (seg[5]));
					}
					break;
					case PathIterator.SEG_CLOSE:
					if (pathflag)
					{
						d = d.append(" z");
					}
					
					break;
					default:
	
					// Error is not an Exception, so the catch below does not stop it.
					throw new Error("invalid segmentType:" + segType);
			}
				pi.next();
			}

		}
		catch (final Exception e)
		{
			e.printStackTrace();
			System.out.println("Error getting path:");
			// Any failure returns null rather than a partial list.
			return null;
		}

		return d.toString();

	}

	/**
	 * Appends one svg:text to the page node and returns its id, or null when the text is empty.
	 * Like addShape, it leaves refid for the caller to advance.
	 */
	public String addTextBox(final PageElement pe) throws IOException
	{

		System.out.println("add textbox ");

		final TextObject t1 = new TextObject((TextObject) pe);

		shapeid = "text" + refid;

		final String txt = t1.getString();

		final String font_family = t1.getFont().getFamily();
		final String font_size = Integer.toString(t1.getFontSize());
		String font_style = "normal";
		String font_weight = "normal";
		String text_decoration = "none";
		// Unlike shapes, text keeps its own angle as the rotate() value.
		transform = ((TextObject) pe).getAngle();
		if (t1.isBold())
		{
			font_weight = "bold";
		}

		if (t1.isItalic())
		{
			font_style = "italic";
		}
		
		if (t1.isUnderline())
		{
			text_decoration = "underline";
		}

		// Position and size come from the element's bounds.
		final int x = pe.getBounds().x;
		final int y = pe.getBounds().y;
		final int width = pe.getBounds().width;
		final int height = pe.getBounds().height;

		// Alpha percentage to the 0 to 1 range: 50 gives 0.5.
		final double alpha = pe.getAlpha() / 100F;

		color = Color2Hex(pe.getColour());

		txt.trim();
		if (txt != null && txt.length() != 0)
		{

			System.out.println("adding text node");

			desc = new String[]
			{ "ref", shapeid, "transform", "rotate(" + transform + ")", "x", Integer.toString(x), "y", Integer.toString(y), "width", Integer.toString(width), "height",
					Integer.toString(height), "fill", color, "fill-opacity", Double.toString(alpha), "font-family", font_family, "font-size", font_size, "font-style", font_style,
					"text-decoration", text_decoration, "font-weight", font_weight };
			// Text nodes go straight into the page's node (the root for one page). Text inside a
			// DrawingGroup is therefore not nested in that group's svg:g and does not receive its
			// rotation.
			e = SvgGraphics.makeTextNode(document, svg, "svg:text", desc, txt);
			svg.appendChild(e);

			return "text" + refid;
		}
		else
		{
			return null;
		}

	}

	/**
	 * Writes a whole group of text objects as one svg:text, taking styling, angle and position
	 * from the first object. The element must be a DrawingGroup whose shapes are all TextObject
	 * and not empty; otherwise the cast or nextElement throws.
	 */
	private void addGroupOfText(final TuioPageElement element) throws IOException
	{
		System.out.println("adding group of text");

		shapeid = "text" + refid;

		final Enumeration<TuioPageElement> en = ((DrawingGroup) element).shapes.elements();

		TextObject t1 = (TextObject) en.nextElement();
		String txt = t1.getString();
		final String font_family = t1.getFont().getFamily();
		final String font_size = Integer.toString(t1.getFontSize());
		String font_style = "normal";
		String font_weight = "normal";
		String text_decoration = "none";
		transform = t1.getAngle();
		if (t1.isBold())
		{
			font_weight = "bold";
		}

		if (t1.isItalic())
		{
			font_style = "italic";
		}
		
		if (t1.isUnderline())
		{
			text_decoration = "underline";
		}

		final int x = t1.getBounds().x;
		final int y = t1.getBounds().y;
		final int width = t1.getBounds().width;
		final int height = t1.getBounds().height;

		color = Color2Hex(t1.getColour());

		String getpage = null;

		// Joins the strings with single spaces, so "Hello" and "world" give "Hello world".
		while (en.hasMoreElements())
		{
			t1 = (TextObject) en.nextElement();
			txt += " " + t1.getString();

		}

		txt.trim();
		if (txt != null && txt.length() != 0)
		{
			// No fill-opacity is written here, unlike addTextBox.
			desc = new String[]
			{ "ref", shapeid, "transform", "rotate(" + transform + ")", "x", Integer.toString(x), "y", Integer.toString(y), "width", Integer.toString(width), "height",
					Integer.toString(height), "fill", color, "font-family", font_family, "font-size", font_size, "font-style", font_style, "text-decoration", text_decoration,
					"font-weight", font_weight };
			e = SvgGraphics.makeTextNode(document, svg, "svg:text", desc, txt);
			svg.appendChild(e);
			// Unlike addTextBox, this method advances refid itself.
			refid++;
		}

	}

	/**
	 * Dispatches one element by type; movie players, eraser lines and images produce no node.
	 * refid advances at the end, and once per member of a group. For example, a shape exported
	 * with refid 1 becomes "polyline1", and the next element starts at 2.
	 */
	public void exportElement(final TuioPageElement element) throws Exception
	{

		// GraphShape is tested first, so a graph never reaches the shape branch.
		if (element instanceof GraphShape)
		{

			addGraphShape((GraphShape) element);

		}
		else if (element instanceof MoviePlayer)
		{

		}
		else if (element instanceof TextObject)
		{
			addTextBox(element);

		}
		else if (element instanceof ShapePageElement || element instanceof PolyLine)
		{
			if (!(element instanceof EraserLine))
			{
				if (!(element instanceof ImageObject))
				{

					try
					{
						// Top-level shapes go straight under the current page node.
						addShape(element, svg);
					}
					catch (final IOException e)
					{
						e.printStackTrace();
					}

				}
			}
		}
		else if (element instanceof DrawingGroup)
		{
			// The group itself is not rotated; its shapes carry their own rotation.
			final Element group = SvgGraphics.makeNode(document, svg, "svg:g", new String[]
			{ "transform", "rotate(0)" });
			svg.appendChild(group);
			svg.appendChild(group);

			// if the group holds only text on one line
			// add it as a single text element
			if (((DrawingGroup) element).allText() && ((DrawingGroup) element).onOneLine())
			{
				addGroupOfText(element);

			}
			else
			{
				shapeid = "group" + refid;

				refid++;

				final Enumeration<TuioPageElement> en = ((DrawingGroup) element).shapes.elements();

				while (en.hasMoreElements())
				{
					final TuioPageElement subelement = en.nextElement();

					
					if (subelement instanceof MoviePlayer)
					{

					}
					else if (subelement instanceof Sentance)
					{
						// Sentance is checked before TextObject, so a sentence is written as one
						// joined text node.
						addGroupOfText(subelement);

					}
					else if (subelement instanceof TextObject)
					{
						addTextBox(subelement);

					}
					else if (subelement instanceof ShapePageElement || subelement instanceof PolyLine)
					{
						if (!(subelement instanceof EraserLine))
						{
							if (!(subelement instanceof ImageObject))
							{
								try
								{
									// Group shapes are nested in the group node, while text goes
									// to the page node (see addTextBox).
									addShape(subelement, group);
								}
								catch (final IOException e)
								{
									e.printStackTrace();
								}

							}
						}
					}
					// Advances once per member, whether or not a node was written.
					refid++;
				}
			}

		}

		refid++;
		

	}
	

}
