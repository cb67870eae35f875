package com.cyderia.draw;

/**
 * The twelve pen widths offered in the pen width menu. Each has a display width, shown to the
 * user as 1 to 12, and the real line width in pixels that the pen is given.
 */
public class PenWidths {

	private static final float[] REAL_WIDTHS = {1f, 2.5f, 4f, 6f, 8f, 10f, 12f, 14f, 18f, 24f, 32f, 40f};

	public int getDisplayWidth(int index) {
		return index + 1;
	}

	public float getRealWidth(int displayWidth) {
		int index = Math.max(0, Math.min(REAL_WIDTHS.length - 1, displayWidth - 1));
		return REAL_WIDTHS[index];
	}

	public String getStringDisplayWidth(int index) {
		return String.valueOf(getDisplayWidth(index));
	}
}
