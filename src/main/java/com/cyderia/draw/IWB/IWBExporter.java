/*
 * Writes the drawing document's pages as one XML content file in a folder, then packs that folder
 * into a single archive. writeHeader opens content.xml and writes the root, meta, svg and pageset
 * start tags. An export method then walks the pages, and exportPage sends each element to
 * addShape, addTextBox, addGroupOfText, addGraphShape, addImage or addMovie. While they write svg
 * tags, these methods share mutable fields: the writer, the refid counter used to build ids,
 * shapeid, link, color, fillcolor and transform, plus lists of background, clone and link ids that
 * are emitted as trailing records after the svg block. Display coordinates are scaled into an 800
 * by 600 viewbox through scalex and scaley, which must be set before any page is written. Images,
 * media and linked files are copied into subfolders next to content.xml, and doZip archives the
 * folder on a background thread.
 */
package com.cyderia.draw.IWB;

import com.cyderia.draw.CloseableProgressDialog;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.downloads.DirectoryTool;
import com.cyderia.draw.downloads.ZipFolder;
import com.cyderia.draw.drawshape.AngleShape;
import com.cyderia.draw.drawshape.ArrowLine;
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
import com.cyderia.draw.drawshape.StraightLine;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.imaging.ImageFileExporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;

/**
 * Relies on the inherited directoryName as the output folder and on domain for the pages, current
 * file name and renderer size; one instance holds counters and lists for a single export run.
 */
public class IWBExporter extends ImageFileExporter {

	private transient Dimension pageDim = domain.getPageRenderer().displayDimension;
	/**
	 * Target page size in viewbox units; it matches the "0 0 800 600" viewbox written in the
	 * header, and dividing it by the display size gives scalex and scaley.
	 */
	final private Dimension IWBPageDim = new Dimension(800, 600);  // Dimension 4:3 page size
    
	/**
	 * fout, bout and writer form one chain opened in writeHeader; every later write goes through
	 * writer, and all three are flushed and closed at the end of an export.
	 */
	private transient OutputStream fout;//create an output stream
	private transient OutputStream bout;//create a buffered output stream
	private transient OutputStreamWriter writer;
	
	/**
	 * Numbers the svg:page ids as page1, page2 and so on; goto-page anchors are written as "#page"
	 * followed by a page number.
	 */
	private int pageid = 1;
	/**
	 * Running counter appended to every generated id prefix (image, back, group, text, link,
	 * polyline, line, circle, ellipse, polygon, video); the add methods and exportPage advance it
	 * after their writes.
	 */
	private int refid = 1;
	/**
	 * Collects the ids written for one group or one graph so they can be listed in a single group
	 * record; it is cleared after each record is written.
	 */
	private transient Vector<String> groupElementID = new Vector<String>();
	/**
	 * Id of the element most recently written; the add methods both assign this field and return
	 * it, so its value after a call depends on which branch ran.
	 */
	private String shapeid;
	/**
	 * Resolved link target; addShape resets it to null when an element has no link, while
	 * exportPage, addTextBox, addMovie and addImage only assign it when the element uses a link.
	 */
	private String link = null;
	/**
	 * SVG colour strings in "#rrggbb" form or "none", rebuilt for each element before its tag is
	 * written.
	 */
	private transient String color = "none";
	private transient String fillcolor = "none";
	/**
	 * Entries look like "imageN:posture" for background pictures or "backN" for background
	 * colours; the export methods split them to write the background records.
	 */
	private transient ArrayList<String> backgroundID;
	/**
	 * True only for the single-page export(); while it is set, no goto-page anchors are written,
	 * because only one page is present in the output.
	 */
	private boolean exportToPage = false;
	/**
	 * Angle written into each element's rotate(...) transform; it is set from the current element
	 * before its tag is built.
	 */
	private double transform = 0;
	/**
	 * Ids that carry a link, in write order; externalLink_info maps each id to "external" or
	 * "internal", and each pair becomes a link record after the svg block.
	 */
	private ArrayList<String> externalLink;
	private final HashMap<String, String> externalLink_info = new HashMap<String, String>();
	/**
	 * Ids of elements marked as clones; export() writes each one as an element record with
	 * replicate="true".
	 */
	private ArrayList<String> replicate;

	//Text objects
	private String groupoftxt = "";
	/**
	 * Font size and family used for the combined text of a group; they keep the values of the last
	 * text element read by addGroupOfText.
	 */
	private int groupoftxt_fontsize = 10;
	private String groupoftxt_font_family;
	
	//Modification of dimensions
	private double scalex, scaley;
	
	/**
	 * Only the list fields are created here; the streams stay null until writeHeader runs.
	 */
	public IWBExporter(String filename) {
		super(filename);
		externalLink = new ArrayList<String>();
		replicate = new ArrayList<String>();
		backgroundID = new ArrayList<String>();
	}

