/*
 * A TuioContainer that also carries an integer cursor id, set by every constructor; the copy
 * constructor takes that id from the source cursor.
 */
package com.cyderia.draw.TUIO;

public class TuioCursor extends TuioContainer { 

    protected int cursor_id;
        
    public TuioCursor(TuioTime ttime, long si, int ci, float xp, float yp) {        
        super(ttime,si,xp,yp);
        cursor_id = ci;
    }
    
    public TuioCursor(long si, int ci, float xp, float yp) {
        super(si,xp,yp);
        cursor_id = ci;
    }
    
    public TuioCursor(TuioCursor tcur) {
        super(tcur);
        cursor_id = tcur.getCursorID();
    }

    public int getCursorID() {
        return cursor_id;
    }

}
