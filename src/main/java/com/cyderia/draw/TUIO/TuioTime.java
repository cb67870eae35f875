package com.cyderia.draw.TUIO;

/**
 * The TuioTime class is a simple time stamp in milliseconds, counted from the start of the
 * TUIO session.<p>
 *
 * @see TuioClient
 */
public class TuioTime {

    private static long startTime = System.currentTimeMillis();

    private long totalMilliseconds;

    public TuioTime() {
        totalMilliseconds = 0;
    }

    public TuioTime(long msec) {
        totalMilliseconds = msec;
    }

    /**
     * Records the current system time as the start of the session.
     */
    public static void initSession() {
        startTime = System.currentTimeMillis();
    }

    /**
     * @return the time elapsed since the session started
     */
    public static TuioTime getSessionTime() {
        return new TuioTime(System.currentTimeMillis() - startTime);
    }

    public void reset() {
        totalMilliseconds = 0;
    }

    public long getTotalMilliseconds() {
        return totalMilliseconds;
    }

}
