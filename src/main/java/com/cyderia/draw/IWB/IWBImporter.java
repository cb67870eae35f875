/*
 * Imports an SVG file through a Batik JSVGCanvas: importIWB sets the canvas URI, and when the
 * asynchronous GVT build completes the listener walks the node tree with readGraphicsNode, turning
 * shape, image and text nodes into page elements collected in shapes. addShapesToPage then wraps
 * them in one grouped DrawingGroup, applies the link, translation, lock, clone and reveal settings
 * stored by the setters, adds it to currentPage and redraws. importSVGasImage instead paints the
 * tree into one bitmap for an ImageFileImporter. The walk passes state between methods through
 * fields, and cleanUp clears the per-import part and drops the canvas.
 */
package com.cyderia.draw.IWB;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PageData;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.drawshape.AngleShape;
import com.cyderia.draw.drawshape.DashedLine;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.SVGFillAngleShape;
import com.cyderia.draw.drawshape.SVGFillShape;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.imaging.ImageFileImporter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.batik.ext.awt.RenderingHintsKeyExt;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.CompositeShapePainter;
import org.apache.batik.gvt.FillShapePainter;
import org.apache.batik.gvt.GVTTreeWalker;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ImageNode;
import org.apache.batik.gvt.RasterImageNode;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.gvt.ShapePainter;
import org.apache.batik.gvt.StrokeShapePainter;
import org.apache.batik.bridge.TextNode;
import org.apache.batik.gvt.font.GVTFontFamily;
import org.apache.batik.gvt.text.GVTAttributedCharacterIterator;
import org.apache.batik.gvt.text.TextPaintInfo;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;

public class IWBImporter {
    /**
     * Shared by all instances and raised once per call to importIWB or importSVGasImage.
     */
    static int loaded = 0;
    /**
     * Created lazily by an import and set back to null by cleanUp, so each completed import builds
     * a fresh canvas and listener.
     */
    protected transient JSVGCanvas canvas = null;
    protected transient Composite currentComposite = null;
    /**
     * Set for every visited node by readGraphicsNode and used by the readers to map shapes, images
     * and text into page coordinates.
     */
    protected transient AffineTransform currentTransform = null;
    protected transient DrawDomain domain = DrawDomain.getInstance();
    protected transient Point2D.Double insertionPoint = new Point2D.Double(0.0, 0.0);
    Paint paint = null;
    Shape shape = null;
    /**
     * Filled during one tree walk, grouped by addShapesToPage and emptied by cleanUp.
     */
    protected transient Vector<TuioPageElement> shapes = new Vector();
    Stroke stroke = null;
    String urlString = "";
    GVTTreeBuilderAdapter gvtTreeBuilderAdapter = null;
    private String link = null;
    /**
     * Taken from the last stroke read in getPolyShape and not cleared by cleanUp, so it stays set
     * until a later stroke replaces it.
     */
    private float[] dash = null;
    private boolean isLocked;
    private int zOrder;
    private HashMap<String, String> lineStyle;
    private boolean isClone = false;
    private Point2D.Double transPoint = null;
    private boolean hideOnClick;
    private PageData currentPage;

    public IWBImporter(Point2D.Double p) {
        this.insertionPoint = p;
    }

    /**
     * Without a start point, (10,10) is used. The method only starts loading; the group reaches
     * the page later, in the build-completed callback.
     */
    public void importIWB(String filename, Point2D.Double fp) {
        ++loaded;
        if (fp == null) {
            fp = new Point2D.Double(10.0, 10.0);
        }
        this.insertionPoint = fp;
        // With a null name, urlString keeps its previous value, initially the empty string.
        if (filename != null) {
            try {
                File svgFile = new File(filename);
                this.urlString = svgFile.toURI().toURL().toString();
                svgFile = null;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.canvas == null) {
            this.canvas = new JSVGCanvas();
            // 2 is JSVGCanvas.ALWAYS_STATIC, so the document is loaded without dynamic update
            // support.
            this.canvas.setDocumentState(2);
            this.gvtTreeBuilderAdapter = new GVTTreeBuilderAdapter(){

                public void gvtBuildStarted(GVTTreeBuilderEvent e) {
                }

                public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                    // The order matters: the walk must fill shapes before they are grouped and
                    // cleanUp empties them.
                    IWBImporter.this.readGraphicsNode(e.getGVTRoot());
                    IWBImporter.this.addShapesToPage();
                }
            };
            this.canvas.addGVTTreeBuilderListener(this.gvtTreeBuilderAdapter);
        }
        this.canvas.setURI(this.urlString);
    }

