package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyderia.draw.TUIO.TuioClient;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.illposed.osc.OSCBundle;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.OSCPortOut;

/**
 * Touch input from a TUIO tracker over OSC, and the pen board's driver callbacks.
 */
class InputDevicesTest
{
	private static final int TUIO_PORT = 3333;
	/** The tracker's frame number: each frame is 200 on, so that each one renders the page. */
	private static int frame = 0;

	private MainForm form;
	private Color colour0;

	@BeforeEach
	void newWorkbook() throws Exception
	{
		form = App.start();
		colour0 = App.edt(() -> ts().getPenColour());
		App.edt(() -> {
			form.createNewWorkbook();
			ts().selectSolidPen();
			ts().setPenColour(Color.black);
		});
		App.settle();
	}

	@AfterEach
	void restorePen() throws Exception
	{
		App.edt(() -> {
			ts().selectSolidPen();
			ts().setPenColour(colour0);
		});
	}

	private static ToolsHandler ts()
	{
		return App.domain().getToolshandler();
	}

	private static Vector<TuioPageElement> elements() throws Exception
	{
		return App.edt(() -> new Vector<TuioPageElement>(App.domain().getCurrentPage().getLines()));
	}

	private static Rectangle bounds(TuioPageElement e) throws Exception
	{
		return App.edt(() -> new Rectangle(e.getBounds()));
	}

