/*
 * Turns board pages into a PowerPoint slide show through Apache POI's HSLF model, with one slide
 * per page sized to the page renderer's bounds. Each page first gets a picture-fill background.
 * Its elements are then sent by type to helpers that build POI Freeform, Picture or TextBox
 * shapes; groups become ShapeGroups, and graphs are drawn stroke by stroke through a PPGraphics2D
 * bound to a group. The slide show, the current slide and the graphics context are fields shared
 * by these helpers, so a slide must exist before shapes are added. The slide show is written to
 * the output path only after every requested page is exported.
 */
package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.drawshape.ArrowLine;
import com.cyderia.draw.drawshape.DashedLine;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.FillAngleShape;
import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillPerfectCircleShape;
import com.cyderia.draw.drawshape.FillRectangleShape;
import com.cyderia.draw.drawshape.FillTriangleShape;
import com.cyderia.draw.drawshape.GraphShape;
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

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.imageio.ImageIO;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.poi.hslf.model.Fill;
import org.apache.poi.hslf.model.Freeform;
import org.apache.poi.hslf.model.PPGraphics2D;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.Shape;
import org.apache.poi.hslf.model.ShapeGroup;
import org.apache.poi.hslf.model.ShapePainter;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.RichTextRun;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * Exports the pages of the board to a PowerPoint slide show
 */
public class PPTExporter extends ImageFileExporter {

    /**
     * Collects every slide and registered picture; it is written to directoryName at the end of an
     * export.
     */
    private SlideShow ppt = null;

    /**
     * Target slide for all helpers; each export creates a fresh one before exportPage fills it.
     */
    private Slide slide = null;
    
    /**
     * Whole-point page size from the renderer bounds, used both as the slide size and as the pixel
     * size of rendered backgrounds.
     */
    private Dimension pageDim;
    /**
     * Draws into the most recently created ShapeGroup; each group, graph or gradient shape that
     * needs a context replaces it.
     */
    private Graphics2D graphics;
    
    private Rectangle pageBounds;
    
    /**
     * Accumulates the text of an all-text group; it is reset before each such group and appended
     * to by nested groups.
     */
    private String groupoftxt = "";
    
    /**
     * Colour and size of the last text read into groupoftxt; the merged text box uses only these
     * single values.
     */
    private Color groupoftxt_colour = Color.BLACK;
    private int groupoftxt_fontsize = 10;
    
   

    public PPTExporter(String filename) {
        super(filename);
        pageBounds = domain.getPageRenderer().getBounds();
        
        // The iText rectangle's float size is truncated to int, so a page 800.7 points wide gives
        // a slide 800 wide.
        com.lowagie.text.Rectangle pageSize = new com.lowagie.text.Rectangle(0F,0F, (int)pageBounds.getWidth(), (int)pageBounds.getHeight());
        pageDim = new Dimension((int)(pageSize.width()),(int)(pageSize.height()));
        
        // If creation throws, ppt stays null and both export methods try again before writing.
        try {
			ppt = new SlideShow();
			ppt.setPageSize(pageDim);
		} catch (IOException e1) {
			System.out.println("error");
			e1.printStackTrace();
			return;
		}
    }

    /**
     * Exports only the current page as a one-slide presentation; errors are printed, the stream is
     * closed if it was opened, and nothing is returned to the caller.
     */
    public void export() {
        FileOutputStream out = null;
        try {
            // Opening the output first means a bad path fails before any slide is built.
            out = new FileOutputStream(directoryName);
            PageData pd = domain.getCurrentPage();
            if (ppt == null){
	            try {
					ppt = new SlideShow();
					 ppt.setPageSize(pageDim);
				} catch (IOException e1) {
					System.out.println("error");
					e1.printStackTrace();
					return;
				}
            }
            
            
            // A new slide must exist before exportPage, because every helper adds to this field.
            slide = ppt.createSlide();
            exportPage(pd);
            ppt.write(out);
           
            out.close();
            

        } catch (Exception de) {
        	System.out.println("error export ppt");
        	try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            de.printStackTrace();
        }
    }