    /**
     * All collected elements go into one grouped DrawingGroup so they move and lock together on
     * the page.
     */
    public void addShapesToPage() {
        ListIterator<TuioPageElement> li = this.shapes.listIterator();
        DrawingGroup dg = new DrawingGroup();
        dg.isGrouped = true;
        while (li.hasNext()) {
            TuioPageElement pe = li.next();
            dg.addShape(pe);
        }
        Rectangle newr = dg.getBounds();
        // With no bounds the method returns before cleanUp, so the collected shapes and the canvas
        // are kept.
        if (newr == null) {
            return;
        }
        if (this.transPoint != null) {
            System.out.println("translated");
            // The offset is truncated toward zero, e.g. (12.7, -3.2) moves the group by (12, -3).
            dg.move((int)this.transPoint.getX(), (int)this.transPoint.getY());
        }
        if (this.link != null) {
            // Links such as "#page7" jump to page 7 via substring(5); other links starting with
            // "#" are ignored, and a non-integer suffix throws NumberFormatException.
            if (this.link.startsWith("#")) {
                if (this.link.startsWith("#page")) {
                    dg.setUsingGotoPage(true);
                    int page = Integer.parseInt(this.link.substring(5));
                    dg.setGotoPage(page);
                }
            } else {
                dg.setUsingLink(true);
                dg.setLink(this.link);
            }
        }
        // The group is placed on the page first; lock, clone and reveal flags are set on it
        // afterwards.
        this.currentPage.addPageElement(dg);
        if (this.isLocked) {
            dg.setIsLocked(true);
        }
        if (this.isClone) {
            // A clone is always locked as well, even when setLocked was not called.
            dg.setIsLocked(true);
            dg.setIsClone(true);
        }
        if (this.hideOnClick) {
            dg.hideOnClick(true);
            // A reveal element starts hidden and is shown on click.
            dg.disappear();
        }
        // The build finishes after the caller has returned, so the page is drawn again here.
        this.domain.getPageRenderer().render();
        dg = null;
        li = null;
        this.cleanUp();
    }

    /**
     * Only per-import drawing state is reset; link, lock, clone, translation, reveal, line style
     * and dash stay as set and carry into a later import on this instance.
     */
    protected void cleanUp() {
        this.shapes.removeAllElements();
        this.currentTransform = null;
        this.insertionPoint = new Point2D.Double();
        this.paint = null;
        this.shape = null;
        this.stroke = null;
        // Detaching the document and the listener before dropping the canvas lets the loaded tree
        // be collected.
        this.canvas.setDocument(null);
        this.canvas.removeGVTTreeBuilderListener(this.gvtTreeBuilderAdapter);
        this.gvtTreeBuilderAdapter = null;
        this.canvas = null;
        System.gc();
    }

