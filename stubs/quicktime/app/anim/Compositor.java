/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.app.anim;

/** Only named as a field type. */
public class Compositor {
}
