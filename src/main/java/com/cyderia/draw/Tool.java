package com.cyderia.draw;

import com.cyderia.draw.input.InputHandler;

import java.awt.Cursor;

/**
 * A named tool: its pen and the class of the input handler that does its work on the page.
 * The name is also the key of the tool's saved settings.
 */
public class Tool {

	public static final String COMPASS = "COMPASS";
	public static final String DELETE_TOOL = "DELETE_TOOL";
	public static final String FILL_STAR = "FILL_STAR";
	public static final String PROTRACTOR = "PROTRACTOR";
	public static final String RULER = "RULER";
	public static final String SENTANCE_TTS = "SENTANCE_TTS";
	public static final String WIRE_STAR = "WIRE_STAR";
	public static final String WORD_TTS = "WORD_TTS";
	public static final String WORD_WALLET = "WORD_WALLET";

	private final String name;
	private final Pen pen;
	private final Class<?> inputHandlerClass;

	public Tool(String pName, Pen pPen, Class<?> pInputHandlerClass) {
		name = pName;
		pen = pPen;
		inputHandlerClass = pInputHandlerClass;
	}

	/**
	 * Selecting tools keep the normal arrow, text tools the text cursor and drawing tools a
	 * cross hair.
	 */
	public Cursor getCursor() {
		switch (pen.getType()) {
		case 7:
			return Cursor.getDefaultCursor();
		case 8:
		case 9:
			return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		default:
			return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
		}
	}

	/**
	 * Makes a new input handler of the tool's class for the page, or null when the tool has none
	 * or it cannot be made.
	 */
	public InputHandler getInputHandler(Page page, ToolsHandler handler) {
		if (inputHandlerClass == null) {
			return null;
		}
		try {
			return (InputHandler) inputHandlerClass.getConstructor(Page.class, ToolsHandler.class).newInstance(page, handler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getInputHandlerName() {
		return (inputHandlerClass != null) ? inputHandlerClass.getName() : null;
	}

	public String getName() {
		return name;
	}

	public Pen getPen() {
		return pen;
	}
}
