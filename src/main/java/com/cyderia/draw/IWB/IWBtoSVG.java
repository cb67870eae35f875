package com.cyderia.draw.IWB;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.imaging.ImageImporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports an IWB document (content.xml, as IWBExporter writes it): one new page for each
 * svg:page. Every shape and text of a page, or every member of an IWB group, is cut out into a
 * small SVG file of its own and read by IWBImporter, which adds it to the page as one group; a
 * picture is read from its file and placed as an image object. The iwb element entries make
 * pictures and rectangles page backgrounds, and lock, replicate or hide the objects they name.
 * Movies are left to the platform subclass.
 */
public abstract class IWBtoSVG {

	private static final String SVG_NS = "http://www.w3.org/2000/svg";
	private static final String XLINK_NS = "http://www.w3.org/1999/xlink";

	protected ResourceManager resMan = ResourceManager.getInstance();
	/**
	 * The folder holding content.xml, ending in a separator; media paths in the document are
	 * relative to it.
	 */
	protected String zipFilePath;

	private DrawDomain domain = DrawDomain.getInstance();
	/** The iwb element entries, by the id they refer to. */
	private HashMap<String, Element> references;
	/** The document's viewbox, which is mapped onto the page. */
	private double viewWidth = 800, viewHeight = 600;
	private int pieces = 0;
	/** The reading of the document and the pieces IWBImporter has not finished; see finish. */
	private int pending;
	private int firstPage;

	protected abstract void importMovie(Node shapeElement, String mlink);

	protected abstract boolean extensionSupported(String fileName);

	/**
	 * Bounds of an element with x, y, width and height, moved from the viewbox onto the page.
	 */
	protected Rectangle getBounds(Node shapeElement) {
		Element e = (Element)shapeElement;
		Dimension page = domain.getPageRenderer().displayDimension;
		double sx = page.width / viewWidth;
		double sy = page.height / viewHeight;
		return new Rectangle((int)(number(e, "x") * sx), (int)(number(e, "y") * sy),
				(int)(number(e, "width") * sx), (int)(number(e, "height") * sy));
	}

