/*
 * Receives OSC messages and turns TUIO set and fseq commands into listener callbacks. connect must
 * run before any message arrives, since it starts the session clock, opens the input port and
 * registers this object for four addresses. A set message counts as a new object when the current
 * page's scShapes map has no entry for its session id. Otherwise it counts as an update, but only
 * if a tracked value changed. An fseq more than 100 frames ahead queues a render on the Swing
 * event thread and calls refresh. The tracked objects live in the page's map, not in this class.
 */
package com.cyderia.draw.TUIO;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.cyderia.draw.DrawDomain;

import java.util.Date;
import java.util.Vector;

/**
 * <p>
 * The TuioClient class listens for TUIO messages on an OSC port and
 * informs the registered TuioListeners about added and updated
 * TuioObjects and about refreshes triggered by fseq messages.<p>
 */
public class TuioClient implements OSCListener {

	public TuioClient() {
	}

	/**
	 * Only stores the port; nothing is opened until connect runs.
	 */
	public TuioClient(int port) {
		this.port = port;
	}


	public void connect() {
		TuioTime.initSession();
		// currentTime is first created here, so acceptMessage depends on connect having run before
		// any message arrives.
		currentTime = new TuioTime();
		currentTime.reset();

		try {
			// If the port cannot be bound, oscPort stays null and connected stays false, and
			// nothing is registered.
			oscPort = new OSCPortIn(port);
		} catch (Exception e) {
			System.out.println("TuioClient: failed to connect to port " + port
					+ "\n" + e.getMessage());
			connected = false;
		}
		
		if (oscPort != null) {
			System.out.println("oscPort is non-null");
			oscPort.addListener("/tuio/2Dobj", this);
			oscPort.addListener("TrackerOutput", this);
			oscPort.addListener("/tuio/2Dcur", this);
			oscPort.addListener("/tuio/2Dblb", this);
			connected = true;
			oscPort.startListening();
		} else {
			System.out.println("oscPort is NULL");
		}
		
		if (oscPort2 != null) {
			oscPort2.startListening();
		}
	}

	public void disconnect() {
		if (oscPort != null) {
			oscPort.stopListening();

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

			oscPort.close();
		}
		connected = false;
	}

	boolean isConnected() {
		return connected;
	}


	public void addTuioListener(TuioListener listener) {
		// Duplicates are allowed, so a listener added twice receives every event twice.
		// removeElement removes only the first occurrence.
		listenerList.addElement(listener);
	}

	public void removeTuioListener(TuioListener listener) {
		listenerList.removeElement(listener);
	}

	public void removeAllTuioListeners() {
		listenerList.clear();
	}

	public boolean listnerListContains(TuioListener listener)
	{
		return listenerList.contains(listener);
	}

	/**
	 * 
	 * @param s_id
	 *            The ID of desired TuioObject
	 * @return The desired TuioObject or null if no object with the requested
	 *         s_id exists
	 */
	public TuioObject getTuioObject(long s_id) {
		// The lookup reads the current page's map, so the same id can give a different result
		// after the page changes.
		return DrawDomain.getInstance().getCurrentPage().scShapes.get(new Long(s_id));
	}