	private static void drag(int... xy) throws Exception
	{
		App.edt(() -> {
			Page page = App.domain().getPageRenderer();
			long t = System.currentTimeMillis();
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK,
					xy[0], xy[1], 1, false, MouseEvent.BUTTON1));
			for (int i = 2; i < xy.length; i += 2)
				page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_DRAGGED, t + i * 100, InputEvent.BUTTON1_DOWN_MASK,
						xy[i], xy[i + 1], 0, false, MouseEvent.NOBUTTON));
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, t + xy.length * 100, 0,
					xy[xy.length - 2], xy[xy.length - 1], 1, false, MouseEvent.BUTTON1));
		});
		App.settle();
	}

	private static int pixel(int x, int y) throws Exception
	{
		return App.edt(() -> {
			Page page = App.domain().getPageRenderer();
			BufferedImage img = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
			page.paint(img.getGraphics());
			return img.getRGB(x, y);
		});
	}

	/** The stand-in tracker: one TUIO frame placing object s_id at the page point. */
	private static void track(int sessionId, Point p) throws Exception
	{
		int fseq = frame += 200;
		Dimension d = App.edt(() -> new Dimension(App.domain().getPageRenderer().displayDimension));
		float x = (float) p.x / d.width, y = (float) p.y / d.height, zero = 0f;
		OSCPortOut out = new OSCPortOut(InetAddress.getLoopbackAddress(), TUIO_PORT);
		try {
			out.send(new OSCBundle(new OSCPacket[] {
					new OSCMessage("/tuio/2Dobj", new Object[] { "alive", sessionId }),
					new OSCMessage("/tuio/2Dobj", new Object[] { "set", sessionId, 4, x, y, zero, zero, zero, zero, zero, zero }),
					new OSCMessage("/tuio/2Dobj", new Object[] { "fseq", fseq }) }));
		} finally {
			out.close();
		}
	}

	/** Whether the program's TUIO client holds its port. */
	private static boolean connected(TuioClient client) throws Exception
	{
		java.lang.reflect.Method m = TuioClient.class.getDeclaredMethod("isConnected");
		m.setAccessible(true);
		return (Boolean) m.invoke(client);
	}

	/**
	 * Connects the program's TUIO client, which finds port 3333 taken when another program held it
	 * at start, once the port is free.
	 */
	private static void connectWhenFree(TuioClient client) throws Exception
	{
		for (int i = 0; i < 180 && !connected(client); i++) {
			try {
				new DatagramSocket(TUIO_PORT).close();
				client.connect();
			} catch (SocketException held) {
				Thread.sleep(1000);
			}
		}
		assertTrue(connected(client), "port " + TUIO_PORT + " stayed taken");
	}

	@Test
	void tuioTrackerMovesTheTouchedObject() throws Exception
	{
		drag(200, 200, 250, 200, 300, 200, 350, 200, 400, 200);
		TuioPageElement line = elements().lastElement();
		Rectangle before = bounds(line);
		App.edt(() -> ts().selectSelectionTool());
		App.settle();
		TuioClient client = App.domain().getTuioClient();
		assertTrue(App.edt(() -> client.listnerListContains(App.domain().getPageRenderer().getPrimaryInputHandler())));

		connectWhenFree(client);
		int session = 7000 + (int) (System.nanoTime() % 1000);
		// an object put down away from every object moves nothing
		track(session + 1, new Point(600, 600));
		// an object put down on the line takes it, and the line follows it
		track(session, new Point(300, 200));
		track(session, new Point(500, 420));
		for (int i = 0; i < 50 && bounds(line).x != 500; i++)
			Thread.sleep(100);
		App.settle();
		Rectangle after = bounds(line);
		assertEquals(new Point(500, 420), after.getLocation());
		assertEquals(before.getSize(), after.getSize());
		assertEquals(1, elements().size());
		assertEquals(Color.white.getRGB(), pixel(300, 200));
		assertEquals(Color.black.getRGB(), pixel(500 + before.width / 2, 420 + (200 - before.y)));
	}

	@Test
	void tuioTouchDrawsAPenStrokeFromWhereItIsPutDown() throws Exception
	{
		connectWhenFree(App.domain().getTuioClient());
		int session = 8000 + (int) (System.nanoTime() % 1000);
		for (int x = 200; x <= 400; x += 50)
			track(session, new Point(x, 300));
		for (int i = 0; i < 50 && (elements().isEmpty() || bounds(elements().lastElement()).getMaxX() < 400); i++)
			Thread.sleep(100);
		App.settle();
		assertEquals(1, elements().size());
		Rectangle stroke = bounds(elements().lastElement());
		assertTrue(stroke.x > 190 && stroke.getMaxX() < 410, stroke.toString());
		assertTrue(stroke.y > 290 && stroke.getMaxY() < 310, stroke.toString());
		assertEquals(Color.black.getRGB(), pixel(210, 300));
	}

	/** The board's driver library: absent here, so the test plays its part. */
	static class Board extends CyderiaController
	{
		Rectangle clientArea;

		protected boolean registerWithDriver() { return true; }
		protected void setClientArea(int left, int top, int right, int bottom) { clientArea = new Rectangle(left, top, right - left, bottom - top); }
		protected void removeStencils() {}
		protected void setAppFocus(boolean hasFocus) {}

		/** Sends a page point in the board's units (0..65535 across the screen). */
		void point(boolean down, Point p) throws Exception
		{
			Point s = App.edt(() -> {
				Point q = new Point(p);
				javax.swing.SwingUtilities.convertPointToScreen(q, App.domain().getPageRenderer());
				return q;
			});
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			int x = (int) Math.ceil((s.x + 1) * 65535.0 / screen.width), y = (int) Math.ceil((s.y + 1) * 65535.0 / screen.height);
			setPointEx(0, x, y, 1.0f, down);
		}
	}

	@Test
	void penBoardCallbacksDrawOnThePage() throws Exception
	{
		CyderiaController before = App.domain().getController();
		Board board = new Board();
		try {
			// positions that come before the board is registered are dropped
			board.point(true, new Point(150, 150));
			board.point(false, new Point(150, 150));
			App.settle();
			assertEquals(0, elements().size());

			// as the program starts with a board, and the driver answers
			assertTrue(board.registerWithCyderia());
			App.edt(() -> {
				App.domain().attachController(board);
				App.domain().attachViewToController(form);
				board.setCyderia3(true);
				ts().selectSolidPen();
			});
			App.settle();
			assertEquals(App.edt(() -> new Rectangle(App.domain().getPageRenderer().getLocationOnScreen(), App.domain().getPageRenderer().getSize())), board.clientArea);

			// the red pen from the pen tray, then a stroke
			board.setPen(3, false);
			App.settle();
			assertEquals(Color.red, App.edt(() -> ts().getPenColour()));
			for (int x = 150; x <= 450; x += 50)
				board.point(true, new Point(x, 150));
			board.point(false, new Point(450, 150));
			App.settle();
			assertEquals(1, elements().size());
			PolyLine stroke = (PolyLine) elements().lastElement();
			assertEquals(Color.red, stroke.getColour());
			assertEquals(Color.red.getRGB(), pixel(300, 150));

			// a stroke that runs off the page ends there
			board.point(true, new Point(150, 300));
			board.point(true, new Point(300, 300));
			board.point(true, new Point(-40, 300));
			App.settle();
			assertEquals(2, elements().size());
			assertEquals(Color.red.getRGB(), pixel(220, 300));
		} finally {
			App.edt(() -> {
				board.setCyderia3(false);
				App.domain().attachController(before);
			});
		}
	}
}