    /**
     * Exports every page in order as one slide each and updates the dialog text, for example "page
     * 3 of 10" with localized words; returns false when the slide show cannot be created or any
     * exception is caught, and true otherwise.
     */
    @Override
    public boolean export(CloseableProgressDialog progressBar) {
        boolean ret = true;
        try {
        	
            FileOutputStream out = new FileOutputStream(directoryName);
            int pageNum = 0;
            String page = ResourceManager.getInstance().getString("page");
            String of = ResourceManager.getInstance().getString("of");
            
            
           
            if (ppt == null){
	            try {
					ppt = new SlideShow();
					 ppt.setPageSize(pageDim);
				} catch (IOException e1) {
					System.out.println("error");
					e1.printStackTrace();
					return false;
				}
            }
         
                // Page index i is shown as i + 1, so the first pass shows page 1 of the total page
                // count.
                for (int i = 0; i < domain.numPages(); i++) {
                	slide = ppt.createSlide();
                    pageNum = i + 1;
                    PageData pd = domain.getPageAt(i);
                    progressBar.setText(page + " " + pageNum + " " + of + " " + domain.numPages());
                    exportPage(pd);
                }   
            // The slide show is written once, after the loop, so the file holds all pages
            // together.
            ppt.write(out);
            
            out.close();

        } catch (Exception e) {
            System.err.println(e.getMessage());
            ret = false;
        }
        return ret;
    }