	public void acceptMessage(Date time, OSCMessage message) {

		Object[] args = message.getArguments();
		// args[0] must be a String command. A message with no arguments throws here, and so does
		// one whose first argument is another type.
		String command = (String) args[0];
		for (Object obj : args) {
			System.out.print(" " + obj);
		}
		System.out.println();
		String address = message.getAddress();
		System.out.println(command + " from " + address);

		if (command.equals("set")) {
			if (currentTime.getTotalMilliseconds() == 0) // received the first
															// message, set the
															// begin time to
															// current time
				currentTime = TuioTime.getSessionTime();

			long s_id = 0;
			float c_id = 0.0f;
			float xpos = 0.0f;
			float ypos = 0.0f;
			float angle = 0.0f;
			float xspeed = 0.0f;
			float yspeed = 0.0f;
			float rspeed = 0.0f;
			float maccel = 0.0f;
			float raccel = 0.0f;

			// A 2Dobj message carries, in args 1 to 10: session id, class id, x, y, angle, x
			// speed, y speed, rotation speed, motion acceleration and rotation acceleration. Other
			// addresses are read as session id, x, y, x speed, y speed and motion acceleration, so
			// their angle and rotation values stay 0.
			if (address.equals("/tuio/2Dobj")) {
				s_id = ((Integer) args[1]).longValue();
				c_id = ((Integer) args[2]).floatValue();
				xpos = ((Float) args[3]).floatValue();
				ypos = ((Float) args[4]).floatValue();
				angle = ((Float) args[5]).floatValue();
				xspeed = ((Float) args[6]).floatValue();
				yspeed = ((Float) args[7]).floatValue();
				rspeed = ((Float) args[8]).floatValue();
				maccel = ((Float) args[9]).floatValue();
				raccel = ((Float) args[10]).floatValue();
			} else {
				s_id = ((Integer) args[1]).longValue();
				xpos = ((Float) args[2]).floatValue();
				ypos = ((Float) args[3]).floatValue();
				xspeed = ((Float) args[4]).floatValue();
				yspeed = ((Float) args[5]).floatValue();
				maccel = ((Float) args[6]).floatValue();
			}

			// For an unknown id, listeners get addTuioObject and the method returns. This method
			// never inserts into scShapes itself.
			if (DrawDomain.getInstance().getCurrentPage().scShapes.get(s_id) == null) { // add
																		// new
																		// object
				TuioObject addObject = new TuioObject(currentTime, s_id, c_id,
						xpos, ypos, angle);

				int i = 0;
				while (i < listenerList.size()) {
					TuioListener listener = (TuioListener) listenerList
							.elementAt(i);
					if (listener != null)
						listener.addTuioObject(addObject);
					i++;
				}
				return;
			}

			// update existing object
			TuioObject updateObject = DrawDomain.getInstance().getCurrentPage().scShapes
					.get(s_id);
			// Floats are compared exactly, so any tiny change counts as an update. Listeners
			// receive a new TuioObject, not the stored instance.
			if ((updateObject.xpos != xpos) || (updateObject.ypos != ypos)
					|| (updateObject.angle != angle)
					|| (updateObject.x_speed != xspeed)
					|| (updateObject.y_speed != yspeed)
					|| (updateObject.rotation_speed != rspeed)
					|| (updateObject.motion_accel != maccel)
					|| (updateObject.rotation_accel != raccel)) {

				TuioObject tobj = new TuioObject(currentTime, s_id, c_id,
						xpos, ypos, angle);

				int i = 0;
				while (i < listenerList.size()) {
					TuioListener listener = (TuioListener) listenerList
							.elementAt(i);
					if (listener != null)
						listener.updateTuioObject(tobj);
					i++;
				}
				return;
			}

		} else if (command.equals("fseq")) {
			long fseq = ((Integer) args[1]).longValue();
			boolean forceRepaint = false;

			// Example: with currentFrame at 0, an fseq of 150 is 150 ahead, so currentFrame
			// becomes 150 and a render is forced. A following fseq of 200 is only 50 ahead and
			// does nothing, and fseq values of 0 or below never force a render.
			if (fseq > 0) {
				if (fseq - currentFrame > 100) {
					currentFrame = fseq;
					forceRepaint = true;
				}
			}

			if (forceRepaint) {
				System.out.println("fseq msg - forcing render");
				// on the event thread, where a paint may be building the page images at the same time
				javax.swing.SwingUtilities.invokeLater(() -> DrawDomain.getInstance().getPageRenderer().render());
				int i = 0;
				while (i < listenerList.size()) {
					TuioListener listener = (TuioListener) listenerList
							.elementAt(i);
					if (listener != null)
						listener.refresh(currentTime); // inform listeners to
														// repaint
					i++;
				}

				// reset time since last repaint
				if (fseq > 0)
					currentTime.reset();
			}
		}
	}


	/**
	 * Default listening port, which the int constructor replaces.
	 */
	private int port = 3333;
	private int port2 = 3000;
	private int port3 = 3330;
	private OSCPortIn oscPort;
	private OSCPortIn oscPort2;
	private boolean connected = false;
	/**
	 * Last fseq that forced a render. It starts at 0, so the first fseq above 100 forces one.
	 */
	private long currentFrame = 0;
	private TuioTime currentTime;

	/**
	 * Listeners are called in the order they were added, and null entries are skipped during
	 * dispatch.
	 */
	private Vector<TuioListener> listenerList = new Vector<TuioListener>();
}
