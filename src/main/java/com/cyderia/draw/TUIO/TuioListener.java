/*
 * Callback contract for TUIO events. Of these callbacks, the shown TuioClient invokes only
 * addTuioObject, updateTuioObject and refresh.
 */
package com.cyderia.draw.TUIO;

/**
 * The TuioListener interface provides callback methods for the TuioClient.<p>
 * 
 * To receive TUIO events for newly incoming, updated or removed TuioObjects and TuioCursor
 * the TUIO application needs to implement the TuioListener interface and
 * add itself as listener with the addTuioListener method of the TuioClient.<p>
 *
 * @see TuioClient
 * @see TuioObject
 * @see TuioCursor
 * @see TuioTime
 *
 */
public interface TuioListener {

	public void addTuioObject(TuioObject tobj);
	public void updateTuioObject(TuioObject tobj);
	public void removeTuioObject(TuioObject tobj);
			
	public void addTuioCursor(TuioCursor tcur);
	public void updateTuioCursor(TuioCursor tcur);
	public void removeTuioCursor(TuioCursor tcur);
	
	/**
	 * Called when an fseq jump forces a render. It receives the client's current time before that
	 * time is reset.
	 */
	public void refresh(TuioTime frameTime);
}
