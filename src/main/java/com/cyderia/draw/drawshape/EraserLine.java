package com.cyderia.draw.drawshape;

import com.cyderia.draw.EraseRenderer;
import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Drawn like a polyline. When a source image is given, pixels under the stroke are then handed to
 * EraseRenderer. It can never be picked.
 */
public class EraserLine extends PolyLine{

	private static final long serialVersionUID = 1699105085085536210L;
	/**
	 * Class Constructor.
	 * @param colour the pen colour
	 * @param penWidth the pen width
	 */
	public EraserLine(Color colour, float penWidth, int[] xpoints, int[] ypoints, int points)
	{
		super(colour, penWidth);
		init();
		// points must not exceed the length of either array.
		for (int i = 0; i < points; i++){
			this.addPoint(xpoints[i], ypoints[i]);
		}
	}
	
	
	/**
	 * Class Constructor.
	 * @param srcLine a line with scale to 1.0 ie original co-ordinates
	 */
	public EraserLine(EraserLine srcLine)
	{
		super(srcLine.colour, srcLine.polyWidth);
		scalex = srcLine.scalex;
		scaley = srcLine.scaley;
		init();
		

		for(int i = 0; i < srcLine.getNpoints(); i++)
		{
			
			addPoint(srcLine.getXpoints()[i], srcLine.getYpoints()[i]);
		}
	}
	
	/**
	 * @see com.cyderia.draw.drawshape.PageElement#clone()
	 */
	 @Override
	 public Object clone()
	{
		EraserLine myLine = new EraserLine(this.colour, this.polyWidth);
		
		for(int count = 0; count < getNpoints(); count++)
		{
			myLine.addPoint(getXpoints()[count], getYpoints()[count]);
		}
		myLine.scalex =this.scalex;
		myLine.scaley = this.scaley;
		//need to reverse scale
		//note. by default new PageElement is not hidden
		myLine.reverseScale();
		
		return myLine;
	}

	 /**
		 * Class Constructor.
		 * @param colour the pen/font colour
		 * @param penWidth the pen/font line width
		 */
		public EraserLine(Color colour, float penWidth)
		{
			super(colour, penWidth);
			init();
		}
		
		/**
		 * Initialiser. To allow overloading
		 * 
		 */
		@Override
		protected void init()
		{
			//create the stroke
			stroke = new BasicStroke(this.polyWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			renderingHints =  new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		


		/**
		 * @see com.cyderia.draw.drawshape.PageElement#drawScaled(java.awt.Graphics2D, double, double)
		 */
		@Override
		public void drawScaled(Graphics2D g2D, double scalex, double scaley, int width, int height, 
				BufferedImage destImage, com.cyderia.draw.PixelImage sourceImage){
			super.drawScaled(g2D, scalex, scaley, width, height, destImage, sourceImage);

			// Erasing runs only with a source image; without one, only the plain line is drawn.
			// The pixel array is row-major, so with width 100, pixel (3,2) is index 203.
			if (sourceImage != null){
			//erase all scaled lines on draw
			int[]  pixels = EraseRenderer.getPixels(0, 0, width, height, destImage);
		    
			for (int i = 0; i < width; i++){
				for (int j = 0; j < height; j++){
					EraseRenderer.handlesinglepixel(i, j, pixels[j*width+i],destImage, sourceImage);
				}
			}
			}
		}
		
		
		
		/**
		 * @see com.cyderia.draw.drawshape.PageElement#drawThumb(java.awt.Graphics2D)
		 */
		@Override
		public void drawThumb(Graphics2D g2D,
				java.awt.image.BufferedImage destImage,
				com.cyderia.draw.PixelImage sourceImage)
		{
			// Without a source image, nothing at all is drawn to the thumbnail.
			if (sourceImage==null ){return;}
			
			
		
			g2D.setColor(colour);
			g2D.setRenderingHints(renderingHints);
			g2D.setStroke(thstroke);
			
			g2D.drawPolyline(thumbxpoints, thumbypoints, getNpoints());

			int w = destImage.getWidth();
			int h = destImage.getHeight();
			EraseRenderer.eraseArea(0, 0, w, h, destImage, sourceImage);
			
		}
		
	

	@Override
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, java.awt.image.BufferedImage destImage,
			com.cyderia.draw.PixelImage sourceImage) {
		
		Rectangle boundingBox = super.drawPartial(g2D, forceDraw, destImage, sourceImage);

		if ((boundingBox != null && (sourceImage != null || destImage !=null))){
			//erase 
			int w = destImage.getWidth();
			int h = destImage.getHeight();
			// Clips the box to the image's right and bottom edges. For example, w=800 with x=780
			// and width 50 gives a width of 20.
			int width = (boundingBox.width + boundingBox.x > w) ? w - boundingBox.x : boundingBox.width;
			int height = (boundingBox.height + boundingBox.y > h) ? h - boundingBox.y : boundingBox.height;

			if (sourceImage != null){
			EraseRenderer.eraseArea(boundingBox.x, boundingBox.y, width, height, destImage, sourceImage);
			}
			// The clipped rectangle is returned even when no source image was supplied.
			return  new Rectangle(boundingBox.x, boundingBox.y, width, height);
		}
		else {return null;}
		
	}
	
	/**
	 * override picked  - erasers cannot be picked
	 * 
	 * @see com.cyderia.draw.drawshape.PageElement#picked()
	 */
	@Override
	public boolean picked(){
		return false;
	}
	
	/**
	 * draw the completed eraser line into the image
	 * @see com.cyderia.draw.drawshape.PageElement#drawAll(java.awt.Graphics2D)
	 */
	@Override
	public void drawAll(Graphics2D g2D,
			BufferedImage destImage, com.cyderia.draw.PixelImage sourceImage) {
		// Starts from the first point and calls drawPartial until markedIndex reaches the last
		// point index. The do-while means at least one pass always runs.
		super.mark(0);
		//draw incrementally
		do{
			drawPartial(g2D, true, destImage, sourceImage); //ignore return
		}
		while(super.markedIndex < getNpoints() -1);
		// Resetting to 0 makes the next draw start again from the first point.
		super.mark(0);//reset for next draw
		
	}
	
	/**
	 * override pickElement - erasers cannot be picked
	 * @see com.cyderia.draw.drawshape.PageElement#pickElement(int, int, long)
	 */
	@Override
	public long pickElement(int px, int py, long minLineToClickDistance){
		
	//always set picked to false as picked status may already be true
	picked(false);
	return Long.MAX_VALUE;
	}
	
}
