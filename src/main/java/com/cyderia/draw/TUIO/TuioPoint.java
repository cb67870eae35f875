/*
 * A 2D point with a timestamp. Constructors take the time from the caller or from the session
 * clock, and update overwrites the coordinates and optionally the time. The getters give distance,
 * angle and screen coordinates. Screen conversion multiplies by the screen size, so coordinates
 * are expected in the range 0 to 1.
 */
package com.cyderia.draw.TUIO;

/**
 * The TuioPoint class encapsulates a 2-dimensional point
 * with a time stamp.<p>
 *
 * <p>See also: TuioCursor, TuioClient<p>
 *
 * @see TuioCursor
 */

public class TuioPoint {

    protected float xpos;
    protected float ypos;
    protected TuioTime currentTime;

    public TuioPoint() {
    	xpos = 0.0f;
        ypos = 0.0f;        
        currentTime = TuioTime.getSessionTime();
    }
    public TuioPoint(float xp, float yp) {
    	xpos = xp;
        ypos = yp;        
        currentTime = TuioTime.getSessionTime();
    }
    
    /**
     * Copies only the coordinates; the timestamp is the current session time, not tpoint's.
     */
    public TuioPoint(TuioPoint tpoint) {
        xpos = tpoint.getX();
        ypos = tpoint.getY();        
        currentTime = TuioTime.getSessionTime();
    }
    
    public TuioPoint(TuioTime ttime, float xp, float yp) {        
        xpos = xp;
        ypos = yp;
        currentTime = ttime;
    }   
    
    /**
     * This overload and the two-float one change only the position and keep the stored timestamp.
     */
    public void update(TuioPoint tpoint) {
        xpos = tpoint.getX();
        ypos = tpoint.getY();
    }
    
    public void update(float xp, float yp) {
        xpos = xp;
        ypos = yp;
    }
    
    public void update(TuioTime ttime, float xp, float yp) {        
        xpos = xp;
        ypos = yp;
        currentTime = ttime;
    }    

    public float getX() {
        return xpos;
    }
    
    public float getY() {
        return ypos;
    }
    
    public float getDistance(float xp, float yp) {
    	float dx = xpos - xp;
    	float dy = ypos - yp;
        return (float) Math.sqrt(dx*dx+dy*dy);
    }
    
    public float getDistance(TuioPoint tpoint) {
    	return getDistance(tpoint.getX(),tpoint.getY());
    }
    
    /**
     * asin(side/distance) lies in -π/2..π/2 and is shifted to 0..π, then mirrored to π..2π when
     * height is negative. Example: this point (0,0) against (0,1) gives side 0 and height -1, so
     * π/2 becomes 3π/2. Identical points give 0/0, which is NaN.
     */
    public float getAngle(float xp, float yp) {
    	
    	float side = xpos - xp;
    	float height = ypos - yp;
        float distance = getDistance(xp, yp);
        float angle = (float) (Math.asin(side/distance) + Math.PI / 2);
        
        if (height<0) angle = (float) (2 * Math.PI) - angle;
        return angle;
    }
    
    public float getAngle(TuioPoint tpoint) {
    	return getAngle(tpoint.getX(),tpoint.getY());
    }
    
    /**
     * Converts the radian result to degrees, so 3π/2 becomes 270.
     */
    public float getAngleDegrees(float xp, float yp) {
        return getAngle(xp,yp)/(float) Math.PI*180.0f;
    }
    
    public float getAngleDegrees(TuioPoint tpoint) {
        return getAngle(tpoint)/(float) Math.PI*180.0f;
    }
    
    /**
     * Example: an xpos of 0.25 with width 800 gives 200, and Math.round rounds halves up.
     */
    public int getScreenX(int width) {
        return Math.round(xpos*width);
    }
    
    public int getScreenY(int height) {
        return Math.round(ypos*height);
    }
    
    public TuioTime getTuioTime() {
    	return currentTime;
    }
    
}