    /**
     * Fills the current slide, creating one if none is set: the background is set first, then each
     * element of the page in its stored order.
     */
    public void exportPage(PageData pd) {
    	
    	if(slide==null){
    		try {
				slide = ppt.createSlide();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}
    	    	
	    	// A background image is rendered at page size, written to a temporary PNG, registered
	    	// with the slide show and used as the slide's picture fill.
	    	if (pd.hasBackgroundImage()){
	    		try {	
	    		PixelImage pimg = pd.getBackground(pageDim.width, pageDim.height);
	    		BufferedImage img = pimg.getBufferedImage(pageDim.width,pageDim.height, false);
	    		if (img != null) {
	    			slide.setFollowMasterBackground(false);
					Fill fill = slide.getBackground().getFill(); 
					File backgroundFile = new File("background.png");
					ImageIO.write(img, "png", backgroundFile);
					int idx = ppt.addPicture(backgroundFile, Picture.PNG);
					Picture pict = new Picture(idx);
					pict.setAnchor(new Rectangle(pageDim.width,pageDim.height));   
		            fill.setFillType(Fill.FILL_PICTURE);
		            fill.setPictureData(idx);		       	   
		            // Adding and then removing the Picture leaves it off the slide as a shape; the
		            // background still refers to the picture only by idx.
		            slide.addShape(pict);
		            slide.removeShape(pict);
		            
					backgroundFile.delete();
	    		}
	    		} catch (Exception e){
	    			e.printStackTrace();
	    		}
	    	}else{
	    		// With no image, a page-sized image filled with the background colour is rendered
	    		// and used in the same way, so both branches give a picture fill.
	    		slide.setFollowMasterBackground(false);
				Fill fill = slide.getBackground().getFill(); 
				BufferedImage image = new BufferedImage(pageDim.width, pageDim.height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2D = image.createGraphics();
				g2D.setColor(pd.getBackgroundColour());
				g2D.fillRect(0,0, pageDim.width, pageDim.height);
				g2D.dispose();
				// If writing or registering the PNG throws, idx stays 0 and the fill is still set
				// to picture index 0.
				int idx = 0;
				File backgroundFile = new File("background.png");
				try {
					ImageIO.write(image, "png",backgroundFile);
					idx = ppt.addPicture(backgroundFile,Picture.PNG);
				} catch (IOException e) {
					e.printStackTrace();				
				}
				Picture pict = new Picture(idx);
				pict.setAnchor(new Rectangle(pageDim.width,pageDim.height));   
	            fill.setFillType(Fill.FILL_PICTURE);
	            fill.setPictureData(idx);		       	   
	            slide.addShape(pict);
	            slide.removeShape(pict);
	            
	            backgroundFile.delete();
	    	}
	    	
	    		
	    // The first matching test wins, so an element that matches several branches takes the
	    // earliest one; a Sentance is only printed, and elements matching no branch add nothing.
	    Enumeration<TuioPageElement> en = pd.getLines().elements();
	    while (en.hasMoreElements()) {
	    	TuioPageElement element = en.nextElement();
	    	
	    	if (element instanceof GraphShape){
	    		getGraphShape((GraphShape)element);
	    	}else if (element instanceof MoviePlayer){	    			    
	    		// A movie becomes a still picture of a frame grabbed from the player.
	    		addToSlide(getImage(element));
	    	}else if (element instanceof TextObject){
	    		slide.addShape(getTextBox(element));
	    	}else if (element instanceof Sentance){
	    		System.out.println("Sentance");
	    	}else if ((element instanceof ShapePageElement) || (element instanceof PolyLine)){
	    		// Image objects pass the ShapePageElement or PolyLine test, so they are split off
	    		// here before their outline would be used as a vector path.
	    		if (element instanceof ImageObject){
	    			addToSlide(getImage(element));
	    		}else{
	    			addToSlide(getShape(element));
	    		}
	    	} else if (element instanceof DrawingGroup){
	    		readGroupedObjects(element);
	    	}
	    }
    	
    }
    
    
    /**
     * Helpers return null when there is no image or path, and those elements are skipped.
     */
    private void addToSlide(Shape shape) {
        if (shape != null) slide.addShape(shape);
    }

    /**
     * Makes a ShapeGroup anchored at the group's rectangle, adds it to the slide and points
     * graphics at it. In mixed groups, shapes and images go into the ShapeGroup, text boxes go
     * straight onto the slide, and nested groups recurse into their own ShapeGroup. A group whose
     * members are all text becomes a single merged text box.
     */
    private void readGroupedObjects(TuioPageElement element) {
    	// The cast requires the group's shape to be a Rectangle.
    	Rectangle rect = (Rectangle) element.getShape();
        ShapeGroup group = new ShapeGroup();                   
        group.setAnchor(rect.getBounds());
        slide.addShape(group); 
        // Later gradient fills in getShape draw into this group until another group replaces
        // graphics.
        graphics = new PPGraphics2D(group);
        if (graphics==null) System.out.println("graphics is null");
        if (!((DrawingGroup) element).allText()){  	
        	Enumeration<TuioPageElement> ent = ((DrawingGroup) element).shapes.elements();	        	
            while (ent.hasMoreElements()) {
            	TuioPageElement subelement = ent.nextElement();
            	
            	if ((subelement instanceof ShapePageElement) || (subelement instanceof PolyLine)){
                	if (subelement instanceof ImageObject){
                		Shape image = getImage(subelement);
                		if (image != null) group.addShape(image);
                	}else{
            			Freeform subShape = getShape(subelement);        	                	
            			if (subShape!=null){
                		group.addShape(subShape);
                	}else{
                		System.out.println("null shape");
                	}}
            	}else if (subelement instanceof TextObject){          		
            		// Text boxes are placed on the slide rather than in the group, so they are
            		// positioned by their own bounds.
            		slide.addShape(getTextBox(subelement));
                }else if (subelement instanceof Sentance){            	
                	System.out.println("Sentance");
                }else if (subelement instanceof DrawingGroup){                 	
                	readGroupedObjects(subelement);
                }
        	}
        }
        else{
        	// Resetting keeps text from an earlier all-text group out of this one.
        	groupoftxt = ""; 
        	slide.addShape(getGroupOfTextBox(element));
        }	                
	}
    
    /**
     * Appends the text of each TextObject, and of each TextObject inside a Sentance, to groupoftxt
     * with a space before each, so "a" then "b" gives " a b". Font size and colour come from the
     * last text read. Nested groups recurse into the same fields; their returned box is discarded,
     * so their text reaches only the outer box. The box is anchored at the computed bounds.
     */
    public TextBox getGroupOfTextBox(TuioPageElement element){	
    	Rectangle bounds = element.getBareBounds();

    	Enumeration<TuioPageElement> en = ((DrawingGroup) element).shapes.elements();    	
    	// k counts members; when the first member is a text, bounds restart from its bare bounds,
    	// and each text then widens bounds by its own width plus 2.
    	int k=0;
        while (en.hasMoreElements()) {      	
        	TuioPageElement subelement =  en.nextElement();
        	
            if (subelement instanceof TextObject){
            	TextObject textElement = (TextObject)subelement;
                groupoftxt = groupoftxt + " " + textElement.getString();               
                groupoftxt_fontsize = textElement.getFontSize();
                groupoftxt_colour = textElement.getColour();          
                if (k ==0){
	                bounds = textElement.getBareBounds();    
	   			}
                bounds.width = bounds.width + textElement.getBareBounds().width + 2;				
            }else if (subelement instanceof Sentance){
            	Enumeration<TuioPageElement> en2 = ((DrawingGroup) subelement).shapes.elements();
            	k=0;
            	while (en2.hasMoreElements()) {
            		TuioPageElement subelement2 = en2.nextElement();
            		
            		if (subelement2 instanceof TextObject){
            			TextObject textElement = (TextObject)subelement2;
                        groupoftxt = groupoftxt + " " + textElement.getString();               
                        groupoftxt_fontsize = textElement.getFontSize();
                        groupoftxt_colour = textElement.getColour();          
                        if (k ==0){
        	                bounds = textElement.getBareBounds();    
        	   			}
                        bounds.width = bounds.width + textElement.getBareBounds().width + 2;	
            		}          		
            	}
            	bounds = subelement.getBareBounds();
            } else if (subelement instanceof DrawingGroup){
            	getGroupOfTextBox(subelement);
            }
            k++;
        }	   

       TextBox textBox = new TextBox();
	    // The first rich text run is styled once here, and setText below fills the box with one
	    // run.
	    RichTextRun rt = textBox.getTextRun().getRichTextRuns()[0];
	    textBox.setText(groupoftxt);	       
        rt.setFontSize(groupoftxt_fontsize);
	    rt.setFontColor(groupoftxt_colour);
	    textBox.setAnchor(bounds);	        
	    return textBox;
    }
    
    /**
     * Builds a box from a copy of the TextObject, with its text, font name, size and colour. The
     * anchor keeps the bare bounds' position and height but doubles the width plus 2, so a width
     * of 100 gives 202.
     */
    public TextBox getTextBox(PageElement element){	    	
    	
    	TextObject t1 = new TextObject((TextObject)element);
	    String txt = t1.getString();
	    TextBox textBox = new TextBox();
	    RichTextRun rt = textBox.getTextRun().getRichTextRuns()[0];
	    textBox.setText(txt);	 
	    Rectangle bounds = t1.getBareBounds();
	    bounds.width = bounds.width + t1.getBareBounds().width + 2;     
	    rt.setFontSize(t1.getFontSize());
		rt.setFontName(t1.getFont().getName());
	    rt.setFontColor(t1.getColour());
	    textBox.setAnchor(bounds);	        
	    return textBox;
	}
    
	/**
	 * Gets the picture from a movie frame or, for any other element, an ImageObject's original
	 * image; the cast fails for other types. The image is written to a temporary PNG, registered,
	 * and anchored at the element's bounds. Returns null if there is no image or the write fails.
	 */
	public Shape getImage(PageElement pe){			
		Shape tShape = null;		
		BufferedImage img;			    		
		if (pe instanceof MoviePlayer){
			img = (BufferedImage) (((MoviePlayer)pe).grabMovieImage());				
		}else{
			img = ((ImageObject)pe).getOrigImage();       					
		}				
		
		if (img != null) {				
			// A single fixed file name is reused for every image and deleted once the picture is
			// registered.
			File tempFile = new File("temp.png");

			try {
				ImageIO.write(img, "png",tempFile);
				int idx = ppt.addPicture(tempFile, Picture.PNG);
				Picture pict = new Picture(idx);
				pict.setAnchor(pe.getBounds());
				tShape = pict;	
				tempFile.delete();
			} catch (IOException e) {		
				e.printStackTrace();
			}	    
		}
		return tShape;
	}
    
    
    /**
     * Converts an element's outline to a Freeform. The path comes from a perfect circle's general
     * path or from the element's shape cast to GeneralPath. Colours, width and fill are set first,
     * then type-specific changes override them. Returns null when there is no path.
     */
    protected Freeform getShape(PageElement pe) {        
        GeneralPath path;
        
		if (pe instanceof PerfectCircleShape){  
			path = ((PerfectCircleShape)pe).getGeneralPath();
		}else { 
			path = (GeneralPath)pe.getShape();
		}
        

        Freeform shape = new Freeform();

        if (path != null) {
	        
	        shape.setPath(path);
	        shape.setLineColor(pe.getColour());
	        // Elements that are neither ShapePageElement nor PolyLine keep width 10, and a
	        // PolyLine of width 0 is drawn with width 1.
	        double stroke_width = 10;
	        if (pe instanceof ShapePageElement){  
	        	stroke_width= ((ShapePageElement)pe).getLineWidth();        	
	        } else if (pe instanceof PolyLine){  
	        	stroke_width= ((PolyLine)pe).getPolyWidth(); 
	 		   
	        	if (stroke_width==0) stroke_width=1;        
	         }	  
	        shape.setLineWidth(stroke_width);    
	        Color fillcol;
	        pe.getLink();
	        // An explicit fill colour wins; a filled polygon uses its outline colour for both fill
	        // and line; otherwise only the outline is drawn.
	        if (pe.getFilled()){
	                shape.setFillColor(pe.getFillColour());
	            } else if (pe instanceof PolygonShape && ((PolygonShape)pe).isFilledPolygon()) {	                
	            	shape.setFillColor(pe.getColour());
	            	shape.setLineColor(pe.getColour());	                
	            } else{
	            	shape.setLineColor(pe.getColour());
	            	shape.setFillColor(null);	                
	            }
            
	        // Dashed lines get dash style 7, and angle shapes are filled with their colour with no
	        // outline.
	        if (pe instanceof PolyLine){	            	        	
	        	if (pe instanceof DashedLine){            		
	        		shape.setLineDashing(7);
	        	}else if (pe instanceof FillAngleShape ){
	        		
	        		fillcol = pe.getColour();
	        		shape.setLineColor(null);
	        		shape.setFillColor(fillcol);
	        		
	            } else if (pe instanceof SVGFillShape) {
	        		
	            	// A solid Color paint gives a solid fill with no outline. A linear gradient is
	            	// shown with the fill colour for both line and fill. A radial gradient keeps
	            	// the earlier fill and drops the outline.
	            	Paint paint =((SVGFillShape)pe).getPaint();
	            	fillcol =  ((SVGFillShape)pe).getFillColour();
	            	if (paint instanceof Color){
		        		fillcol = (Color) paint; 
		        		shape.setFillColor(fillcol);
		        		shape.setLineColor(null);
	            	}else{ // paint is a gradient
	            		if (paint instanceof LinearGradientPaint){
	            			
	            			shape.setLineColor(fillcol);
	                		shape.setFillColor((fillcol));
	            			
	            		}else if (paint instanceof RadialGradientPaint){
	            			shape.setLineColor(null);
	            		}
	            	}
	            	if (paint==null) System.out.println("paint is null");
	            	// With no context yet, a ShapeGroup at the element's bounds is added to the
	            	// slide to host one.
	            	if (graphics==null) {
	            		System.out.println("graphics is null");
	            		
	                    ShapeGroup group = new ShapeGroup();                   
	                    group.setAnchor(pe.getBounds());                  
	                    slide.addShape(group); 
	                    graphics = new PPGraphics2D(group);
	            		
	            	}
	            	if (graphics==null) {
	            		graphics.setPaint(paint);  
	                    float alpha = 100;	                		
		                
		   			 if (fillcol!=null){			     
		   				 alpha=fillcol.getTransparency();
		   			 }  else{
		   				alpha=pe.getAlpha();
		   			 }		                		
	 			   	 if (alpha>0 & alpha<=50) alpha=30;	                		
	                 Composite newComposite = ((SVGFillShape)pe).makeComposite(alpha); 
	                 graphics.setComposite(newComposite);
	                 ShapePainter.paint(shape, graphics);
	            	}
	                
	            }
	        } else if (pe instanceof StraightLine){        	
	        	
	        	// Straight lines use a solid line style and their own width.
	        	shape.setLineColor(((StraightLine)pe).getColour());    			
	        	shape.setLineStyle(0);							
	        	shape.setLineWidth(((StraightLine)pe).getLineWidth());
	        }  else if (pe instanceof  ArrowLine ){    			
	        	
	        	int arrowLine = ((ArrowLine)pe).getArrowLine();    		
	        	// arrow styles that are drawn with a dashed line
	        	if ((arrowLine == 4) || (arrowLine == 5) || (arrowLine == 6)){
	        		shape.setLineDashing(7);
	        	}  

	        	shape.setLineWidth(((ArrowLine)pe).getLineWidth());
	        } else if ((pe instanceof FillCircleShape) ||
	        			(pe instanceof FillRectangleShape) ||
	        			(pe instanceof FillTriangleShape) ||
	        			(pe instanceof FillPerfectCircleShape)){
	        	// Filled primitives are filled in their outline colour with the outline removed.
	        	shape.setFillColor(pe.getColour());
	        	shape.setLineColor(null);
	        }
	        
	        return shape;
        }else{
        	System.out.println("path is null ::ppt exporter");
        	return null;
        }
    }
    
    
    /**
     * Draws a graph into a new ShapeGroup through a PPGraphics2D: the outline, blue grid lines,
     * black axes with tick marks and, if asked, number and axis-letter labels as separate text
     * boxes on the slide. One Freeform is reused; its path, colour and width are changed before
     * each draw.
     */
    private void getGraphShape(GraphShape ge){
		Rectangle graphBounds=(Rectangle) ge.getBounds();   
	      
	    ShapeGroup group = new ShapeGroup();                   
        group.setAnchor(ge.getBounds());
        slide.addShape(group); 


        graphics = new PPGraphics2D(group);


		double stroke_width = ge.getLineWidth();
		String txt = "";
		TextBox textBox = new TextBox();
		
		
		Freeform subShape = new Freeform();
        GeneralPath path = (GeneralPath)ge.getShape();
        
         subShape.setPath(path);
         subShape.setLineColor(Color.BLUE);
         subShape.setAnchor(ge.getBounds());            
         if (ge instanceof ShapePageElement){  
         	stroke_width= ge.getLineWidth();        	
         } 	
         subShape.setLineWidth(stroke_width);          
         ge.getLink();
         if (ge.getFilled()){
        	 subShape.setFillColor(ge.getFillColour());
         }else{
        	 subShape.setFillColor(null);
         }
         subShape.draw(graphics);
         
        // Ranges count divisions across the axis: x from -5 to 5 with 2 divisions gives 20.
        int xrange=ShapePageElement.round(((ge.getEndx()-ge.getStartx())*ge.getXdivisions()));
		int yrange=ShapePageElement.round(((ge.getEndy()-ge.getStarty())*ge.getYdivisions()));

		int dwidth=ge.getWidth();
		int dheight=ge.getHeight();
		 
		// The size is split into range/step + 5 cells, leaving spare cells around the plot; a
		// width of 500 with xrange 20 and step 1 gives 500/25 = 20.
		int vertGap = ShapePageElement.round(dheight/((double)yrange/ge.getStepy()+5));
		int horizGap = ShapePageElement.round(dwidth/(((double)xrange/ge.getStepx())+5));
		
		BasicStroke stroke = ge.getStroke();


	 	// The guard matters because a gap of 0 would never advance the loop.
	 	if (horizGap>0) {
	   		

	  		 for (int i=horizGap;i<=dwidth;i+=horizGap){
	  			 
	  			 GeneralPath points =  new GeneralPath(GeneralPath.WIND_NON_ZERO);
	  			 subShape.setLineColor(Color.BLUE);
	  			 points.moveTo(graphBounds.x + i, graphBounds.y + 0);
	  			 points.lineTo(graphBounds.x + i, graphBounds.y + dheight);
	  			 
	  			 subShape.setPath(points);
	  			 subShape.draw(graphics) ;
	  		 }
	  	 }
	  	
	  	 if (vertGap>0) {          	
	  		 // Horizontal grid lines run from the bottom edge upward, one vertGap apart.
	  		 for (int j=dheight;j>0;j-=vertGap){
	  			 GeneralPath points =  new GeneralPath(GeneralPath.WIND_NON_ZERO);
	  			 points.moveTo(graphBounds.x + 0, graphBounds.y + j);
	  			 points.lineTo(graphBounds.x + dwidth, graphBounds.y + j);
	  			 subShape.setPath(points);
	  			 subShape.draw(graphics) ;
	  		 }
	  	 }
        
	  	subShape.setLineColor(Color.BLACK);

	  	// Axes and ticks are drawn in black, 3 wide; only the width reaches the Freeform.
	  	stroke= new BasicStroke(3,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
	  	stroke_width = 3;
	  	subShape.setLineWidth(stroke_width); 
		 
	  	// The y axis starts two gaps from the left and moves right one horizGap for each y step
	  	// below zero, so starty -3 with step 1 gives 5 * horizGap.
	  	int yaxis=horizGap*2;
		 for (int k=0;ge.getStarty()+ge.getStepy()*k<0;k++){
			 yaxis+=horizGap;
		 }
		 

		 GeneralPath points =  new GeneralPath(GeneralPath.WIND_NON_ZERO);
		 points.moveTo(graphBounds.x + yaxis, graphBounds.y + dheight-vertGap*2);
		 points.lineTo(graphBounds.x + yaxis,graphBounds.y + ShapePageElement.round(dheight-vertGap*((double)yrange/ge.getStepy()+2)));
		 subShape.setPath(points);
		 subShape.draw(graphics) ;
		 
		 // The x axis starts two gaps above the bottom and moves up one vertGap for each x step
		 // below zero, so startx -2 with step 1 gives dheight - 4 * vertGap.
		 int xaxis=dheight-vertGap*2;
		 for (int k=0;ge.getStartx()+ge.getStepx()*k<0;k++){
			 xaxis-=vertGap;
		 }

		 points =  new GeneralPath(GeneralPath.WIND_NON_ZERO);
		 points.moveTo(graphBounds.x + horizGap*2, graphBounds.y +  xaxis);
		 points.lineTo(graphBounds.x + dwidth-horizGap*3,graphBounds.y +  xaxis);
		 subShape.setPath(points);
		 subShape.draw(graphics) ;

		 // Ticks 5 long hang below the x axis at every Xdivisions-th cell from the third, skipping
		 // the cell that lies on the y axis.
		 for (int m=2;m<((double)xrange/ge.getStepx()+3);m++){   
			 if (!(horizGap*m==yaxis)){
				 int division=m-2;

				 if (division%ge.getXdivisions()==0){        
					 points =  new GeneralPath(GeneralPath.WIND_NON_ZERO);
					 points.moveTo(graphBounds.x + horizGap*m, graphBounds.y +  xaxis);
					 points.lineTo(graphBounds.x + horizGap*m, graphBounds.y + xaxis+5);
					 subShape.setPath(points);
					 subShape.draw(graphics)  ;    
				 }

			 }
		 }

		 
		 // Ticks 5 long point left of the y axis at every Ydivisions-th cell, skipping the cell on
		 // the x axis.
		 for (int m=2;m<((double)yrange/ge.getStepy()+3);m++){
			 if (!(dheight-vertGap*m==xaxis)){
				 int division=m-2;
				 if (division%ge.getYdivisions()==0){  
					 points =  new GeneralPath(GeneralPath.WIND_NON_ZERO);
					 points.moveTo(graphBounds.x + yaxis, graphBounds.y + dheight-vertGap*m);
					 points.lineTo(graphBounds.x + yaxis-5,graphBounds.y +  dheight-vertGap*m);
					 subShape.setPath(points);
					 subShape.draw(graphics) ;
				 }
			 }
		 }		 
		 
		 // Labels start at the axis's start value and advance by one step per placed label; each
		 // box is the character count plus 5 wide and the font size plus 2 tall.
		 if (ge.getLabelAxis()){
			 double xlabel=ge.getStartx();			 
			 for (int m=2;m<((double)xrange/ge.getStepx()+3);m++){   
				 if (!(horizGap*m==yaxis)){
					 int division=m-2;

					 if (division%ge.getXdivisions()==0){            		 

						 // Labels follow the same skip and division tests as the ticks, so each
						 // one sits just beside its tick.
						 txt = ge.getDecFormat().format(xlabel)+"";     
	 			   	     int width= txt.length()+5;

	 			   		textBox = new TextBox();
	 				    RichTextRun rt = textBox.getTextRun().getRichTextRuns()[0];
	 				    textBox.setText(txt);	 
	 				   
	 			        rt.setFontSize(10);
	 				    rt.setFontColor(Color.BLACK);  	
	 				    
	 		            Rectangle bounds = new Rectangle(graphBounds.x + horizGap*m, graphBounds.y + xaxis+vertGap,width, rt.getFontSize()+2);
	 		            xlabel+= ge.getStepx();
	 		            textBox.setAnchor(bounds);	        
	 				    slide.addShape(textBox);           		 

					 }
				 }
			 } 
			 
			 double ylabel=ge.getStarty();
			 
			 for (int m=2;m<((double)yrange/ge.getStepy()+3);m++){
				 if (!(dheight-vertGap*m==xaxis)){
					 int division=m-2;
					 if (division%ge.getYdivisions()==0){         		
						 txt = ge.getDecFormat().format(ylabel)+"";     	 			   	     
						 int width= txt.length()+5;
						 
							textBox = new TextBox();
	 				    RichTextRun rt = textBox.getTextRun().getRichTextRuns()[0];
	 				    textBox.setText(txt);	 
	 				   	 			        
	 		            rt.setFontSize(10);
	 		            rt.setFontColor(Color.BLACK);

	 		            Rectangle bounds = new Rectangle(graphBounds.x + yaxis-horizGap, graphBounds.y +  dheight-vertGap*m,width, rt.getFontSize()+2);
	 		           ylabel+= ge.getStepy();
	 		            
					    textBox.setAnchor(bounds);	        
					    slide.addShape(textBox);
					 }
				 }
			 }
			 
			 // Only the font's size, 18, is used for the axis letters.
			 Font currentFont = new Font("Dialog",Font.BOLD,18);
			 txt = "Y";
	   	     int width= txt.length()+5;
				textBox = new TextBox();
			    RichTextRun rt = textBox.getTextRun().getRichTextRuns()[0];
			    textBox.setText(txt);	 
			   	 			        
		        rt.setFontSize(currentFont.getSize());
		        rt.setFontColor(Color.BLACK);

		        // "Y" sits near the top of the y axis and "X" near the right end of the x axis.
		        Rectangle bounds = new Rectangle(graphBounds.x + yaxis, graphBounds.y +  (int)(vertGap*2.5),width, rt.getFontSize()+2);			           
			    textBox.setAnchor(bounds);	        
			    slide.addShape(textBox);

			 txt = "X";
	   	     width= txt.length()+5;
				textBox = new TextBox();
	 		    rt = textBox.getTextRun().getRichTextRuns()[0];
	 		    textBox.setText(txt);	 
	 		   	 			        
	 	        rt.setFontSize(currentFont.getSize());
	 	        rt.setFontColor(Color.BLACK);

	 	        bounds = new Rectangle((int)(graphBounds.x + dwidth- horizGap*2.5), graphBounds.y +  xaxis,width, rt.getFontSize()+2);	 	         
	 		    textBox.setAnchor(bounds);	        
	 		    slide.addShape(textBox);
	 	    }
	}

}