	/**
	 * Opens content.xml and writes everything up to the open svg:pageset tag; the caller must then
	 * write the pages and the closing tags. If canCreateDirectory returns false, fout is not
	 * assigned here.
	 */
	private void writeHeader() {
		if (canCreateDirectory()) {
			try {
				fout = new FileOutputStream(directoryName + File.separator + "content.xml");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			bout = new BufferedOutputStream(fout);
            writer = new OutputStreamWriter(bout);	

            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.append("\n<iwb version=\"1.0\" xmlns=\"http://www.imsglobal.org/xsd/iwb_v1p0\"" + "\n\txmlns:svg=\"http://www.w3.org/2000/svg\"" + "\n\txmlns:xlink=\"http://www.w3.org/1999/xlink\"" + 
            		"\n\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.w3.org/2000/svg http://www.imsglobal.org/profile/iwb/svgsubsetv1p0_v1p0.xsd http://www.imsglobal.org/xsd/iwb_v1p0 http://www.imsglobal.org/profile/iwb/iwb.xsd http://www.w3.org/1999/xlink http://www.imsglobal.org/xsd/w3/1999/xlink.xsd\">");
            
            writer.append("\n\t <!-- Meta data describing file -->");
            // An untitled document is named "Untitled1" in the meta element.
            String filename = domain.getCurrentFileName();
            if (filename == null){
            	filename = "Untitled1";
            }
            writer.append("\n\t <meta name=\"Example Whiteboard Co.\" content=\"" + filename + "\"/>");
            
            // The viewbox must match IWBPageDim, because all coordinates are scaled into 800 by
            // 600.
            writer.append("\n\t<svg:svg viewbox=\"0 0 800 600\">" +"\n\t\t<!-- Contents of document, the svg tags -->");
			writer.append("\n\t\t <svg:pageset>");
			} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports only the current page. writeHeader must come first because it creates writer, and
	 * the scale factors must be set before exportPage runs. Errors are printed and not passed to
	 * the caller.
	 */
	public void export() {
		
		// Set before any element is written, so text, shapes, images and movies skip their
		// goto-page anchors.
		exportToPage = true;		
		PageData pd;
		
		try {
			pd = domain.getCurrentPage();
			writeHeader();
			System.out.println("writeHeader done");
			Dimension displayDimension = domain.getPageRenderer().displayDimension;
			// IWBPageDim.getWidth() returns a double, so the division is done in floating point;
			// for example, a 1024 by 768 display gives scalex = 800/1024 = 0.78125 and scaley =
			// 600/768 = 0.78125.
			scalex = IWBPageDim.getWidth()/displayDimension.width;
			scaley = IWBPageDim.getHeight()/displayDimension.height;
			
			writer.append("\n\t\t\t<svg:page" + " id=\"page" + pageid + "\">");
		
			exportPage(pd);
		
			writer.append("\n\t\t\t</svg:page>");
			
			writer.append("\n\t\t</svg:pageset>");
			writer.append("\n\t</svg:svg>");
			
			// Background records can only be written after the svg block closes, so the ids are
			// gathered during exportPage and emitted here.
			Iterator<String> imgItr = backgroundID.iterator();
			while(imgItr.hasNext()){
				String backgroundid = imgItr.next();
				// For an image entry, the text after the first colon is the posture and the text
				// before it is the ref; for example, "image1:X" gives ref image1 and posture X.
				// "streched-to-fill" is used only when there is no colon.
				if(backgroundid.startsWith("image")){
					String bgposture = "streched-to-fill";
					if(backgroundid.startsWith("image")) {
						int ndx = backgroundid.indexOf(':');
						if(ndx != -1) {
							bgposture =  backgroundid.substring(ndx+1);
							backgroundid = backgroundid.substring(0,ndx);
						}
					}
					writer.append("\n\t<element ref=\"" + backgroundid + "\" background=\"true\" background-posture=\"" + bgposture + "\"" +  "/>");
				}		
				else if(backgroundid.startsWith("back")){
					writer.append("\n\t<element ref=\"" + backgroundid + "\" background=\"true\"" +  "/>");
				}
			}
			
			Iterator<String> replicateItr = replicate.iterator();
			while(replicateItr.hasNext()){
				String replicateId = replicateItr.next();
				writer.append("\n\t<element ref=\"" + replicateId + "\" replicate=\"true"+ "\"/>");
			}
			
			// Each link record takes its file attribute from externalLink_info for that id.
			Iterator<String> extItr = externalLink.iterator();
			while (extItr.hasNext()) {
				String sid = extItr.next();
				String file_type = externalLink_info.get(sid);
				writer.append("\n\t<link ref=\"" + sid + "\" file=\"" + file_type + "\"/>");
			}
			writer.append("\n" + "</iwb>");

			// Everything is flushed and closed before doZip runs, because the zip reads
			// content.xml from disk.
			writer.flush();
			writer.close();
			bout.flush();
			bout.close();
			fout.flush();
			fout.close();
		
			doZip();
			
		} catch (Exception de) {
			de.printStackTrace();
		}
	}
	
	/**
	 * Exports every page, numbering them page1 to pageN through pageid. It returns false when an
	 * exception occurs while the pages or records are written. writeHeader runs outside the try,
	 * and doZip runs even after a failure.
	 */
	@Override
	public boolean export(CloseableProgressDialog progressBar) {
		
		boolean ret = true;
		writeHeader();
		// The scale factors are computed once for all pages from the current display size.
		Dimension displayDimension = domain.getPageRenderer().displayDimension;
		scalex = IWBPageDim.getWidth()/displayDimension.width;
		scaley = IWBPageDim.getHeight()/displayDimension.height;
		try {
			for (int i = 0; i < domain.numPages(); i++) {
				PageData pd = domain.getPageAt(i);
				// Each page gets its own svg:page wrapper, and pageid advances after the page so
				// the next one gets the next number.
				writer.append("\n\t\t\t<svg:page" + " id=\"page" + pageid + "\">");
				exportPage(pd);
				writer.append("\n\t\t\t</svg:page>");
				pageid++;
			}
			writer.append("\n\t\t</svg:pageset>");
			writer.append("\n\t</svg:svg>");
			
			// Same background split as in export(), except that the default posture is only used
			// for image entries without a colon.
			Iterator<String> imgItr = backgroundID.iterator();
			while(imgItr.hasNext()){
				String backgroundid = imgItr.next();
			
				String bgposture = "streched-to-fill";
				if(backgroundid.startsWith("image")) {
					int ndx = backgroundid.indexOf(':');
					if(ndx != -1) {
						bgposture =  backgroundid.substring(ndx+1);
						backgroundid = backgroundid.substring(0,ndx);
					}
					
					writer.append("\n\t<element ref=\"" + backgroundid + "\" background=\"true\" background-posture=\"" + bgposture + "\"" +  "/>");
				}
				else if(backgroundid.startsWith("back")){
					writer.append("\n\t<element ref=\"" + backgroundid + "\" background=\"true\"" +  "/>");
				}
			}

			Iterator<String> extItr = externalLink.iterator();
			while (extItr.hasNext()) {
				String sid = extItr.next();
				String file_type = externalLink_info.get(sid);
				writer.append("\n\t<link ref=\"" + sid + "\" file=\"" + file_type + "\"/>");
			}
			writer.append("\n" + "</iwb>");

			writer.flush();
			writer.close();
			bout.flush();
			bout.close();
			fout.flush();
			fout.close();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			ret = false;
		}
		
		
		// The archive is created whether or not writing succeeded, and the method returns before
		// zipping finishes.
		doZip();
		
		return ret;
	}

	// Zip exported files
	private void doZip() {
		// Zips directoryName into a sibling archive with the ".iwb" suffix, for example
		// "out/lesson" to "out/lesson.iwb", then deletes the folder. It runs on its own thread, so
		// the exporter does not wait for it.
		Thread doZip = new Thread() {
			@Override
			public void run() {
				try {

					String zipfile = directoryName + ".iwb";
							
					ZipFolder zip = new ZipFolder();
					zip.doZip(directoryName, zipfile);
					
					File zipFolder = new File(directoryName);
					// The folder is deleted only if zipping did not throw, because an exception
					// jumps straight to the catch.
					DirectoryTool.deleteDirectory(zipFolder);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		doZip.start();
	}

	/**
	 * Writes one page's content in document order: first the background, then each top-level
	 * element, dispatched by type. The instanceof checks run in the order shown, so a type that
	 * matches several is handled by the first check that fits. refid advances after every
	 * top-level element in addition to the advances made inside the add methods.
	 */
	public void exportPage(PageData pd) throws Exception {		
			//Export data for the background	 	
			if(pd.hasBackgroundImage()){
				shapeid = "image"+refid;
				// The background is rendered directly at 800 by 600, so it needs no scaling and
				// fills the viewbox from 0,0.
				PixelImage pimg = pd.getBackground(IWBPageDim.width, IWBPageDim.height);  
				BufferedImage bimg=pimg.getBufferedImage(IWBPageDim.width, IWBPageDim.height, false); 

				if(bimg!=null) {
					// Paths use the platform separator, matching the splitting in getLink
					// and addMovie.
					File imageFolder = new File(directoryName+File.separator+"images");
					if(!imageFolder.exists()){
						imageFolder.mkdirs();
					}
					// The file name carries pageid, so each page of a multi-page export writes its
					// own background file; the single-page export always uses background1.png.
					String file = "background" + pageid + ".png";
					File backgroundFile = new File(directoryName+File.separator+"images"+File.separator+file);
					ImageIO.write(bimg, "png", backgroundFile);
					writer.append("\n\t\t\t\t<svg:image id=\"" + shapeid + "\" xlink:href=\"images/" + file + "\" x=\"0\" y=\"0\" width=\"" + IWBPageDim.width + "\" height=\"" + IWBPageDim.height + "\" />");
					// The posture is appended after a colon so the export methods can split it off
					// when they write the background record.
					backgroundID.add(shapeid + ":" + pd.getBackgroundPosture());
				}
				// refid advances even when no image could be produced.
				refid++;
			}
			else if (pd.getBackgroundColour().getRGB() != Color.WHITE.getRGB()) { 
				shapeid = "back" + refid;
				String backcolour = Color2Hex(pd.getBackgroundColour());
				// The 1000 by 1000 rectangle is larger than the 800 by 600 viewbox, so it covers
				// the whole page.
				writer.append("\n\t\t\t\t<svg:rect id=\"" + shapeid + "\" fill=\"" + backcolour + "\" x=\"0\" y=\"0\" width=\"1000\" height=\"1000\" />");
				backgroundID.add(shapeid);
				refid++;
			}
		
		Enumeration<TuioPageElement> e = pd.getLines().elements();
		while (e.hasMoreElements()) {
			TuioPageElement element = e.nextElement();		 
			System.out.println("exPage - " + element.getClass().getName());
			if (element instanceof GraphShape) {				
				addGraphShape((GraphShape)element);
			}
			else if (element instanceof MoviePlayer){						
				addMovie(element);						
			}
			else if (element instanceof TextObject) {
				addTextBox(element);
			}	
			else if (element instanceof ShapePageElement || element instanceof PolyLine) {
				// Image objects are handled here only when they also passed the outer
				// ShapePageElement or PolyLine test; eraser strokes produce no output.
				if (element instanceof ImageObject) {
					addImage(element);
				} 
				else 	if (!(element instanceof EraserLine)) {
					try {
						addShape(element);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

			}
			// Assumption that root shape will always be a drawing group
			else if (element instanceof DrawingGroup) {
				// The group's link is resolved once and passed to addGroupOfText; it also stays in
				// the link field for later elements.
				if (element.usingLink()) {
					link = getLink(element.getLink());								
				}

				// In an all-text group, each member that is itself a group is exported as one text
				// block, and each member that is not a group causes the outer group to be passed
				// to addGroupOfText instead.
				if (((DrawingGroup) element).allText()) {
					
					Enumeration<TuioPageElement> en = ((DrawingGroup)element).shapes.elements();
		
					while(en.hasMoreElements()) {
						TuioPageElement subelement = en.nextElement();
						// Cleared before each call, because addGroupOfText appends to groupoftxt.
						groupoftxt = "";
						if (subelement instanceof DrawingGroup) {
							addGroupOfText(subelement, link);
						} else {
							addGroupOfText(element, link);
						}
					}
				} 	
				else {
					// Advancing refid here makes member ids start after the group's number;
					// shapeid is overwritten by the first member that is written.
					shapeid = "group" + refid;
					refid++;
					//Assumes a group of elements without duplicates;
					Enumeration<TuioPageElement> en = ((DrawingGroup)element).shapes.elements();

					while(en.hasMoreElements()) {
						TuioPageElement subelement = en.nextElement();
						if ((subelement instanceof MoviePlayer)) {						
							// movies inside a group are not exported
						}
						else {
							if(element instanceof GraphShape) {							
								addGraphShape((GraphShape)element);
							} 
							else {
								if (subelement instanceof Sentance){
									groupoftxt = "";
									// A Sentance is written as one combined text; the ids returned
									// by the add methods are collected for the group record.
									groupElementID.add(addGroupOfText(subelement, link));
										
								}
								else if(subelement instanceof TextObject) {
									groupElementID.add(addTextBox(subelement));
								} 
								else if ((subelement instanceof ShapePageElement || subelement instanceof PolyLine) && !(subelement instanceof ImageObject) && !(subelement instanceof EraserLine)) {
									try {
										groupElementID.add(addShape(subelement));
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
								}
							}
						}
						// Advances once per member, on top of any advances inside the add method
						// that wrote it.
						refid++;
					}
					// Writes one group record listing every collected id; text ids are written
					// plain, and all others get freehand="true".
					if (groupElementID.size() > 0) {
						writer.append("\n\t\t<group>");
						for (int k = 0; k < groupElementID.size(); k++) {
							// addTextBox returns null for empty text, so null ids are skipped
							// here.
							if (groupElementID.get(k) != null) {
								if (groupElementID.get(k).startsWith("text")) {
									writer.append("\n\t\t\t<element ref=\"" + groupElementID.get(k) + "\"" + "/>");
								} else {
									writer.append("\n\t\t\t<element ref=\"" + groupElementID.get(k) + "\"" + " freehand=\"true\"" + "/>");
								}
							}
						}
						writer.append("\n\t\t</group>");					
					}	
					// Cleared so the next group or graph starts with an empty list.
					groupElementID.clear();
				}
			}
			refid++;
		}
	}
	
	/**
	 * Joins the strings of a group's text members into one svg:text. Direct TextObject members and
	 * TextObject members inside Sentance members are included, and nested plain groups are
	 * skipped. Size, colour and family come from the last text read, while bold, italic and
	 * underline stay on once any member sets them. The element must be a DrawingGroup because it
	 * is cast to one. It returns the id written, or the text id without writing anything when the
	 * joined text is empty.
	 */
	private String addGroupOfText(TuioPageElement element, String link) throws IOException {
		shapeid = "text" + refid;
		String font_style = "normal";
		String font_weight = "normal";
		String text_decoration = "none";
		
		// Starting bounds come from the group; only bounds.x and bounds.y are written below, as
		// the text position.
		Rectangle bounds = element.getBareBounds();
		
		int k = 0;
		Enumeration<TuioPageElement> en = ((DrawingGroup)element).shapes.elements();
		//Added for the clone hotspot
		if(((DrawingGroup)element).getIsClone()) {
			// Clone groups are recorded so export() can write them with replicate="true".
			replicate.add(shapeid);
		}
		
		while(en.hasMoreElements()) {
			TuioPageElement subelement = en.nextElement();
			if (subelement instanceof TextObject) {
				TextObject textElement = (TextObject)subelement;
				// Each string is added with a leading space, and the result is trimmed later; for
				// example, "Hello" and "world" give "Hello world".
				groupoftxt += " "+ textElement.getString();
				groupoftxt_fontsize = textElement.getFontSize();
				
				color = Color2Hex(textElement.getColour());
				// The first member's bounds become the working rectangle, and each text then adds
				// its own width plus 2 to it.
				if (k == 0) {
					bounds = textElement.getBareBounds();
				}
					if (textElement.isBold()){
						font_weight ="bold";
					}
					if (textElement.isItalic()){
						font_style ="italic";
					}
					if (textElement.isUnderline()){
						text_decoration ="underline";
					}
					
					bounds.width +=  textElement.getBareBounds().width + 2; 
			} else if  (subelement instanceof Sentance) {
				Enumeration<TuioPageElement> en2 = ((DrawingGroup)subelement).shapes.elements();
				// k is reset so the first text inside the sentence sets the bounds.
				k = 0;
				while(en2.hasMoreElements()) {
					TuioPageElement subelement2 = en2.nextElement();
					if(subelement2 instanceof TextObject) {
						TextObject textElement = (TextObject)subelement2;
						groupoftxt += " "+ textElement.getString();
						groupoftxt_fontsize = textElement.getFontSize();						
						color = Color2Hex(textElement.getColour());
						// The font family is assigned only in this Sentance branch, so a group of
						// direct text members keeps the family from an earlier call.
						groupoftxt_font_family = textElement.getFont().getFamily(); 
						if (k == 0) {
							bounds = textElement.getBareBounds();
						}
						if (textElement.isBold()){
							font_weight ="bold";
						}
						if (textElement.isItalic()){
							font_style ="italic";
						}
						if (textElement.isUnderline()){
							text_decoration ="underline";
						}
						bounds.width += textElement.getBareBounds().width + 2;
					}
					
				}
				
				// After the sentence's texts are read, its own bare bounds replace the working
				// rectangle.
				bounds = subelement.getBareBounds();
			}else if(subelement instanceof DrawingGroup) {
				// nested groups are not exported
			}
			
			k++;
		}
		
		String getpage = null;
		int x = bounds.x;
		int y = bounds.y;
		
		groupoftxt = groupoftxt.trim();
		// Each & becomes &amp; with a double quote on both sides; for example, "A & B" is written
		// as A "&amp;" B.
		if(groupoftxt.contains("&")) {
			String newsing = "\"&amp;\"";
			groupoftxt = groupoftxt.replaceAll("&", newsing);
		}
		
		// Only a < that directly follows a double quote is rewritten, because the pattern starts
		// with a quote; a bare < is left unchanged.
		if(groupoftxt.contains("<")) {
			groupoftxt = groupoftxt.replaceAll("\"<", "\"<\"!\"[CDATA\"[\"<\"]]\">");
		}
		
		// Empty text writes nothing and does not advance refid.
		if (groupoftxt == null || groupoftxt.length() == 0) {
			return shapeid;
		}
		
		// The link parameter hides the field. A web link is nested inside the text element, and
		// any other link wraps the text element in an anchor; each anchor id is recorded as
		// external or internal.
		if (link != null) {
			if (link.startsWith("http") || link.startsWith("www")) {
				writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" x=\"" + x + "\" y=\"" + y + "\" fill=\"" + color + "\" font-family=\"" + groupoftxt_font_family + "\" font-size=\"" + groupoftxt_fontsize + "\" font-style=\"" + font_style
						+ "\" font-weight=\"" + font_weight + "\">");
				
				// From here shapeid holds the link id, so this branch returns the link id rather
				// than the text id.
				shapeid = "link" + refid;
				externalLink.add(shapeid);
				externalLink_info.put(shapeid, "external");
				writer.append("\n\t\t\t\t<svg:a" + " id=\"" +shapeid + "\"" + " xlink:href=\"" + link + "\">");
				writer.append(groupoftxt + "</svg:a>" + "\n</svg:text>");
				refid++;
			}
			else {
				shapeid = "link" + refid;
				externalLink.add(shapeid);
				externalLink_info.put(shapeid, "internal");
				writer.append("\n\t\t\t\t<svg:a" + " id=\"" +shapeid + "\"" + " xlink:href=\"" + link + "\">");
				// The text id is rebuilt after the anchor id was written, so this branch returns
				// the text id.
				shapeid = "text" + refid;
				writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" x=\"" + x + "\" y=\"" + y + "\" fill=\"" + color + "\" font-family=\"" + groupoftxt_font_family + "\" font-size=\"" + groupoftxt_fontsize + "\" font-style=\"" + font_style
						+ "\" font-weight=\"" + font_weight + "\">");			
				writer.append(groupoftxt + "</svg:text>"+ "\n</svg:a>");
				refid++;
			}
		} else {
			// Goto anchors are written only in the multi-page export. The else covers just the
			// assignment on the next line, so the text write below runs in both cases.
			if (element.usingGotoPage() && !exportToPage) {
				getpage = "#page" + element.getGotoPage();
				getpage = "#page" + element.getGotoPage();
				writer.append("\n\t\t\t\t<svg:a xlink:href=\"" + getpage + "\">");
			}
			else 				
				getpage = null;
				writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" x=\"" + x + "\" y=\"" + y + "\" fill=\"" + color + "\" font-family=\"" + groupoftxt_font_family + "\" font-size=\"" + groupoftxt_fontsize + "\" font-style=\"" + font_style
						+ "\" font-weight=\"" + font_weight + "\">" + groupoftxt + "</svg:text>");
				// Closes the goto anchor only when one was opened above.
				if (getpage != null) {
					writer.append("\n\t\t\t\t</svg:a>");
				}
			refid++;
		}		
		return shapeid;
	}
	
	//Export for Graph shape.   
	private void addGraphShape(GraphShape gs) throws IOException {
		// Draws a graph as separate primitives: blue grid lines, black axes, ticks, and optional
		// number labels plus "X" and "Y" letters. Each primitive is written with its own id, and
		// all ids are then listed in one group record with freehand="true". Positions are computed
		// in the scaled copy's own width and height.
		String pathstr = null;
		// Works on a copy, so scaling for export does not change the graph on the page.
		GraphShape ge = new GraphShape(gs);
		ge.scale(scalex, scaley);
		
		// Number of subdivisions across each span; for example, startx -5, endx 5 and 2 divisions
		// give round(10*2) = 20.
		int xrange = ge.round((ge.getEndx() - ge.getStartx()) * ge.getXdivisions());
		int yrange = ge.round((ge.getEndy() - ge.getStarty()) * ge.getYdivisions());
		int dwidth = ge.getWidth();
		int dheight = ge.getHeight();
		
		// Spaces the grid so the steps plus 5 extra cells fill the height; for example, a height
		// of 400, yrange 20 and stepy 1 give round(400/25) = 16.
		int vertGap = ge.round(dheight/(yrange / ge.getStepy()+ 5.0)); 
				
		int horizGap = ge.round(dwidth/(xrange / ge.getStepx() + 5.0));
	
		//GraphShape Line width properties
		float stroke_width = ge.getLineWidth();	
		BasicStroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND); 		
		// The default stroke built above is replaced by the graph's own stroke, which supplies the
		// cap and join.
		stroke = ge.getStroke();

		String line_join = null;
		String line_cap = null;
		
		// Maps BasicStroke codes to SVG names: caps 0, 1 and 2 are CAP_BUTT, CAP_ROUND and
		// CAP_SQUARE, and joins 0, 1 and 2 are JOIN_MITER, JOIN_ROUND and JOIN_BEVEL. Any other
		// value becomes "inherit".
		if(stroke.getEndCap() == 0){
			line_cap = "butt";
		}else 	if(stroke.getEndCap() == 1){
			line_cap = "round";
			}else  	if(stroke.getEndCap() == 2){
				line_cap = "square";
			}
			else{
				line_cap = "inherit";
			}
		
		if(stroke.getLineJoin() == 0){
			line_join = "miter";
		}else 	if(stroke.getLineJoin() == 1){
			line_join = "round";
			}else  	if(stroke.getLineJoin() == 2){
				line_join = "bevel";
			}else{
				line_join = "inherit";
			}	
		
		color = Color2Hex(Color.blue);
		
		//Horizontal(vertical) grid
		if (horizGap > 0) {
			// Vertical lines are placed every horizGap across the width; the gap > 0 guard keeps
			// the loop from running forever when the gap rounds to 0.
			for (int i = horizGap; i <= dwidth; i += horizGap) {
				pathstr = i + "," + 0 + " " + i + "," + dheight;
				shapeid = "polyline" + refid;
				groupElementID.add(shapeid);
				writer.append("\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" points=\"" + pathstr + "\" stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\" stroke-linejoin= \""+ line_join + "\" stroke-linecap=\""+ line_cap
						+ "\"/>");
				
				refid++;
			}
		}
		
		//Vertical (Y-axis) grid
		if (vertGap > 0) {
			// Horizontal lines are drawn from the bottom edge upward every vertGap, with the same
			// positive-gap guard.
			for (int i = dheight; i > 0; i -= vertGap) {

				pathstr = "0" + "," + i + " " + dwidth + "," + i;
				shapeid = "polyline" + refid;
				groupElementID.add(shapeid);
				writer.append("\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" points=\"" + pathstr + "\" stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\" stroke-linejoin= \""+ line_join + "\" stroke-linecap=\""+ line_cap
						+ "\"/>");
			
				refid++;
			}
		}
		
		//GraphShape axis
		color = Color2Hex(Color.black);
		stroke = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		// Axes, ticks and labels are written 3 units wide in black.
		stroke_width = 3.0f; 

		// The vertical axis sits two gaps from the left, plus one gap per step needed for starty
		// to reach 0; for example, horizGap 16, starty -3 and stepy 1 give 32 + 48 = 80.
		int yaxis = horizGap*2; //within the drawing canvas
		for(int k=0; ge.getStarty() + ge.getStepy()*k < 0.0; k++){
			yaxis = yaxis + horizGap;
		}
		
		// The vertical axis runs from two vertGaps above the bottom up by yrange/stepy more gaps.
		pathstr = yaxis + "," + (dheight - vertGap*2) + " " +  yaxis + "," + ge.round((dheight - vertGap*(yrange/ge.getStepy() + 2.0)));
		shapeid = "polyline" + refid;
		groupElementID.add(shapeid);
		try {
			writer.append("\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" points=\"" + pathstr + "\" stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\" stroke-linejoin= \""+ line_join + "\" stroke-linecap=\""+ line_cap
					+ "\"/>");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		refid++;
		 
		// The horizontal axis sits two vertGaps above the bottom and rises one vertGap per step
		// for startx to reach 0; for example, a height of 400, vertGap 16, startx -5 and stepx 1
		// give 368 - 80 = 288.
		int xaxis = (dheight - vertGap*2);

		for(int k=0; ge.getStartx() + ge.getStepx()*k < 0.0; k++){
			xaxis = xaxis - vertGap;
		}
		
		// The horizontal axis runs from two gaps in from the left to three gaps before the right
		// edge.
		pathstr = (horizGap*2) + "," + xaxis + " " +  (dwidth  - horizGap*3) + ","+ xaxis ;		
		shapeid = "polyline" + refid;
		groupElementID.add(shapeid);
		writer.append("\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" points=\"" + pathstr + "\" stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\" stroke-linejoin= \""+ line_join + "\" stroke-linecap=\""+ line_cap
				+ "\"/>");
		refid++;
		
		//Ticks for on X axis
		for(int m=2; m<(xrange/ge.getStepx() + 3); m++){
			
			// A 5-unit tick is drawn below the horizontal axis at every xdivisions-th grid step,
			// skipping the step that falls on the vertical axis.
			if(horizGap*m != yaxis && ((m-2) % ge.getXdivisions() == 0.0)){
				pathstr = (horizGap*m) + "," + xaxis + " "+ (horizGap*m) + "," + (xaxis+5);
				shapeid = "polyline" + refid;
				groupElementID.add(shapeid);
				writer.append("\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" points=\"" + pathstr + "\" stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\" stroke-linejoin= \""+ line_join + "\" stroke-linecap=\""+ line_cap
						+ "\"/>");
				
				refid++;
			}
		}
		
		//Ticks for on Y axis
		for(int m=2; m<(yrange/ge.getStepy() + 3); m++){
			
			// A 5-unit tick is drawn left of the vertical axis at every ydivisions-th step,
			// skipping the step that falls on the horizontal axis.
			if((dheight - vertGap*m) != xaxis && ((m-2) % ge.getYdivisions() == 0.0)){
				pathstr = yaxis + "," + (dheight - vertGap*m) + " "+ (yaxis-5) + "," +(dheight - vertGap*m);
				shapeid = "polyline" + refid;
				groupElementID.add(shapeid);
				writer.append("\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" points=\"" + pathstr + "\" stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\" stroke-linejoin= \""+ line_join + "\" stroke-linecap=\""+ line_cap
						+ "\"/>");
				
				refid++;
			}
		}
		if (ge.getLabelAxis()) {	
			//Create new label for Y-axis and X-axis
			String font_family = "Arial";
			String font_style = "normal";
			String font_weight ="normal";		

			int font_size = 8;
			// Labels start at startx and advance by stepx per label written; both branches write
			// the text formatted before the increment, so the output is the same either way.
			double xlabel = ge.getStartx();
			for(int m=2; m<(xrange/ge.getStepx() + 3); m++){
				
				if(horizGap*m != yaxis && ((m-2) % ge.getXdivisions() == 0.0)){
					shapeid = "text" + refid;
					groupElementID.add(shapeid);
					String txt = ge.getDecFormat().format(xlabel)+"";
					int x = horizGap*m;
					// Number labels sit one vertGap below the horizontal axis.
					int y = xaxis + vertGap;
				
					if(xlabel>=0) {
						xlabel = xlabel + ge.getStepx();
						writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" " + "x=\"" + x + "\" y=\"" + y + "\" fill=\""
								+ color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size + "\" font-style=\"" + font_style
								+ "\" font-weight=\"" + font_weight + "\">" + txt + "</svg:text>");
					}
					else {
						writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" " + "x=\"" + x + "\" y=\"" + y + "\" fill=\""
								+ color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size + "\" font-style=\"" + font_style
								+ "\" font-weight=\"" + font_weight + "\">" + txt + "</svg:text>");
						
						xlabel = xlabel + ge.getStepx();
					}
				
					refid++;
				}
			}
			
			double ylabel = ge.getStarty();
			for(int m=2; m<(yrange/ge.getStepy() + 3); m++){
				
				if((dheight - vertGap*m) != xaxis && ((m-2) % ge.getYdivisions() == 0.0)){
					shapeid = "text" + refid;
					groupElementID.add(shapeid);
					
					String txt = ge.getDecFormat().format(ylabel)+"";
		
					// Y labels sit one horizGap left of the vertical axis, level with their tick.
					int x = yaxis - horizGap;
					int y = (dheight - vertGap*m);
					if(ylabel>=0) {
						ylabel = ylabel + ge.getStepy();
						try {
							writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" " + "x=\"" + x + "\" y=\"" + y + "\" fill=\""
									+ color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size + "\" font-style=\"" + font_style
									+ "\" font-weight=\"" + font_weight + "\">" + txt + "</svg:text>");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else {
						try {
							writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" " + "x=\"" + x + "\" y=\"" + y + "\" fill=\""
									+ color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size + "\" font-style=\"" + font_style
									+ "\" font-weight=\"" + font_weight + "\">" + txt + "</svg:text>");
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						ylabel = ylabel + ge.getStepy();
					}
					refid++;
				}
			}
			
			//X and Y Label
			shapeid = "text" + refid;
			groupElementID.add(shapeid);
			String txt = "Y"; 
			int x = yaxis;
			// The "Y" letter is placed 2.5 vertGaps from the top, above the vertical axis; for
			// example, vertGap 16 gives y = 40.
			int y = (int) (vertGap * (1.0 + 1.5));
			writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" " + "x=\"" + x + "\" y=\"" + y + "\" fill=\""
					+ color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size +"\" font-style=\"" + font_style
					+ "\" font-weight=\"" + font_weight + "\">" + txt + "</svg:text>");
			refid++;
			
			shapeid = "text" + refid;
			groupElementID.add(shapeid);
			txt = "X";
			// The "X" letter is placed 2.5 horizGaps in from the right edge, on the horizontal
			// axis.
			x = (int) (dwidth - horizGap * (1.0 + 1.5));
			y = xaxis;
			writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" "  + "x=\"" + x + "\" y=\"" + y + "\" fill=\""
					+ color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size + "\" font-style=\"" + font_style 
					+ "\" font-weight=\"" + font_weight + "\">" + txt + "</svg:text>");
			refid++;
		}		
		
		try {
			// Every primitive written above is listed in one group record, so the graph moves as a
			// unit.
			if (!groupElementID.isEmpty()) {
				writer.append("\n\t\t<group>");
				for(int k = 0; k < groupElementID.size(); k++) {
					writer.append("\n\t\t\t<element ref=\"" + groupElementID.get(k) + "\"" + " freehand=\"" + "true" + "\"/>");
				}
				writer.append("\n\t\t</group>");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		groupElementID.clear();
		
		// An extra advance after the whole graph, on top of the advance exportPage makes.
		refid++;
		
	}
	
	//Movies
	private String addMovie(PageElement pe) throws IOException {
		// Writes a movie or sound element at its bounds scaled into the viewbox. The player is
		// stopped while its file is copied and restarted at the end. The media file is copied into
		// flash, audio or videos according to its extension. A missing, non-regular or unreadable
		// source throws an IOException that propagates out of exportPage.
		AffineTransform scat = AffineTransform.getScaleInstance(scalex,scaley);
		Shape s = scat.createTransformedShape(pe.getBounds());
		int x = s.getBounds().x;
		int y = s.getBounds().y;
		int width = s.getBounds().width;
		int height = s.getBounds().height;
		
		shapeid = "video" + refid;
		((MoviePlayer) pe).stopPlaying();		
		String moviefilenm = ((MoviePlayer) pe).getMovieURL();	
		// The name is everything after the last separator, or the whole path when there is none.
		// The extension is everything after the last dot.
		String moviename = moviefilenm.substring(moviefilenm.lastIndexOf(File.separatorChar) + 1);
		// For example, "/media/clip.swf" gives the name "clip.swf" and the extension "swf", so the
		// file goes to flash/ and the ref becomes "flash/clip.swf".
		String movieExt = moviefilenm.substring(moviefilenm.lastIndexOf('.') + 1);	
		String ref = null;
		String reqExt;

		 File movieFile = new File(moviefilenm);
		 if (!movieFile.exists()) 
			    throw new IOException("FileCopy: " + "no such source file: " +  movieFile); 
		 if (!movieFile.isFile()) 
			    throw new IOException("FileCopy: " + "can't copy directory: " + movieFile); 
		if (!movieFile.canRead()) 
		    throw new IOException("FileCopy: " + "source file is unreadable: " + movieFile); 
		 
		 File movieFolder; 
		 // The extension comparison is case-sensitive, and any extension other than swf, mp3 or
		 // wav is filed under videos.
		 if(movieExt.equals("swf")){
			 movieFolder = new File(directoryName+File.separator+"flash");
			 reqExt = "http://www.becta.org.uk/iwb/swf";
			 ref = "flash/"+moviename.toLowerCase();
		 }
		 else if(movieExt.equals("mp3") || movieExt.equals("wav")){
			 movieFolder = new File(directoryName+File.separator+"audio");
			 reqExt =  "http://www.becta.org.uk/iwb/mp3";
			 ref = "audio/"+moviename.toLowerCase();
		 }
		 else{	 
			 movieFolder = new File(directoryName+File.separator+"videos");
			 reqExt =  "http://www.becta.org.uk/iwb/mpg";	
			 ref = "videos/"+moviename.toLowerCase();
		 }
		 
		 if(!movieFolder .exists()){
			 movieFolder.mkdirs();
		 }	 
		 copyFile(moviefilenm, movieFolder + File.separator+moviename);
		
		// The link anchor is opened outside the goto anchor, and the closing tags below follow the
		// reverse order.
		if(pe.usingLink()){
			link = getLink(pe.getLink());
			writer.append("\n\t\t\t\t<svg:a xlink:href=\"" + link + "\">");									
		}
		if(pe.usingGotoPage() && !exportToPage){
			String getpage = "#page" + pe.getGotoPage();
			writer.append("\n\t\t\t\t<svg:a xlink:href=\"" + getpage + "\">");
		}
		
		
		writer.append("\n\t\t\t\t<svg:video" + " id=\"" + shapeid + "\" xlink:href=\"" +  ref + "\" x=\"" + x
				+ "\" y=\"" + y + "\" width=\"" + width + "\" height=\"" + height +  "\" requiredExtensions =\"" + reqExt + "\"/>");
		
		if (pe.getIsClone()) {
			replicate.add(shapeid);
		}
		if (pe.usingGotoPage() && !exportToPage) {
			writer.append("\n\t\t\t\t</svg:a>");
		}
		if(pe.usingLink()){
			writer.append("\n\t\t\t\t</svg:a>");
			if (!link.startsWith("www") && !link.startsWith("http://")) {
				externalLink.add(shapeid);
				externalLink_info.put(shapeid, "external");
			}
		}
		((MoviePlayer)pe).startPlaying();
		return shapeid;	
	}
	
	/**
	 * Copies a file byte for byte through a 4096-byte buffer. Open and read errors are printed
	 * rather than thrown, so a failed copy leaves no target file or only part of one. Both streams
	 * are closed in finally whenever they were opened.
	 */
	private void copyFile(String fromFile, String toFile){
		FileInputStream from = null;
	    FileOutputStream to = null;
		try {
			from = new FileInputStream(fromFile);
	        to = new FileOutputStream(toFile);
	        byte[] buffer = new byte[4096];
	        int bytesRead;

	        while ((bytesRead = from.read(buffer)) != -1)
	            to.write(buffer, 0, bytesRead); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		finally {
	        if (from != null) {
				try {
					from.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
	        if (to != null) {
	        	try {
					to.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		} 		
	}
	
	//Exports a shape element and returns its id
	private String addShape(PageElement pe) throws IOException {

		// Writes one drawn shape and returns its id. Width, stroke, colours, angle, opacity and
		// link are gathered first, and then the type chains choose the tag. The
		// SVGFillShape/DashedLine chain does not return when there is no link, so an element
		// written there still goes on to the second chain below.
		BasicStroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		float stroke_width = 10.0f;
		String append_line = null;
		String gotoPage = null;
		String tagType = null;

		if (pe instanceof ShapePageElement) {
			// The 2-wide default stroke and 10-wide default width apply only to elements that are
			// neither ShapePageElement nor PolyLine.
			stroke_width = ((ShapePageElement) pe).getLineWidth();
			stroke = ((ShapePageElement) pe).getStroke();

		} else if (pe instanceof PolyLine) {
			if((pe instanceof FillAngleShape) || (pe instanceof FillSmoothShape)) {
				fillcolor = Color2Hex(((PolyLine) pe).getColour());
			} else {
				fillcolor = "none";
			}
			stroke_width = ((PolyLine) pe).getPolyWidth();
			stroke = ((PolyLine) pe).getStroke();
		}	
		
		
		String line_join = null;
		String line_cap = null;
		if(stroke.getEndCap() == 0){
			line_cap = "butt";
		}else 	if(stroke.getEndCap() == 1){
				line_cap = "round";
				}else  	if(stroke.getEndCap() == 2){
					line_cap = "square";
					}
					else{
						line_cap = "inherit";
					}
		
		
		if(stroke.getLineJoin() == 0){
			line_join = "miter";
		}else 	if(stroke.getLineJoin() == 1){
			line_join = "round";
			}else  	if(stroke.getLineJoin() == 2){
				line_join = "bevel";
			}else{
				line_join = "inherit";
			}
		
		// An element with no colour is given black, which changes the page element itself.
		if (pe.getColour() == null)
			pe.setColour(Color.BLACK);
		color = Color2Hex(pe.getColour());
		
		// Set transform property
		if (pe instanceof ShapePageElement)
			transform = ((ShapePageElement) pe).getAngle();
		else if (pe instanceof PolyLine)
			transform = ((PolyLine) pe).getAngle();
		
		// Derive to filled object element
		if (pe.getFilled()) {
			// This fill decision replaces the PolyLine fill chosen above.
			fillcolor = Color2Hex(pe.getFillColour());
		} else {
			fillcolor = "none";
		}

		if (pe.usingLink()) {
			link = getLink(pe.getLink());
		} else {
			link = null;
		}
		if (pe.usingGotoPage() && !exportToPage) {
			gotoPage = "#page" + pe.getGotoPage();
		} else {
			gotoPage = null;
		}
		

		// Alpha is stored as a percentage; for example, 60 becomes a stroke-opacity of 0.6.
		double alpha = (double) pe.getAlpha() / 100;
		
		
		if(pe instanceof SVGFillShape){
			shapeid = "polygon" + refid;
			if(pe instanceof SVGFillShape){
				Paint paint =  ((SVGFillShape)pe).getPaint();
				// Only a plain Color paint sets the fill; gradient paints leave fillcolor as it
				// was chosen above.
				if(paint instanceof Color) {
					fillcolor = Color2Hex((Color)paint);
				}
				else if(paint instanceof LinearGradientPaint) {
					// gradient fills are not exported
				}
				else if(paint instanceof RadialGradientPaint) {
					// gradient fills are not exported
				}
			}
			
			StringBuffer pathstr = getPath(pe);
			append_line = "\n\t\t\t\t<svg:polygon" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" points=\"" + pathstr + "\" stroke=\"" + color + "\"" + " stroke-width=\""  +stroke_width + "\" stroke-opacity=\"" + alpha
				+ "\" stroke-linejoin= \"" + line_join + "\" stroke-linecap=\"" + line_cap + "\">";
			
			// A web link is nested inside the polygon and any other link wraps it. Both variants
			// return the polygon id and advance refid.
			if (link != null) {
				if (link.startsWith("http") || link.startsWith("www")) {	
					writer.append(append_line);						
					shapeid = "link" + refid;
					externalLink.add(shapeid);
					externalLink_info.put(shapeid, "external");
					writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link + "\">");
					writer.append("</svg:a>" + "\n</svg:polygon>");
					
					shapeid = "polygon" + refid;
					refid++;
					return shapeid;
				} else {									
					shapeid = "link" + refid;
					externalLink.add(shapeid);
					externalLink_info.put(shapeid, "internal");
					writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link + "\">");
					
					shapeid = "polygon" + refid;						
					writer.append(append_line);
					writer.append("</svg:polygon>" + "\n</svg:a>");
					refid++;
					return shapeid;
				}
			} else {
				writer.append(append_line);
				writer.append("</svg:polygon>");
			}
			
		} //Dashedline
		else if(pe instanceof DashedLine){
			shapeid = "polyline" + refid;

			float [] stroke_dasharray = stroke.getDashArray();
			String dasharray = null;
			
			// Joins the stroke's dash lengths with commas; for example, {6.0, 3.0} gives
			// "6.0,3.0".
			for(int i=0; i<stroke_dasharray.length; i++){
				if(i == 0)
					dasharray = Float.toString(stroke_dasharray[i]);
				else
					dasharray += ","+Float.toString(stroke_dasharray[i]);
			}
			
			StringBuffer pathstr = getPath(pe);
			append_line = "\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" points=\"" + pathstr + "\" fill=\"" + fillcolor + "\" stroke=\"" + color + "\"" + " stroke-width=\""  +stroke_width + "\" stroke-opacity=\"" + alpha
					+ "\" stroke-linejoin= \"" + line_join + "\" stroke-linecap=\"" + line_cap  + "\" stroke-dasharray=\"" + dasharray  + "\">";	
			
			if (link != null) {
				if (link.startsWith("http") || link.startsWith("www")) {
					writer.append(append_line);
					shapeid = "link" + refid;
					externalLink.add(shapeid);
					externalLink_info.put(shapeid, "external");
					writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link + "\">");
					writer.append("</svg:a>" + "\n</svg:polyline>");
					shapeid = "polyline" + refid;
					refid++;
					return shapeid;
				} else {								
					shapeid = "link" + refid;
					externalLink.add(shapeid);
					externalLink_info.put(shapeid, "internal");
					writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link + "\">");

					shapeid = "polyline" + refid;
					writer.append(append_line);
					writer.append("</svg:polyline>" + "\n</svg:a>");
					refid++;
					return shapeid;
				}
			} else {
				writer.append(append_line);
				writer.append("</svg:polyline>");
			}
			
		}
		
		if (pe instanceof AngleShape || pe instanceof FillAngleShape) {			
			shapeid = "polygon" + refid;
			StringBuffer pathstr2 = getPath(pe);
			if (pe instanceof FillAngleShape) {
				// Filled angle shapes use the stroke colour as the fill and also write
				// fill-opacity.
				fillcolor = color;
				append_line = "\n\t\t\t\t<svg:polygon" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr2 + "\" fill=\"" + color + "\" " + "stroke=\""
					+ color + "\"" + " stroke-width=\""  +stroke_width + "\" stroke-opacity=\"" + alpha + "\" fill-opacity=\"" + alpha + "\" stroke-linejoin= \"" 
					+ line_join + "\">";
			} else {
				append_line = "\n\t\t\t\t<svg:polygon" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr2 + "\" fill=\"" + fillcolor + "\" " + "stroke=\""
					+ color + "\"" + " stroke-width=\""  +stroke_width + "\" stroke-opacity=\"" + alpha + "\" stroke-linejoin= \"" 
					+ line_join + "\">";
			}
			if (link != null) {
				if (link.startsWith("http") || link.startsWith("www")) {						
						writer.append(append_line);						
						shapeid = "link" + refid;
						externalLink.add(shapeid);
						externalLink_info.put(shapeid, "external");
						writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link + "\">");
						writer.append("</svg:a>" + "\n</svg:polygon >");
						
						shapeid = "polygon" + refid;
						refid++;
						return shapeid;
					} else {								
						shapeid = "link" + refid;
						externalLink.add(shapeid);
						externalLink_info.put(shapeid, "internal");
						writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link + "\">");					
						shapeid = "polygon" + refid;								
						writer.append(append_line);
						writer.append("</svg:polygon >" + "\n</svg:a>");
						refid++;
						return shapeid;
					}
				} else {
					writer.append(append_line);
					writer.append("</svg:polygon >");
				}
			}
		 
		else if (pe instanceof PolyLine) {

			if (pe instanceof HighlightLine) {
				// Highlight strokes always get an opacity of 0.4, whatever their own alpha.
				alpha = ((double) 100 / 100) * 0.4;
			}
			if (pe instanceof FillSmoothShape) {
				fillcolor = Color2Hex(pe.getColour());
				color = Color2Hex(pe.getColour());
			}
			else if (pe instanceof FillRoundedRectangleShape){
				fillcolor = color;
			}
			else
				fillcolor = "none";

			shapeid = "polyline" + refid;
			StringBuffer pathstr = getPath(pe);
			// A filled smooth shape with zero width is written without stroke-width and
			// stroke-opacity.
			if ((pe instanceof FillSmoothShape) && (stroke_width == 0)) {
				append_line = "\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr + "\" fill=\"" + fillcolor + "\" stroke=\"" + color + "\"/>";
			} else {
				append_line = "\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr + "\" fill=\"" + fillcolor + "\" stroke=\"" + color
						+ "\" stroke-width=\"" + stroke_width + "\" stroke-opacity=\"" + alpha + "\"" + "/>";
			}

			tagType = "polyline";
			// writeNode adds any link or goto anchor and returns the final id.
			shapeid = writeNode(append_line, link, gotoPage, tagType); 									

		} else if (pe instanceof ArrowLine) {
			shapeid = "polyline" + refid;
			StringBuffer pathstr = getPath(pe);
			int arrowLine = ((ArrowLine) pe).getArrowLine();
			// these arrow styles are drawn dashed
			if (arrowLine == 4 || arrowLine == 5 || arrowLine == 6) {
				// Arrow styles 4, 5 and 6 are written dashed, with a dash length of twice the
				// stroke width; for example, a width of 3 gives "6.0".
				float [] stroke_dasharray = {Float.valueOf(stroke_width * 2.0f)};
				String dasharray = null;
			
				for(int i=0; i<stroke_dasharray.length; i++){
					if(i == 0)
						dasharray = Float.toString(stroke_dasharray[i]);
					else
						dasharray += ","+Float.toString(stroke_dasharray[i]);
				}
				
				append_line = "\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr + "\" stroke=\"" + color + "\""   
					+ " stroke-width=\"" + stroke_width + "\" stroke-opacity=\""  + alpha + "\" stroke-linejoin=\"" + line_join + "\" stroke-linecap=\"" + line_cap +  "\" stroke-dasharray=\"" + dasharray + "\"/>";
			} else {
				append_line = "\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr + "\" stroke=\"" + color + "\"" 
					+ " stroke-width=\"" + stroke_width + "\" stroke-opacity=\"" + alpha +"\"" + "/>";	
			}
			
			tagType = "polyline";
			shapeid = writeNode(append_line, link, gotoPage, tagType);
						
		} else if (pe instanceof StraightLine) {
			// Straight lines are written as a two-point polyline but take the "line" id prefix.
			shapeid = "line" + refid;
			StringBuffer pathstr = getPath(pe);
			append_line = "\n\t\t\t\t<svg:polyline" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr + "\" stroke=\"" + color + "\"" 
				+ " stroke-width=\"" + stroke_width + "\" stroke-opacity=\"" + alpha + "\"/>";	
			
			tagType = "line";
			shapeid = writeNode(append_line, link, gotoPage, tagType);
					
		} else if (pe instanceof PerfectCircleShape) {
			float cx = ((PerfectCircleShape) pe).getCenterX();
			float cy = ((PerfectCircleShape) pe).getCenterY();
			float rx = ((PerfectCircleShape) pe).getRadius();
			// Display coordinates are scaled into the viewbox, as getPath does for other shapes.
			cx *= scalex; cy *= scaley; rx *= scalex;
			// The radius is scaled by scalex only, so the circle stays round in the output.
			shapeid = "circle" + refid;
			
			if (pe instanceof FillPerfectCircleShape) {
				append_line = "\n\t\t\t\t<svg:circle" + " id=\"" + shapeid + "\" cx=\"" + cx + "\" cy=\"" + cy + "\" r=\"" + rx + "\"" + " fill=\"" + color + "\"" 
					+ " fill-opacity=\"" + alpha + "\"" + " stroke-opacity=\"" + alpha + "\"" + " stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\"" + "/>";
			} else {
				append_line = "\n\t\t\t\t<svg:circle" + " id=\"" + shapeid + "\" cx=\"" + cx + "\" cy=\"" + cy + "\" r=\"" + rx + "\"" + " fill=\"" + fillcolor + "\"" 
					+ " stroke-opacity=\"" + alpha + "\"" + " stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\"" + "/>";
			}

			tagType = "circle";
			shapeid = writeNode(append_line, link, gotoPage, tagType);
							
		} else if (pe instanceof CircleShape) {
			shapeid = "ellipse" + refid;
			
			double cx = ((CircleShape) pe).getCenterX();
			double cy = ((CircleShape) pe).getCenterY();
			double rx = ((CircleShape) pe).getrX();
			double ry = ((CircleShape) pe).getrY();
			cx *= scalex; rx *= scalex; cy *= scaley; ry *= scaley;

			// The radius attributes take non-negative values, so a negative radius is flipped.
			if (rx < 0) {
				rx = -rx;
			}
			if (ry < 0) {
				ry = -ry;
			}
			
			if(pe instanceof PerfectCircleShape) {
				shapeid = "circle" + refid;
				// Both radii are set to the larger one, so the result is a true circle.
				if(ry < rx) ry = rx;
				else rx = ry;
				
				if (pe instanceof FillCircleShape) {
					append_line = "\n\t\t\t\t<svg:circle" + " id=\"" + shapeid + "\" cx=\"" + cx + "\" cy=\"" + cy + "\" r=\"" + rx + "\"" + " fill=\"" + color + "\"" 
						+ " fill-opacity=\"" + alpha + "\"" + " stroke-opacity=\"" + alpha + "\"" + " stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\"" + "/>";
				} else {
					append_line = "\n\t\t\t\t<svg:circle" + " id=\"" + shapeid + "\" cx=\"" + cx + "\" cy=\"" + cy + "\" r=\"" + rx + "\"" + " fill=\"" + fillcolor + "\"" 
						+ " stroke-opacity=\"" + alpha + "\"" + " stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\"" + "/>";
				}
				
				tagType = "circle";
				shapeid = writeNode(append_line, link, gotoPage, tagType);
				
			} else {			
				// semicircles are not exported
				if (!((CircleShape) pe).isSemiCircle()) {
					// When the shape is a semicircle, nothing is written, and the ellipse id is
					// still returned.
					if (pe instanceof FillCircleShape) {
						
						append_line = "\n\t\t\t\t<svg:ellipse" + " id=\"" + shapeid + "\" cx=\"" + cx + "\" cy=\"" + cy + "\" rx=\"" + rx + "\"" + " ry=\"" + ry + "\"" + " fill=\"" + color + "\"" 
								+ " fill-opacity=\"" + alpha + "\"" + " stroke-opacity=\"" + alpha + "\"" + " stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\"" + "/>";	
					} else {
						
						append_line = "\n\t\t\t\t<svg:ellipse" + " id=\"" + shapeid + "\" cx=\"" + cx + "\" cy=\"" + cy + "\" rx=\"" + rx + "\"" + " ry=\"" + ry + "\"" + " fill=\"" + fillcolor + "\"" + 
								" stroke-opacity=\"" + alpha + "\"" + " stroke=\"" + color + "\" stroke-width=\"" + stroke_width + "\"" + "/>";
					}
					
					tagType = "ellipse";
					shapeid = writeNode(append_line, link, gotoPage, tagType);
										
				}
			}
		} else {
			
			//This remains the default PolygonShape
			shapeid = "polygon" + refid;
			StringBuffer pathstr = getPath(pe);
			
			// A filled polygon takes the stroke colour as its fill.
			if (pe instanceof PolygonShape && ((PolygonShape) pe).isFilledPolygon()) fillcolor = color;
			// Filled triangles and rectangles also write fill-opacity.
			if(pe instanceof FillTriangleShape || pe instanceof FillRectangleShape){
				
				append_line = "\n\t\t\t\t<svg:polygon" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr + "\" fill=\"" + color + "\" " + "stroke=\""
				+ color + "\"" + " stroke-width=\""  +stroke_width + "\" stroke-opacity=\"" + alpha + "\"" + " fill-opacity=\"" + alpha + "\" stroke-linejoin= \"" + line_join + "\">";
			} else {			
				append_line = "\n\t\t\t\t<svg:polygon" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" " + "points=\"" + pathstr + "\" fill=\"" + fillcolor + "\" " + "stroke=\""
					+ color + "\"" + " stroke-width=\""  +stroke_width + "\" stroke-opacity=\"" + alpha + "\" stroke-linejoin= \"" + line_join + "\">";
			}
			
			if (link != null) { 
				if (link.startsWith("http") || link.startsWith("www")) {
					writer.append(append_line);	
					shapeid = "link" + refid;
					externalLink.add(shapeid);
					externalLink_info.put(shapeid, "external");
					writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link + "\">");
					writer.append("</svg:a>" + "\n</svg:polygon >");
					shapeid = "polygon" + refid;
					refid++;
					return shapeid;
				} else {								
					shapeid = "link" + refid;
					externalLink.add(shapeid);
					externalLink_info.put(shapeid, "internal");
					writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link + "\">");							
					shapeid = "polygon" + refid;								
					writer.append(append_line);
					writer.append("</svg:polygon >" + "\n</svg:a>");
					refid++;
					return shapeid;
				}
			} else {
				writer.append(append_line);
				writer.append("</svg:polygon >");
			}
			
		}
		// Paths that returned early above skip these steps; the closing tag here pairs with the
		// goto anchor that writeNode opens.
		if (pe.getIsClone()) {
			replicate.add(shapeid);
		}
		if (pe.usingGotoPage() && !exportToPage) {
			writer.append("\n\t\t\t\t</svg:a>");
		}
		return shapeid;
	}
	
	//Add Node to the SVG: returns shapeid 
	private String writeNode(String append_line, String link2, String gotoPage, String tagType) throws IOException {
		// A link takes precedence over a goto page. The link anchor's id is recorded as external
		// or internal, the element id is rebuilt as tagType plus refid, and refid advances only in
		// this case. A goto anchor is left open for addShape to close. Without either, the line is
		// written as it is and the caller's shapeid is returned.
		if (link2 != null) {								
			shapeid = "link" + refid;
			externalLink.add(shapeid);

			if (link2.startsWith("http") || link2.startsWith("www")) {
				externalLink_info.put(shapeid, "external");
			}
			else {
				externalLink_info.put(shapeid, "internal");
			}
			writer.append("\n\t\t\t\t<svg:a" + " id=\"" + shapeid + "\"" + " xlink:href=\"" + link2 + "\">");					
			shapeid = tagType + refid;
			
			writer.append(append_line);
			writer.append("\n\t\t\t\t</svg:a>");
			refid++;
		}
		else if (gotoPage != null) {
			writer.append("\n\t\t\t\t<svg:a" + " xlink:href=\"" + gotoPage + "\">");
			writer.append(append_line);
		} else {
			writer.append(append_line);
		}
		
		return shapeid;
	}
	
	
	//Resolves a link target; local files are copied into the export folder
	private String getLink(String xlink) {
		File f = new File(xlink);
		
		if(xlink.startsWith("www")){
			xlink = "http://" +xlink;
			return xlink;
		}
		
		if (xlink.startsWith("http")) {
			return xlink;
		}
		xlink = f.getAbsolutePath();
		//This section works for all file formats except external applications
		//Checks the original path with the platform separator to get the filename
		String linkfile = xlink.substring(xlink.lastIndexOf(File.separatorChar) + 1).toLowerCase();
		
		// After the path is made absolute, only the "exe" ending can match here; such a path
		// returns just the file name and is not copied.
		if (xlink.startsWith("www") || xlink.startsWith("http") || xlink.endsWith("exe")) {
			linkfile = xlink.substring(xlink.lastIndexOf(File.separatorChar) + 1);					
		
			return linkfile;
		}
		else {
			String folderpath;
			
			//if it is audio
			if (linkfile.endsWith("wav") || linkfile.endsWith("mp3")) {
				folderpath = directoryName + File.separator+"audio";
			}
			//if it is flash
			else if(linkfile.endsWith("swf")) {
				folderpath = directoryName + File.separator+"flash";
			}
			//if it is a movie
			else if (linkfile.endsWith("mpg") || linkfile.endsWith("mpeg")) {
				folderpath = directoryName + File.separator+"videos";
			}
			else if (linkfile.endsWith("jpg") || linkfile.endsWith("jepg") || linkfile.endsWith("gif") || linkfile.endsWith("bmp") || linkfile.endsWith("png")
			|| linkfile.endsWith("tif") || linkfile.endsWith("tiff")) {
				folderpath = directoryName + File.separator+"images";
			}
			else {
				folderpath = directoryName + File.separator+"additional";
			}
			
			File folder = new File(folderpath);
			if (!folder.exists()) {
					folder.mkdirs();
			}
			if (folder.exists()) {
				// The substring keeps the leading separator, so the target becomes folderpath,
				// then a separator, then the file name.
				String toFile = folderpath + xlink.substring(xlink.lastIndexOf(File.separatorChar));
				copyFile(xlink, toFile);
			} else {
				// If the folder could not be made, nothing is copied, but the relative reference
				// is still returned.
				System.out.println("\n folderpath does not exists: " + folder.getAbsolutePath());
			}
			xlink = folderpath.substring(folderpath.lastIndexOf(File.separatorChar) + 1) + "/" + xlink.substring(xlink.lastIndexOf(File.separatorChar) + 1);
		}		

		return xlink;
	}
	
	/**
	 * Formats the red, green and blue parts as two-digit lowercase hex and drops alpha; for
	 * example, Color(255, 8, 0) gives "#ff0800".
	 */
	private String Color2Hex(Color c) {
		String hex = null;
		String red = Integer.toHexString(c.getRed() & 255);
		if (red.length() < 2)
			red = "0" + red;
		String green = Integer.toHexString(c.getGreen() & 255);
		if (green.length() < 2)
			green = "0" + green;
		String blue = Integer.toHexString(c.getBlue() & 255);
		if (blue.length() < 2)
			blue = "0" + blue;
		hex = "#" + red + green + blue;
		return hex;
	}
	
	/**
	 * Builds an SVG points list from the element's shape scaled into the viewbox. Each segment
	 * adds its points as " x,y", and curve control points are listed as plain points, so curves
	 * become polylines through them. Close segments add nothing. For example, a move to (0,0) and
	 * a line to (10,5) give " 0.0,0.0 10.0,5.0". It returns null after printing the error if
	 * anything throws, including a shape that is not a Path2D.
	 */
	private StringBuffer getPath(PageElement pe) {
		StringBuffer d = new StringBuffer(40);

		try {
			Path2D path = (Path2D)pe.getScaledShape(scalex, scaley); 
			
			PathIterator pi = path.getPathIterator(null);
				
			int segType=PathIterator.SEG_MOVETO;
			float[] seg = new float[8];

			while (!pi.isDone()) {
				segType = pi.currentSegment(seg);
				
				switch (segType) {
				case PathIterator.SEG_MOVETO:
						d = d.append(" " + seg[0] + "," + seg[1]);
						break;
				case PathIterator.SEG_LINETO:
						d = d.append(" " + seg[0] + "," + seg[1]);
						break;
				case PathIterator.SEG_QUADTO: // control point and end point
						d = d.append(" " + seg[0] + "," + seg[1]);
						d = d.append(" " + seg[2] + "," + seg[3]);
					break;
				case PathIterator.SEG_CUBICTO: // two control points and end point
						d = d.append(" " + seg[0] + "," + seg[1]);
						d = d.append(" " + seg[2] + "," + seg[3]);
						d = d.append(" " + seg[4] + "," + seg[5]);
						break;					
				case PathIterator.SEG_CLOSE:
					break;
				default:
					throw new Error("invalid segmentType:" + segType);
				}
				pi.next();
			}
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error getting path:");
			return null;
		}
	}
	
	/**
	 * Writes one text element and returns a text id. x and y come from the element's bounds
	 * without scalex or scaley. Trimmed empty text returns null without writing anything or
	 * advancing refid, so group callers skip it. The link field is only assigned when the element
	 * uses a link, so otherwise the value left by an earlier element applies.
	 */
	public String addTextBox(PageElement pe) throws IOException {
		
		// The string and font are read from a copy, while the angle, bounds, colour and link come
		// from the original element.
		TextObject t1 = new TextObject(((TextObject)pe));
		shapeid = "text" + refid;
		String font_weight;
		String font_style;
		String text_decoration;
		String txt = t1.getString();
		String font_family = t1.getFont().getFamily(); // for group of text has to get this for each instance of sub text elements  
		String font_size = Integer.toString(t1.getFontSize());
	
		font_style = "normal";
		font_weight ="normal";		
		text_decoration ="none";
		
		transform = ((TextObject)pe).getAngle();
		
		if(t1.isBold()){
			font_weight ="bold";
		}
		
		if(t1.isItalic()){
			font_style ="italic";
		}
		
		if(t1.isUnderline()){
			text_decoration ="underline";
		}
		
		int x = pe.getBounds().x;
		int y = pe.getBounds().y;
		
		color = Color2Hex(pe.getColour());
		txt = txt.trim();
		
		if (txt == null || txt.length() == 0) {
			return null;
		}
		
		if(pe.getIsClone()) {
			replicate.add(shapeid);
		}
		
		if (pe.usingLink()) {
			link = getLink(pe.getLink());
		}
		if (link != null) {
			// A web link is nested inside the text element, and any other link wraps the text
			// element in an anchor, as in addGroupOfText.
			if (link.startsWith("http") || link.startsWith("www")) {
				writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" x=\"" + x + "\" y=\"" + y + "\" fill=\"" + color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size + "\" font-style=\"" + font_style
						+ "\" font-weight=\"" + font_weight + "\">");
				
				shapeid = "link" + refid;
				externalLink.add(shapeid);
				externalLink_info.put(shapeid, "external");
				
				writer.append("\n\t\t\t\t<svg:a" + " id=\"" +shapeid + "\"" + " xlink:href=\"" + link + "\">");
				writer.append(txt + "</svg:a>" + "\n</svg:text>");
				refid++;	
			}
			else {
				shapeid = "link" + refid;
				externalLink.add(shapeid);
				externalLink_info.put(shapeid, "internal");
				writer.append("\n\t\t\t\t<svg:a" + " id=\"" +shapeid + "\"" + " xlink:href=\"" + link + "\">");
				shapeid = "text" + refid;
				writer.append("\n\t\t\t\t<svg:text" + " id=\"" +shapeid + "\" transform=\"rotate(" + transform + ")" +"\" x=\"" + x + "\" y=\"" + y + "\" fill=\"" + color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size + "\" font-style=\"" + font_style
						+ "\" font-weight=\"" + font_weight + "\">");			
				writer.append(txt + "</svg:text>" + "\n</svg:a>");
				refid++;	
			}

			
		} else {
			String getpage = null;
			// The else covers only the assignment on the next line, so the text write below runs
			// whether or not a goto anchor was opened.
			if (pe.usingGotoPage() && !exportToPage) {
				getpage = "#page" + pe.getGotoPage();
				writer.append("\n\t\t\t\t<svg:a xlink:href=\"" + getpage + "\">");
			}
			else 				
				getpage = null;
				writer.append("\n\t\t\t\t<svg:text" + " id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" x=\"" + x + "\" y=\"" + y + "\" fill=\"" + color + "\" font-family=\"" + font_family + "\" font-size=\"" + font_size + "\" font-style=\"" + font_style
						+ "\" font-weight=\"" + font_weight + "\">" + txt + "</svg:text>");
				if (getpage != null) {
					writer.append("\n\t\t\t\t</svg:a>");
				}
					return "text" + refid;
		}		
		return "text" + refid;
	}
	
