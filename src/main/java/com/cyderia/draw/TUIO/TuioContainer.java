package com.cyderia.draw.TUIO;

/**
 * The TuioContainer class is the base of TuioObject and TuioCursor: a TuioPoint with a session
 * id and the motion values a TUIO message carries.<p>
 *
 * @see TuioObject
 * @see TuioCursor
 */
public abstract class TuioContainer extends TuioPoint {

    protected long session_id;
    protected float x_speed;
    protected float y_speed;
    protected float motion_accel;

    protected TuioContainer() {
        super();
    }

    public TuioContainer(TuioTime ttime, long si, float xp, float yp) {
        super(ttime, xp, yp);
        session_id = si;
    }

    public TuioContainer(long si, float xp, float yp) {
        super(xp, yp);
        session_id = si;
    }

    public TuioContainer(TuioContainer tcon) {
        super(tcon);
        session_id = tcon.getSessionID();
        x_speed = tcon.x_speed;
        y_speed = tcon.y_speed;
        motion_accel = tcon.motion_accel;
    }

    public long getSessionID() {
        return session_id;
    }

    public void setSessionID(long si) {
        session_id = si;
    }

}