    /**
     * Builds a filled shape, dashed line or plain line from the current paint and stroke, then
     * converts it to an angle variant when the path has no curves. Coordinates are truncated to
     * int.
     */
    private PolyLine getPolyShape(Shape sh, boolean filled) {
        if (sh == null) {
            System.out.println("shape is null");
        }
        float lineWidth = 0.0f;
        if (this.stroke != null) {
            // The stroke is cast to BasicStroke, which gives the width and dash pattern.
            lineWidth = ((BasicStroke)this.stroke).getLineWidth();
            this.dash = ((BasicStroke)this.stroke).getDashArray();
        }
        Color strokeColour = Color.black;
        // A gradient or other non-Color paint leaves the line colour black; filled shapes keep the
        // paint itself.
        if (this.paint instanceof Color) {
            strokeColour = (Color)this.paint;
        }
        PolyLine poly = null;
        if (filled) {
            poly = new SVGFillShape(this.paint, lineWidth);
        } else if (this.dash != null) {
            poly = new DashedLine(strokeColour, lineWidth);
            // 1, 1 are BasicStroke.CAP_ROUND and JOIN_ROUND, with the source dash pattern and
            // phase 0.
            this.stroke = new BasicStroke(lineWidth, 1, 1, 1.0f, this.dash, 0.0f);
            poly.setStroke((BasicStroke)this.stroke);
        } else {
            poly = new PolyLine(strokeColour, lineWidth);
        }
        boolean hasCurves = false;
        double[] pnts = new double[6];
        PathIterator pit = sh.getPathIterator(null);
        int type = 0;
        // Segment types are the PathIterator constants 0 MOVETO, 1 LINETO, 2 QUADTO, 3 CUBICTO, 4
        // CLOSE; the loop ends after the first close, so only the first closed subpath is read.
        while (type != 4 && !pit.isDone()) {
            type = pit.currentSegment(pnts);
            switch (type) {
                case 0: {
                    poly.addPoint((int)pnts[0], (int)pnts[1]);
                    break;
                }
                case 1: {
                    poly.addPoint((int)pnts[0], (int)pnts[1]);
                    break;
                }
                // Control points become plain vertices: a quad from (0,0) with control (5,10) to
                // (10,0) adds (5,10) then (10,0).
                case 2: {
                    poly.addPoint((int)pnts[0], (int)pnts[1]);
                    poly.addPoint((int)pnts[2], (int)pnts[3]);
                    hasCurves = true;
                    break;
                }
                case 3: {
                    poly.addPoint((int)pnts[0], (int)pnts[1]);
                    poly.addPoint((int)pnts[2], (int)pnts[3]);
                    poly.addPoint((int)pnts[4], (int)pnts[5]);
                    hasCurves = true;
                    break;
                }
                case 4: {
                    // A close repeats the first stored point to end the outline where it began.
                    poly.addPoint(poly.oxpoints.firstElement().intValue(), poly.oypoints.firstElement().intValue());
                }
            }
            pit.next();
        }
        // A filled outline is always closed: a rectangle path (0,0) (10,0) (10,10) (0,10) with
        // or without a close segment gives five points, the last repeating (0,0). A stroke, such
        // as a pen line, is closed only by a close segment.
        if (type != 4 && filled) {
            poly.addPoint(poly.oxpoints.firstElement().intValue(), poly.oypoints.firstElement().intValue());
        }
        if (!hasCurves) {
            if (filled) {
                // The cast holds because a filled path was built as SVGFillShape above.
                poly = new SVGFillAngleShape((SVGFillShape)poly);
            } else {
                boolean hasDashline = false;
                if (this.dash != null) {
                    hasDashline = true;
                }
                poly = new AngleShape(poly, hasDashline, this.dash);
            }
        }
        // The same line style is applied to every shape of the import.
        if (this.lineStyle != null) {
            poly.setIWBLineStyle(this.lineStyle);
        }
        return poly;
    }

