package com.cyderia.draw.TUIO;

/**
 * The TuioObject class is a TuioContainer with a class id and an angle. It is the superclass of
 * every page element: each element made with the no-argument constructor takes a new negative
 * session id, which marks it as not bound to a tangible object.<p>
 *
 * @see TuioClient
 */
public class TuioObject extends TuioContainer {

    /** Element ids count down from here, clear of the ids pages renumber from -1. */
    private static long nextElementId = -(1L << 32);

    protected float class_id;
    protected float angle;
    protected float rotation_speed;
    protected float rotation_accel;

    public TuioObject() {
        super();
        synchronized (TuioObject.class) {
            session_id = nextElementId--;
        }
    }

    public TuioObject(TuioTime ttime, long si, float ci, float xp, float yp, float a) {
        super(ttime, si, xp, yp);
        class_id = ci;
        angle = a;
    }

    /**
     * Takes the position, angle, speeds and time of the given object.
     */
    public void update(TuioObject tobj) {
        update(tobj.getTuioTime(), tobj.getX(), tobj.getY());
        angle = tobj.angle;
        x_speed = tobj.x_speed;
        y_speed = tobj.y_speed;
        motion_accel = tobj.motion_accel;
        rotation_speed = tobj.rotation_speed;
        rotation_accel = tobj.rotation_accel;
    }

    public float getAngle() {
        return angle;
    }

}
