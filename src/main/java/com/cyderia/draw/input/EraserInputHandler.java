/*
 * Erases by drawing in the current page's background colour. Mouse input builds an EraserLine, and
 * stylus input builds a VariableWidthEraser per stylus id whose width follows the pressure value.
 * Finished shapes are added to the page data, and only the changed area is repainted, with the
 * clip adjusted while a screen blind is showing. Stylus work is queued on the Swing event thread.
 * The paintEraser and removeEraser overloads here do nothing.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.PageRenderer;
import com.cyderia.draw.Pen;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.drawshape.VariableWidthEraser;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class EraserInputHandler extends PenInputHandler {

	public EraserInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
		Pen myPen = myHandler.getCurrentPen();

		eraserWidth = myPen.getWidth();
        outputHandler=new OutputHandler() ;
	}

	
	
	/**
	 * Adds the element, draws it into the screen, thumbnail and off-screen images, then repaints
	 * only the returned bounds; a non-null overideBounds replaces them.
	 */
	@Override
	public void addElementToPage(TuioPageElement element, Rectangle overideBounds) {
		outputDevice.pageData.addPageElement(element);
		
		// draws the element on the back screen
		Rectangle bounds = PageRenderer.drawLineSegment(element, true,
				outputDevice.onScreenImage, outputDevice.pageData.getThumbNail(), outputDevice.offScreenImage,
				outputDevice.pageData.getThumbBackground());
		if(overideBounds!=null)
			bounds=overideBounds ;
		
		if(bounds!=null)
		{
			// paint the changed bounds to the screen
			Graphics g=outputDevice.getGraphics() ;

			if(g!=null)
			{
				// clip the area that is to be redrawn
				
				if(DrawDomain.getInstance().isShowingScreenBlind())
				{
					// If the changed bounds lie within the screened area, the clip becomes the
					// renderer's exposed area instead of the bounds.
					if(DrawDomain.getInstance().getPageRenderer().withinScreenedArea(bounds))
						g.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea()) ;
					else
					g.setClip(bounds.x,bounds.y,bounds.width,bounds.height);
				}
				else
					g.setClip(bounds.x,bounds.y,bounds.width,bounds.height);
					
		
				outputDevice.paintComponent(g);
		
				// dispose of the graphics context
		
				g.dispose();
				
			}
			

		}
		// just so that we know that an update has taken place 

		outputDevice.fireUpdateEvent();		
	}
	

	
	@Override
	protected void createCurrentShape() {
		if (currentShape == null) {

			Pen myPen = myHandler.getCurrentPen();
			// The colour is read from the current page when the shape is made, so a later
			// background change does not affect it.
			currentShape =new EraserLine(
					DrawDomain.getInstance().getCurrentPage().getBackgroundColour(),myPen.getWidth());
			eraserWidth = myPen.getWidth();
		}
	}

	
	@Override
	protected TuioPageElement createNewShape() {
		TuioPageElement tpe=null;
		Pen myPen = myHandler.getCurrentPen();
		tpe= new VariableWidthEraser(DrawDomain.getInstance().getCurrentPage().getBackgroundColour(),myPen.getWidth());
		return tpe;
	}


	@Override
	public void mouseDown(MouseEvent evt) {
		// A non-left press or popup trigger shows the popup and erases nothing.
		if (evt.getModifiers() < 16 || evt.isPopupTrigger()) {
			showDrawPopup(evt);
			return;
		}

		createCurrentShape();

		
		currentShape.addCoordinate(evt.getX(), evt.getY());

		
	}



	
	
	/**
	 * These overloads return at once, so calls to them have no effect.
	 */
	protected void paintEraser(int x, int y) {
		return ;
		
		
	}
	
	protected void paintEraser(Integer stInt, int x, int y,float width) {
		return;
	}	
	
	public  void removeEraser(Point p, float width) {
		return;
	}

	
	

	/**
	 * Does nothing while a menu is active. With drawAll, the whole shape is drawn; otherwise only
	 * the segment's bounds are repainted.
	 */
	protected void redrawComponent(boolean drawAll) {
		
		if (DrawDomain.getInstance().menuActivated()) {
			return;
		}
		

		Rectangle bounds = PageRenderer.drawLineSegment(currentShape, drawAll,
				outputDevice.onScreenImage, null, outputDevice.offScreenImage, null);
		if (bounds != null) {
			Graphics g = outputDevice.getGraphics();
			
			// clip the area that is to be redrawn
			if (drawAll) {
				if(DrawDomain.getInstance().isShowingScreenBlind())
					g.setClip(outputDevice.getExposedArea()) ;
				currentShape.drawAll((Graphics2D)g, outputDevice.onScreenImage, null);					 
	
			} else {
				
				if(DrawDomain.getInstance().isShowingScreenBlind())
				{
					if(outputDevice.withinScreenedArea(bounds))
						g.setClip(outputDevice.getExposedArea()) ;
					else
					g.setClip(bounds.x,bounds.y,bounds.width,bounds.height);
				}
				else
					g.setClip(bounds.x,bounds.y,bounds.width,bounds.height);
					
				
				outputDevice.paintComponent(g);
			}
			
			// dispose of the graphics context
				g.dispose();
		}
	}

	
	
	@Override
	public void upDateFromUPDD(int stylus,final  int x, final int y, float zvalue, boolean buttonDown)
	{
		// removeEraser is queued on every stylus update, ahead of the work queued below.
		SwingUtilities.invokeLater(
				new Runnable() 
				{
					public void run() 
					{
						removeEraser();
					}
				});
		
		final Integer stylusInt=new Integer(stylus);
		TuioPageElement	el=(TuioPageElement)currentMTShapes.get(stylusInt);
		
		// The first press of a stylus starts a new eraser with the pressure as its z value.
		if(el==null && buttonDown )
		{
			 el=createNewShape();
			 
			 ((VariableWidthEraser)el).addCoordinate(x,y,zvalue);
			currentMTShapes.put(stylusInt,el );
			lastMTPt.put(stylusInt,new Point(x,y));
			lastZvalue.put(stylusInt, zvalue) ;
	
			
		}
		else if(el!=null )
		{
			if(buttonDown)
			{
	            // Points within 3 pixels of the last coordinate on both axes are ignored.
	            if ((x >= ((EraserLine) el).lastx() - 3 && x <= ((EraserLine) el).lastx() + 3)
	                    && (y >= ((EraserLine) el).lasty() - 3 && y <= ((EraserLine) el).lasty() + 3))
	                return;
	          
				((VariableWidthEraser)el).addCoordinate(x,y,zvalue);
				lastZvalue.put(stylusInt, zvalue) ;
				final TuioPageElement tp=el ;
				SwingUtilities.invokeLater(
						new Runnable() 
						{
							public void run() 
							{
								redrawComponent(tp,false);
								// The width scales with pressure, so a z value of 0.5 gives half
								// of MAXPEN.
								paintEraser(stylusInt,x,y,VariableWidthEraser.MAXPEN*zvalue);
								lastMTPt.put(stylusInt,new Point(x,y));
							}
						});
				
				
				
				
				
				
			}
			else
			{
				// The entry is removed now, and the last point and pressure are read now, so the
				// queued work uses the values at release.
				currentMTShapes.remove(new Integer(stylus));
				final Point p=(Point)lastMTPt.get(stylusInt);
				final TuioPageElement tp=el;
				float lastZ=lastZvalue.get(stylusInt) ;
				SwingUtilities.invokeLater(
						new Runnable() 
						{
							public void run() 
							{
								addElementToPage(tp,null);
								removeEraser(p,VariableWidthEraser.MAXPEN*lastZ);
							}
						});

			}

			
		}
		
	}



	
}