    /**
     * The file name is used only when it ends in ".svg", in any case; otherwise urlString keeps
     * its previous value.
     */
    public void importSVGasImage(final ImageFileImporter ifi, String filename) {
        ++loaded;
        if (filename != null && filename.toLowerCase().endsWith(".svg")) {
            try {
                File svgFile = new File(filename);
                this.urlString = svgFile.toURI().toURL().toString();
                svgFile = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.canvas == null) {
            this.canvas = new JSVGCanvas();
            this.canvas.setDocumentState(2);
            this.gvtTreeBuilderAdapter = new GVTTreeBuilderAdapter(){

                public void gvtBuildStarted(GVTTreeBuilderEvent e) {
                }

                public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                    GraphicsNode gnRoot = e.getGVTRoot();
                    GVTTreeWalker gvtwalker = new GVTTreeWalker(gnRoot);
                    GraphicsNode gn = gvtwalker.nextGraphicsNode();
                    Dimension2D dim = IWBImporter.this.canvas.getSVGDocumentSize();
                    // Type 2 is BufferedImage.TYPE_INT_ARGB; the size is the SVG document size
                    // truncated to int.
                    BufferedImage buf = new BufferedImage((int)dim.getWidth(), (int)dim.getHeight(), 2);
                    Graphics2D g2 = buf.createGraphics();
                    // The transcoding hint with the value "Printing" asks Batik to render as for
                    // printing rather than on-screen display.
                    RenderingHints renderHints = new RenderingHints(RenderingHintsKeyExt.KEY_TRANSCODING, "Printing");
                    g2.setRenderingHints(renderHints);
                    g2.setColor(Color.white);
                    // A white background so transparent areas come out white in the image.
                    g2.fillRect(0, 0, (int)dim.getWidth(), (int)dim.getHeight());
                    while (gn != null) {
                        gn.paint(g2);
                        gn = gvtwalker.nextGraphicsNode();
                    }
                    g2.dispose();
                    // The image goes to the caller's importer before cleanUp releases the canvas.
                    ifi.addImage(buf);
                    IWBImporter.this.cleanUp();
                }
            };
            this.canvas.addGVTTreeBuilderListener(this.gvtTreeBuilderAdapter);
        }
        this.canvas.setURI(this.urlString);
    }

    /**
     * Children are read depth first in document order; each child overwrites currentTransform and
     * currentComposite.
     */
    private void readCompositeGraphicsNode(CompositeGraphicsNode node) {
        for (int i = 0; i < node.getChildren().size(); ++i) {
            Object obj = node.getChildren().get(i);
            this.readGraphicsNode((GraphicsNode)obj);
        }
    }

    private void readCompositeShapePainter(CompositeShapePainter painter) {
        for (int i = 0; i < painter.getShapePainterCount(); ++i) {
            this.readShapePainter(painter.getShapePainter(i));
        }
    }

