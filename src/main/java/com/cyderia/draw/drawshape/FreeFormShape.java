package com.cyderia.draw.drawshape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand open polyline. nodes hold the current scaled coordinates and onodes the unscaled ones.
 * The two are kept in step by scale, nodes = onodes * scale, and reverseScale, onodes = nodes /
 * scale.
 */
public class FreeFormShape extends ShapePageElement implements Serializable{


	private static final long serialVersionUID = 7737565285653853306L;
	
	private Point[] nodes;//Array for nodes
	protected Point[] onodes;//Array for original nodes
	private int total_Points;
	
	/**
	 * Constructor to create Freeform object 
	 *
	* 
 * @param pColour colour of object
 * @param pLineWidth line width of object
 * @param pPoints list of points 
 */
	public FreeFormShape(Color pColour, float pLineWidth, Point[] pPoints)
	{	
		colour = pColour;
		lineWidth = pLineWidth;
		total_Points = pPoints.length;
		onodes  = new Point[total_Points];
		nodes  = new Point[total_Points];
		for(int i=0; i<total_Points; i++){
			nodes[i] = new Point(pPoints[i].x, pPoints[i].y);
			onodes[i] = new Point();
		}
		scale(1f,1f);
		init();
	}
	
	
	/**
	 * Constructor to create Freeform object 
	 *	
	* @param px x coordinates
 * @param py y coordinates
 * @param pwidth width of free form
 * @param pheight height of free form
 * @param pscalex scale width
 * @param pscaley scale height
 * @param pColour colour of object
 * @param pWidth  width of object
 * @param pPoints list of points 
 */
	public FreeFormShape(int px, int py, int pwidth, int pheight, double pscalex, double pscaley, Color pColour, float pWidth, Point[] pPoints)
	{
		
		colour = pColour;
		total_Points = pPoints.length;
		nodes  = new Point[total_Points];
		onodes  = new Point[total_Points];
		for(int i=0; i<total_Points; i++){
			nodes[i] =  new Point(pPoints[i]);
			onodes[i] = new Point(pPoints[i]);
		}
		lineWidth = pWidth;
		scale(1f,1f);
		init();
		
	}
	
	/**
	 * Constructor to create freeform object 
	 *	
* @param px x coordinates
 * @param py y coordinates
 * @param px1 x-coordinates1
 * @param py1 y-coordinates1
 * @param px2 x-coordinates2
 * @param py2 y-coordinates2
 * @param px3 x-coordinates3
 * @param py3 y-coordinates3
 * @param pscalex scaling of width
 * @param pscaley scaling of height
 * @param pcolour colour of object
 * @param plineWidth width of object
 * @param points list of points in object
 */
	public FreeFormShape(int px, int py, int px1, int py1, int px2, int py2, int px3, int py3, double pscalex, double pscaley, Color pcolour, float plineWidth, Point[] points)
	{	
		
		x = (px < px1)?px:px1;
		y = py;
		x1 = (px1 > px)?px1:px;
		y1 = py1;
		x2 = (px2 > px3)?px2:px3;
		y2 = py2;
		x3 = (px3 < px2)?px3:px2;
		y3 = py3;
		scalex = pscalex;
		scaley = pscaley;
		colour = pcolour;
		lineWidth = plineWidth;
		init();
		total_Points = points.length;
		onodes  = new Point[total_Points];
		nodes  = new Point[total_Points];
		for(int i=0; i<total_Points; i++){
			nodes[i] =  new Point(points[i]);
			onodes[i] = new Point(points[i]);
		}
		scale(pscalex,pscaley);
	}
	/* (non-Javadoc)
	 * @see com.cyderia.draw.drawshape.ShapePageElement#clone()
	 */
	@Override
	public Object clone(){
		FreeFormShape freeform = new FreeFormShape( colour, lineWidth,nodes);
		freeform.init();
		freeform.transform = new AffineTransform(this.getTransform());
		
		freeform.scalex =  this.scalex;
		freeform.scaley = this.scaley;
		
		freeform.hidden = this.hidden;
		freeform.hideOnClick = this.hideOnClick;
		freeform.usingGotoPage = this.usingGotoPage;
		freeform.gotoPage =  this.gotoPage;
		freeform.usingLink = this.usingLink;
		freeform.myLink = this.myLink;
		freeform.alpha = this.alpha;
		freeform.isClone = this.isClone;
		freeform.isLocked = this.isLocked;
		freeform.reverseScale();
		return freeform;
	}
	/**
	 * Returns the array of Nodes 
	 * 
	 * @return nodes array of nodes
	 */
	