	/**
	 * Saves an image as images/<id>.png and writes an svg:image at its bounds scaled into the
	 * viewbox. An ImageObject supplies its original image; any other element is cast to GraphShape
	 * and rendered into an ARGB buffer. When there is no image, nothing is written, but the id is
	 * still returned.
	 */
	public String addImage(PageElement pe) throws IOException {
		
		// into the viewbox, as getPath does for shapes
		int x = (int)(pe.getBounds().x * scalex);
		int y = (int)(pe.getBounds().y * scaley);
		int width = (int)(pe.getBounds().width * scalex);
		int height = (int)(pe.getBounds().height * scaley);
		
		shapeid = "image" + refid;
		BufferedImage img = null;	
		if (pe instanceof ImageObject) {
			transform = ((ImageObject)pe).getAngle();
			img = ((ImageObject)pe).getOrigImage();
		} else {
			transform = ((GraphShape)pe).getAngle();
			Image image = ((GraphShape)pe).grabImage(null);
			// Create a buffered image with transparency
			img = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);

			// Draw the image on to the buffered image
			Graphics g = img.getGraphics();
			// The graph image is drawn at 0,0 into a buffer of its own size, so the PNG matches
			// the rendered graph.
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		
		if (img != null) {
			File imageFolder = new File(directoryName+File.separator+"images");
			if(!imageFolder.exists()){
				imageFolder.mkdirs();
			}
			File tempFile = new File(directoryName+File.separator+"images"+File.separator+shapeid+".png");
		
			ImageIO.write(img, "png", tempFile);
		
			if(pe.getIsClone()) {
				replicate.add(shapeid);
			}
			
			// The link anchor is opened outside the goto anchor and closed after it.
			if (pe.usingLink()) {		
				link = getLink(pe.getLink());
				writer.append("\n\t\t\t\t<svg:a xlink:href=\"" + link + "\">");
			}
			if(pe.usingGotoPage() & ! exportToPage){
				String getpage = "#page" + pe.getGotoPage();
				writer.append("\n\t\t\t\t<svg:a xlink:href=\"" + getpage + "\">");
			}
			
			writer.append("\n\t\t\t\t<svg:image id=\"" + shapeid + "\" transform=\"rotate(" + transform + ")" +"\" xlink:href=\"images/" + shapeid + ".png\" x=\"" + x + "\" y=\"" + y + "\" width=\"" + width + "\" height=\"" + height + "\" />");         
							  
			if(pe.usingGotoPage() & ! exportToPage){
				writer.append("\n\t\t\t\t</svg:a>");
			}
			
			if(pe.usingLink()){
				writer.append("\n\t\t\t\t</svg:a>");
				if (!link.startsWith("www") && !link.startsWith("http://")) {
					externalLink.add(shapeid);
				}
			}
		}
		return shapeid;
	}
}