	/**
	 * @param contentXml the content.xml of the document (unzipped or as it was chosen)
	 * @param sourceFile the file the user chose
	 */
	public void setFileName(String contentXml, String sourceFile) {
		Document doc;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			doc = dbf.newDocumentBuilder().parse(new File(contentXml));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, resMan.getErrorString("workbookopenfailure") + " " + sourceFile);
			return;
		}
		zipFilePath = new File(contentXml).getAbsoluteFile().getParent() + File.separator;
		pending = 1;

		NodeList svgs = doc.getElementsByTagNameNS(SVG_NS, "svg");
		if (svgs.getLength() > 0) {
			String[] box = ((Element)svgs.item(0)).getAttribute("viewbox").trim().split("[\\s,]+");
			if (box.length < 4) {
				box = ((Element)svgs.item(0)).getAttribute("viewBox").trim().split("[\\s,]+");
			}
			if (box.length == 4) {
				viewWidth = Double.parseDouble(box[2]);
				viewHeight = Double.parseDouble(box[3]);
			}
		}

		references = new HashMap<String, Element>();
		NodeList elements = doc.getElementsByTagNameNS("*", "element");
		for (int i = 0; i < elements.getLength(); i++) {
			Element e = (Element)elements.item(i);
			if (!SVG_NS.equals(e.getNamespaceURI()) && !e.getParentNode().getLocalName().equals("group")) {
				references.put(e.getAttribute("ref"), e);
			}
		}

		NodeList pages = doc.getElementsByTagNameNS(SVG_NS, "page");
		firstPage = -1;
		for (int i = 0; i < pages.getLength(); i++) {
			final PageData[] page = new PageData[1];
			onEventThread(new Runnable() {
				public void run() {
					try {
						domain.appendNewPage(domain.getPageAt(domain.numPages() - 1));
						page[0] = domain.getCurrentPage();
					} catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(null, resMan.getErrorString("tomanypages"));
					}
				}
			});
			if (page[0] == null) {
				break;
			}
			if (firstPage < 0) {
				firstPage = domain.getPageIndex(page[0]);
			}
			importPage((Element)pages.item(i), page[0]);
		}

		onEventThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Runs on the event thread once the document is read and once each piece is built. After the
	 * last, every imported page is drawn once, which draws its thumbnail, the first is shown and
	 * the page sorter is rebuilt.
	 */
	private void finish() {
		if (--pending > 0) {
			return;
		}
		for (int i = domain.numPages() - 1; firstPage >= 0 && i >= firstPage; i--) {
			domain.goToPage(i);
		}
		domain.getPageSorter().rebuild();
	}

	/**
	 * Imports the children of one svg:page. Members of an IWB group are gathered and imported
	 * together once the whole page has been read.
	 */
	private void importPage(Element pageElement, PageData page) {
		HashMap<String, Integer> groupOf = new HashMap<String, Integer>();
		LinkedHashMap<Integer, ArrayList<Element>> groups = new LinkedHashMap<Integer, ArrayList<Element>>();
		NodeList groupElements = pageElement.getElementsByTagNameNS("*", "group");
		for (int i = 0; i < groupElements.getLength(); i++) {
			NodeList members = ((Element)groupElements.item(i)).getElementsByTagNameNS("*", "element");
			for (int j = 0; j < members.getLength(); j++) {
				groupOf.put(((Element)members.item(j)).getAttribute("ref"), Integer.valueOf(i));
			}
			groups.put(Integer.valueOf(i), new ArrayList<Element>());
		}
		HashMap<Element, String> links = new HashMap<Element, String>();

		importChildren(pageElement, null, page, groupOf, groups, links);

		for (ArrayList<Element> members : groups.values()) {
			if (!members.isEmpty()) {
				importPiece(members, links.get(members.get(0)), page);
			}
		}
	}

	private void importChildren(Element parent, String link, PageData page, HashMap<String, Integer> groupOf,
			HashMap<Integer, ArrayList<Element>> groups, HashMap<Element, String> links) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE || !SVG_NS.equals(n.getNamespaceURI())) {
				continue;
			}
			Element e = (Element)n;
			String name = e.getLocalName();
			String href = e.getAttributeNS(XLINK_NS, "href").trim();
			Element ref = references.get(e.getAttribute("id"));
			if (name.equals("a")) {
				importChildren(e, href, page, groupOf, groups, links);
			} else if (ref != null && ref.getAttribute("background").equals("true")) {
				setBackground(e, ref, page);
			} else if (name.equals("video") || name.equals("audio") || name.equals("animation")) {
				if (extensionSupported(href)) {
					importMovie(e, href);
				}
			} else if (!name.equals("image") || extensionSupported(href)) {
				// a link may also sit inside the element
				NodeList inner = e.getElementsByTagNameNS(SVG_NS, "a");
				String elementLink = inner.getLength() > 0 ? ((Element)inner.item(0)).getAttributeNS(XLINK_NS, "href") : link;
				Integer group = groupOf.get(e.getAttribute("id"));
				if (group != null) {
					groups.get(group).add(e);
					links.put(e, elementLink);
				} else {
					ArrayList<Element> piece = new ArrayList<Element>();
					piece.add(e);
					importPiece(piece, elementLink, page);
				}
			}
		}
	}

	/**
	 * A referenced svg:image becomes the page's background picture, any other element gives the
	 * background colour from its fill.
	 */
	private void setBackground(final Element e, final Element ref, final PageData page) {
		onEventThread(new Runnable() {
			public void run() {
				try {
					if (e.getLocalName().equals("image")) {
						BufferedImage image = ImageIO.read(new File(zipFilePath + e.getAttributeNS(XLINK_NS, "href").trim()));
						String posture = ref.getAttribute("background-posture");
						if (posture.length() == 0 || posture.equals("streched-to-fill")) {
							posture = "stretched-to-fill";
						}
						page.setBackgroundPosture(posture);
						page.setBackgroundImage(new PixelImage(image), false);
					} else {
						page.setBackgroundColour(Color.decode(e.getAttribute("fill")), false);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Writes the elements into a temporary SVG, scaled from the viewbox to the page, and hands it
	 * to IWBImporter with the settings of the first element's iwb entry.
	 */
	private void importPiece(ArrayList<Element> elements, final String link, final PageData page) {
		Dimension size = domain.getPageRenderer().displayDimension;
		Document svg = SvgGraphics.getDocument();
		Element root = SvgGraphics.makeNode(svg, null, "svg", new String[] {"xmlns", SVG_NS, "xmlns:xlink", XLINK_NS,
				"width", Integer.toString(size.width), "height", Integer.toString(size.height)});
		Element g = SvgGraphics.makeNode(svg, root, "g", new String[] {"transform",
				"scale(" + size.width / viewWidth + "," + size.height / viewHeight + ")"});
		final ArrayList<Element> pictures = new ArrayList<Element>();
		for (Element e : elements) {
			if (e.getLocalName().equals("image")) {
				// a picture goes on the page as an image object, as Insert Picture makes it
				pictures.add(e);
				continue;
			}
			Element copy = (Element)g.appendChild(svg.importNode(e, true));
			// pictures are found from the document's folder
			NodeList images = copy.getElementsByTagNameNS(SVG_NS, "image");
			for (int i = -1; i < images.getLength(); i++) {
				Element image = i < 0 ? copy : (Element)images.item(i);
				String href = image.getAttributeNS(XLINK_NS, "href").trim();
				if (image.getLocalName().equals("image") && href.length() > 0 && !href.contains(":")) {
					image.setAttributeNS(XLINK_NS, "xlink:href", new File(zipFilePath + href).toURI().toString());
				}
			}
		}
		final Element ref = references.get(elements.get(0).getAttribute("id"));
		final String file = domain.getTempDirectory() + File.separator + "iwbpiece" + (++pieces) + ".svg";
		SvgGraphics.transformTheDom(svg, file);
		new File(file).deleteOnExit();

		final int zOrder = pieces;
		onEventThread(new Runnable() {
			public void run() {
				for (Element e : pictures) {
					Rectangle r = getBounds(e);
					BufferedImage im = ImageImporter.importImage(zipFilePath + e.getAttributeNS(XLINK_NS, "href").trim());
					if (im != null)
						page.addPageElement(new ImageObject(im.getScaledInstance(r.width, r.height, Image.SCALE_DEFAULT), im, r.x, r.y, 1.0, 1.0));
				}
				if (!g.hasChildNodes()) {
					return;
				}
				// Batik reports the built document on this thread, so the settings are in place
				// before the shapes are added.
				pending++;
				IWBImporter importer = new IWBImporter(file, new Point2D.Double(0, 0), page) {
					{
						canvas.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
							public void gvtBuildFailed(GVTTreeBuilderEvent e) {
								finish();
							}
						});
					}

					public void addShapesToPage() {
						super.addShapesToPage();
						finish();
					}
				};
				importer.setZOrder(zOrder);
				if (link != null && link.length() > 0) {
					boolean local = !link.startsWith("#") && !link.startsWith("http") && !link.startsWith("www") && !link.contains(":");
					importer.setLink(local ? zipFilePath + link : link);
				}
				if (ref != null) {
					importer.setLocked(ref.getAttribute("locked").equals("true"));
					importer.setReplicate(ref.getAttribute("replicate").equals("true"));
					importer.setReveal(ref.getAttribute("reveal").equals("true"));
				}
			}
		});
	}

	private void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static double number(Element e, String attribute) {
		try {
			return Double.parseDouble(e.getAttribute(attribute).trim());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
}