	public Point[] getnodes() {
		return nodes;
	}
	
	/**
	 * Returns the array of originalpoints
	 *
	 * 
	 * @return onodes  array of original nodes
	 */
	public Point[] getOnodes() {
		return onodes;
	}
	

	
	/* (non-Javadoc)
	 * @see com.cyderia.draw.drawshape.ShapePageElement#getScaledShape(double, double)
	 */
	@Override
	public Shape getScaledShape(double pscalex, double pscaley){
			AffineTransform scat = AffineTransform.getScaleInstance(pscalex, pscaley);
		return scat.createTransformedShape(getShape());	
	}
	
	/**
	 * Returns the total_Points in freeform 
	 * 
	 * @return total_Points  Returns the total_Points in free form
	 */
	
	public int getTotal_Points() {
		return total_Points;
	}
	
	/**
	 * Initialize stroke and rendering hints
	 *
	 * @return void
	 */
	@Override
	public void init(){
		stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		renderingHints	= new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);

	}
	
	/**
	 * Creates an open path through the sequence of nodes.
	 */
	@Override
	public void makeShape(){
		GeneralPath genPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		genPath.moveTo(nodes[0].x, nodes[0].y);
		for(int i=1; i<total_Points; i++){
            genPath.lineTo(nodes[i].x , nodes[i].y);
		}
        
        myShape = genPath;
	}
	
	/* (non-Javadoc)
	 * @see com.cyderia.draw.drawshape.ShapePageElement#move(int, int)
	 */
	@Override
	public void move(int px, int py) {
		super.move(px, py);
		AffineTransform at = AffineTransform.getTranslateInstance(px, py);
		for(int i=0; i<total_Points; i++){
			at.transform(nodes[i], nodes[i]);
		}
		reverseScale();
		makeShape();
	}
	
	/**
	 * Restores the scale to 1 (of original size)
	 * 
	 * 
	 * 
	 * @return void
	 */
	@Override
	public void originalToScale(){
		for(int i=0; i<total_Points; i++){
			nodes[i].x = onodes[i].x;
			nodes[i].y = onodes[i].y;
		}
		reverseScale(scalex, scaley);
	}
	
	
	/* (non-Javadoc)
	 * @see com.cyderia.draw.drawshape.ShapePageElement#pickElement(int, int, long)
	 */
	@Override
	public long pickElement(int px, int py, long minLineToClickDistance){
		picked(false);
		long returnValue = Long.MAX_VALUE;
		Rectangle bounds = getBounds();
		returnValue = pickElement(bounds, px, py, minLineToClickDistance);
		if(minLineToClickDistance>=returnValue){
			picked(true);
		} else {
			picked(false);
		}
		return returnValue;
	}

	/**
	 * Returns half the distance from the given point to the nearest edge of the rectangle.
	 * 	
	* @return long  pick distance
	 */
	public long pickElement(Rectangle rect, int px, int py, long minLineToClickDistance){
		long topDistance = (long)Line2D.ptSegDist(rect.x,  rect.y,  (int)rect.getMaxX(),  rect.y,  px,  py);
		long rightDistance = (long)Line2D.ptSegDist((int)rect.getMaxX(),  rect.y,  (int)rect.getMaxX(),  (int)rect.getMaxY(),  px,  py);
		long bottomDistance = (long)Line2D.ptSegDist((int)rect.getMaxX(),  (int)rect.getMaxY(),  rect.x,  (int)rect.getMaxY(),  px,  py);
		long leftDistance = (long)Line2D.ptSegDist(rect.x,  (int)rect.getMaxY(),  rect.x,  rect.y,  px,  py);
		long returnValue = Long.MAX_VALUE;
		
		if(topDistance < returnValue) returnValue = topDistance;
		if(rightDistance < returnValue) returnValue = rightDistance;
		if(bottomDistance < returnValue) returnValue = bottomDistance;
		if(leftDistance < returnValue) returnValue = leftDistance;
		
		returnValue = returnValue - (returnValue/2);
		returnValue = (returnValue < 0l)?0l:returnValue;
		return returnValue;	
	}
	
	/**
	 * Reads object of freeform from bytes stream
	 * 
	 * @param in ObjectInputStream input stream 
	 * 
	 * @return void
	 */
	private void readObject(ObjectInputStream in)
     throws IOException, ClassNotFoundException{
		// The read order must match writeObject exactly. Any change to one needs the same change
		// to the other.
		scalex =  in.readDouble();
		scaley =  in.readDouble();

		colour = (Color)in.readObject();
		lineWidth = in.readFloat();
		hidden = in.readBoolean();
		hideOnClick = in.readBoolean();
		usingGotoPage = in.readBoolean();
		gotoPage = in.readInt();
		usingLink = in.readBoolean();
		myLink = in.readUTF();
		alpha = in.readFloat();
		isClone = in.readBoolean();
		isLocked = in.readBoolean();		
		total_Points = in.readInt();
		// A negative count is rejected before any points are read.
		if (total_Points < 0) {
			throw new InvalidObjectException("Invalid point count: " + total_Points);
		}
		// node coordinates are written as doubles
		List<Point> nodeList = new ArrayList<Point>();
		for(int i = 0; i < total_Points; i++){
			Point p = new Point();
			// Coordinates are stored as doubles and truncated back to int.
			p.x =  (int) in.readDouble();
			p.y = (int) in.readDouble();
			nodeList.add(p);
		} 
		List<Point> onodeList = new ArrayList<Point>();
		for(int i = 0; i < total_Points; i++){
			Point p = new Point();
			p.x =  (int) in.readDouble();
			p.y = (int) in.readDouble();
			onodeList.add(p);
		}
	    nodes = nodeList.toArray(new Point[total_Points]);
		onodes  = onodeList.toArray(new Point[total_Points]);
		// Stroke and hints are not in the stream. They are rebuilt from the restored line width.
		init();
	}
	
	
	/**
	 * Restores nodes points according to scale
	 * 
	* @param pscalex float value , scaling along x-axis
 * @param pscaley float value , scaling along y-axis
	 * 
	 * @return void
	 */
	@Override
	public void reverseScale(double pscalex, double pscaley){ 
		// The parameters are not used; the fields scalex and scaley are. Results truncate: node x
		// 25 at scale 2 gives 12.
		for(int i = 0; i < total_Points; i++){
			onodes[i].x = (int)(nodes[i].x/scalex);
			onodes[i].y = (int)(nodes[i].y/scaley);
		}

	}
	
	
	/**
	 * Resizes the freeform according to scale factor
	 * 
	* @param pscalex float value, scale factor along x-axis
 * @param pscaley float value, scale factor along y-axis
	 * 
	 * @return void
	 */
	@Override
	public void scale( double pscalex,  double pscaley){
		// Skips rescaling when both the current and requested scales are 1 and the position fields
		// match their originals.
		if(scalex == 1 && pscalex == 1 && scaley == 1 && scaley == pscaley && x == ox && y == oy && x2 == ox2 && y2 == oy2) return;
		scalex = pscalex;
		scaley = pscaley;
		
		for(int i=0; i<total_Points; i++){
			// A null node is reported and skipped, and the remaining nodes are still scaled.
			try{
				// Example: onode x 12 at scale 2.5 gives node x 30.
				nodes[i].x = (int)(onodes[i].x*scalex);
				nodes[i].y = (int)(onodes[i].y*scaley);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Replaces the array without checking its length against total_Points.
	 */
	public void setOnodes2(Point[] onodes) {
		this.onodes = onodes;
	}
	
	/**
	 * Replaces the point at the given position
	 * 
	 * @param p new point
	 * @param editPointPosition position of the point to be replaced
	 * @return void
	 */
	public void setPointat(Point p, int editPointPosition) {
		// Stores the given Point itself. onodes and the path are not updated here.
		nodes[editPointPosition] = p;
	}
	
	
	/**
	 * Create a new node array with specified no of points
	 * 
	 * @param pnodes list of new points
	 * @return void
	 */
	public void setPoints(Point[] pnodes){
		// The new nodes array holds the caller's Point objects, so later in-place transforms also
		// move the caller's points.
		onodes  = new Point[pnodes.length];
		nodes  = new Point[pnodes.length];
		total_Points = pnodes.length;
		for(int i = 0; i < pnodes.length ; i++){
			onodes[i]  = new Point(pnodes[i]);
			nodes[i] = pnodes[i];
		}
		scale(1f,1f);
		reverseScale();
	}
	
	
	/* (non-Javadoc)
	 * @see com.cyderia.draw.drawshape.ShapePageElement#setRotationTransform(java.awt.geom.AffineTransform, float)
	 */
	@Override
	public void setRotationTransform(AffineTransform at, float pAngle){
		// The angle only accumulates. The rotation itself is applied by transforming each node in
		// place.
		angle += pAngle;
		for(int i=0; i<total_Points; i++){
			at.transform(nodes[i], nodes[i]);
		}
		reverseScale();
		makeShape();
	}
	
	
    /**
     * Sets a new scale transform to this shape page element.
     * VERY IMPORTANT METHOD CALL!
     * This method uses the scale values of the given AffineTransform to resize the 
     * width and height of this shape page element.
     * To update further transformations one MUST call makeShape().
     * @param at the AffineTransform used to scale this ShapePageElement
     */
	@Override
	public void setScaleTransform(AffineTransform at){
		// The resize factors multiply across calls: 2 then 1.5 gives 3.
		resizeScaleX *= at.getScaleX();
		resizeScaleY *= at.getScaleY();
		for(int i=0; i<total_Points; i++){
			at.transform(nodes[i], nodes[i]);
		}
		reverseScale();
		makeShape();
	}
	
	
	/**
	 * Writes object of freeform to bytes stream
	 * 
 * @param out ObjectOutputStream output stream for freeform object
 * @return void
 */
	private void writeObject(ObjectOutputStream out)
     throws IOException{
		
		out.writeDouble(scalex);
		out.writeDouble(scaley);
		out.writeObject(colour);
		out.writeFloat(lineWidth);
		out.writeBoolean(hidden);
		out.writeBoolean(hideOnClick);
		out.writeBoolean(usingGotoPage);
		out.writeInt(gotoPage);
		out.writeBoolean(usingLink);
		// myLink must not be null, since writeUTF throws NullPointerException on null.
		out.writeUTF(myLink);
		out.writeFloat(alpha);
		out.writeBoolean(isClone);
		out.writeBoolean(isLocked);
		
		out.writeInt(total_Points);
   		// Nodes are written before onodes, matching the order readObject expects.
   		for(int i = 0; i < total_Points; i++){
   			out.writeDouble(nodes[i].x);
   			out.writeDouble(nodes[i].y);
		}
   		for(int i = 0; i < total_Points; i++){
   			out.writeDouble(onodes[i].x);
   			out.writeDouble(onodes[i].y);
		}
	}
}