    /**
     * Adds one filled element from a fill painter; with a null paint nothing is added.
     */
    private void readFillShapePainter(FillShapePainter painter) {
        try {
            // the painter keeps its paint in a non-public field
            Class cls = FillShapePainter.class;
            // The paint is read by reflection from FillShapePainter's declared field "paint"; if
            // that fails, this.paint keeps the paint from the previous node.
            Field paintFld = cls.getDeclaredField("paint");
            paintFld.setAccessible(true);
            this.paint = (Paint)paintFld.get(painter);
            if (this.paint == null) {
                return;
            }
            if (!(this.paint instanceof RadialGradientPaint) && !(this.paint instanceof LinearGradientPaint)) {
                boolean isColour = this.paint instanceof Color;
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        Shape shape = painter.getShape();
        if (this.currentTransform != null) {
            shape = this.currentTransform.createTransformedShape(shape);
        }
        this.shapes.add(this.getPolyShape(shape, true));
    }

    /**
     * Dispatches on node type; node types other than shape, composite, image and text are skipped.
     */
    public void readGraphicsNode(GraphicsNode node) {
        this.currentComposite = (AlphaComposite)node.getComposite();
        this.currentTransform = node.getGlobalTransform();
        double scalex = this.currentTransform.getScaleX();
        // When the global x scale is near zero, e.g. 0.005, the node's own transform is used
        // instead.
        if (Math.abs(scalex) < 0.01) {
            this.currentTransform = node.getTransform();
        }
        try {
            if (node instanceof ShapeNode) {
                this.readShapeNode((ShapeNode)node);
            } else if (node instanceof CompositeGraphicsNode) {
                this.readCompositeGraphicsNode((CompositeGraphicsNode)node);
            } else if (node instanceof ImageNode || node instanceof RasterImageNode) {
                this.readImageNode(node);
            } else if (node instanceof TextNode) {
                this.readTextNode((TextNode)node);
            }
        }
        catch (Exception e) {
            System.out.println("exception in readGraphicsNode");
        }
    }

    /**
     * Renders the node into its own ARGB bitmap sized from its bounds, or from its image bounds
     * for a raster node, with the current composite and transform.
     */
    private void readImageNode(GraphicsNode node) {
        Rectangle2D r = node.getBounds();
        if (node instanceof RasterImageNode) {
            r = ((RasterImageNode)node).getImageBounds();
        }
        // A bound narrower or shorter than one pixel truncates to 0, and BufferedImage then throws
        // IllegalArgumentException, which readGraphicsNode catches.
        BufferedImage bim = new BufferedImage((int)r.getWidth(), (int)r.getHeight(), 2);
        Graphics2D g2 = bim.createGraphics();
        if (this.currentComposite != null) {
            g2.setComposite(this.currentComposite);
        }
        if (this.currentTransform != null) {
            g2.setTransform(this.currentTransform);
        }
        // Batik's buffered-image hint tells the renderer which image it is drawing into.
        RenderingHints renderingHints = new RenderingHints(RenderingHintsKeyExt.KEY_BUFFERED_IMAGE, new WeakReference<BufferedImage>(bim));
        g2.setRenderingHints(renderingHints);
        node.paint(g2);
        g2.dispose();
        // The image is placed at (0,0) with scale 1.0; its placement comes from the transform
        // already applied when painting.
        this.shapes.add(new ImageObject(bim, 0, 0, 1.0, 1.0));
    }

    private void readShapeNode(ShapeNode node) {
        ShapePainter sPainter = node.getShapePainter();
        this.readShapePainter(sPainter);
    }

    /**
     * A fill and a stroke each produce their own element, so a shape with both yields two.
     */
    private void readShapePainter(ShapePainter painter) {
        if (painter == null) {
            System.out.println("null painter");
            return;
        }
        if (painter instanceof CompositeShapePainter) {
            this.readCompositeShapePainter((CompositeShapePainter)painter);
            return;
        }
        if (painter instanceof FillShapePainter) {
            this.readFillShapePainter((FillShapePainter)painter);
            return;
        }
        if (painter instanceof StrokeShapePainter) {
            this.readStrokeShapePainter((StrokeShapePainter)painter);
        }
    }

    /**
     * Like readFillShapePainter but also reads the private "stroke" field; if either reflective
     * read fails, the value from the previous node is kept.
     */
    private void readStrokeShapePainter(StrokeShapePainter painter) {
        this.shape = painter.getShape();
        try {
            Class cls = StrokeShapePainter.class;
            Field paintFld = cls.getDeclaredField("paint");
            paintFld.setAccessible(true);
            this.paint = (Paint)paintFld.get(painter);
            // With a null paint the method returns after this.shape has been set but adds nothing.
            if (this.paint == null) {
                return;
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            Class cls = StrokeShapePainter.class;
            Field strokeFld = cls.getDeclaredField("stroke");
            strokeFld.setAccessible(true);
            this.stroke = (Stroke)strokeFld.get(painter);
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        if (this.currentTransform != null) {
            this.shape = this.currentTransform.createTransformedShape(this.shape);
        }
        this.shapes.add(this.getPolyShape(this.shape, false));
    }

    /**
     * Builds one TextObject from the text node using only the first character's attributes.
     */
    private void readTextNode(TextNode node) {
        Point2D p = node.getLocation();
        if (this.currentTransform == null) {
            this.currentTransform = new AffineTransform();
        }
        // The location is transformed in place into page coordinates.
        this.currentTransform.transform(p, p);
        String text = node.getText();
        if (text == null || text.isEmpty()) {
            System.out.println(" text null");
            return;
        }
        AttributedCharacterIterator aci = node.getAttributedCharacterIterator();
        Set<AttributedCharacterIterator.Attribute> attributesSet = aci.getAllAttributeKeys();
        Object[] set = attributesSet.toArray();
        for (int i = 0; i < set.length; ++i) {
        }
        aci.first();
        String fontName = "Times New Roman";
        Float italic = Float.valueOf(0.0f);
        int fontstyle = 0;
        boolean under_line = false;
        boolean isItalic = false;
        boolean isBold = false;
        ArrayList li = null;
        double fontSize = 10.0;
        Color col = Color.black;
        li = (ArrayList)aci.getAttribute(GVTAttributedCharacterIterator.TextAttribute.GVT_FONT_FAMILIES);
        if (li != null) {
            fontName = ((GVTFontFamily)li.get(0)).getFamilyName();
        }
        // Size, weight, posture and paint info are assumed present; a missing one throws
        // NullPointerException, caught in readGraphicsNode, and the text is skipped.
        Float size = (Float)aci.getAttribute(TextAttribute.SIZE);
        if (fontName.equals("Arial")) {
            fontName = "Times New Roman";
        }
        // A 12-point size is remapped to 10 before scaling.
        if (size.floatValue() == 12.0f) {
            size = Float.valueOf(10.0f);
        }
        // The size is scaled by the vertical scale, e.g. 20 with scale 1.5 gives 30.
        fontSize = size.doubleValue() * this.currentTransform.getScaleY();
        Float style = (Float)aci.getAttribute(TextAttribute.WEIGHT);
        fontstyle = style.intValue();
        // Bold means an integer weight above 1, so WEIGHT_BOLD (2.0) counts but 1.5 truncates to 1
        // and does not.
        if (fontstyle > 1) {
            isBold = true;
        }
        italic = (Float)aci.getAttribute(TextAttribute.POSTURE);
        // Any positive posture, such as POSTURE_OBLIQUE (0.2), counts as italic.
        if (italic.floatValue() > 0.0f) {
            isItalic = true;
        }
        TextPaintInfo tpi = (TextPaintInfo)aci.getAttribute(GVTAttributedCharacterIterator.TextAttribute.PAINT_INFO);
        if (tpi.fillPaint != null) {
            // The fill paint is cast to Color.
            col = (Color)tpi.fillPaint;
        }
        Shape shapeBounds = node.getBounds();
        shapeBounds = this.currentTransform.createTransformedShape(shapeBounds);
        TextObject tobj = new TextObject((int)p.getX(), (int)p.getY(), fontName, (int)fontSize, ResourceManager.getInstance().getFontManager().getFontStyle(isBold, isItalic), col);
        tobj.setString(text);
        tobj.setUnderLine(under_line);
        Point2D.Double scaling = this.currentPage.getScalingFactor();
        // The text is placed at the left and bottom of its transformed bounds, adjusted by the
        // page scaling factor.
        tobj.moveTo((int)shapeBounds.getBounds().getX(), (int)shapeBounds.getBounds().getMaxY(), scaling.x, scaling.y);
        this.shapes.add(tobj);
    }

    /**
     * Read by addShapesToPage: "#page<n>" sets a go-to-page action, a value without "#" a link.
     */
    public void setLink(String plink) {
        this.link = plink;
    }

    public void setRotation(String rotate) {
    }

    public void setLocked(boolean lockValue) {
        this.isLocked = lockValue;
    }

    public void setZOrder(int zorder) {
        this.zOrder = zorder;
    }

    public void setLineStyle(HashMap<String, String> lineProp) {
        this.lineStyle = lineProp;
    }

    /**
     * A replicated group is also locked when added.
     */
    public void setReplicate(boolean b) {
        this.isClone = b;
    }

    /**
     * The group is moved by this offset, truncated to whole pixels.
     */
    public void setTranslate(Point2D.Double fp) {
        this.transPoint = fp;
    }

    public void setReveal(boolean isHidden) {
        this.hideOnClick = isHidden;
    }

    /**
     * The import starts immediately; setters called afterwards only affect the group if they run
     * before the build completes.
     */
    public IWBImporter(String file, Point2D.Double fp, PageData drawPage) {
        this.currentPage = drawPage;
        this.importIWB(file, fp);
    }
}
