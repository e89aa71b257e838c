/*
 * Places video cells on screen for a numbered display mode. Modes 1, 4, 9 and 16 split the screen
 * into an equal grid with 1, 2, 3 or 4 cells per side. Modes 17 to 20 read a table: its first
 * entry is the grid divisor, and the remaining entries come in groups of four (x, y, offX, offY)
 * giving each cell's start and end grid lines. parseModeType enables, shows and places every cell
 * of a mode at once, while setCellPos recomputes one cell's rectangle from that cell's own stored
 * screen size.
 */
package com.obnorel.chere.widget;

import android.util.Log;

public class ModeType {

	private static final String TAG = "ModeType";

	public static final int MODE_TYPE_1 = 1;
	public static final int MODE_TYPE_4 = 4;
	public static final int MODE_TYPE_9 = 9;
	public static final int MODE_TYPE_16 = 16;
	public static final int MODE_TYPE_0x1 = 17;
	public static final int MODE_TYPE_0x2 = 18;
	public static final int MODE_TYPE_0x3 = 19;
	public static final int MODE_TYPE_0x4 = 20;

	public final static int[] TYPE_1 = { 1 };
	public final static int[] TYPE_4 = { 4 };
	public final static int[] TYPE_9 = { 9 };
	public final static int[] TYPE_16 = { 16 };
	/**
	 * Six groups on a 3 by 3 grid. On a 900 by 600 screen the unit is 300 by 200, so the group
	 * 0,0,2,2 gives a 600 by 400 rectangle at the origin, and 2,0,3,1 gives 300 by 200 at x 600.
	 */
	public final static int[] TYPE_0x1 = { 3, 0, 0, 2, 2, 2, 0, 3, 1, 2, 1,
			3, 2, 0, 2, 1, 3, 1, 2, 2, 3, 2, 2, 3, 3 };
	public final static int[] TYPE_0x2 = { 4, 0, 0, 3, 3, 3, 0, 4, 1, 3, 1,
			4, 2, 3, 2, 4, 3, 0, 3, 1, 4, 1, 3, 2, 4, 2, 3, 3, 4, 3, 3, 4, 4 };
	public final static int[] TYPE_0x3 = { 4, 0, 0, 2, 2, 2, 0, 4, 2, 0, 2,
			2, 4, 2, 2, 3, 3, 3, 2, 4, 3, 2, 3, 3, 4, 3, 3, 4, 4 };

	public final static int[] TYPE_0x4 = { 4, 0, 0, 1, 1, 1, 0, 2, 1, 2, 0,
			3, 1, 3, 0, 4, 1, 0, 1, 1, 2, 1, 1, 3, 3, 3, 1, 4, 2, 0, 2, 1, 3,
			3, 2, 4, 3, 0, 3, 1, 4, 1, 3, 2, 4, 2, 3, 3, 4, 3, 3, 4, 4 };

	/**
	 * Returns how many cells were laid out, or 0 for an unknown mode, which touches no cell; the
	 * cell array must hold at least that many cells.
	 */
	public static int parseModeType(final int picType, Cell[] cell, int width,
			int height) {

		int num = 0;
		switch (picType) {
		case MODE_TYPE_1:
			num = parseRect(1, cell, width, height);
			break;
		case MODE_TYPE_4:
			num = parseRect(2, cell, width, height);
			break;
		case MODE_TYPE_9:
			num = parseRect(3, cell, width, height);
			break;
		case MODE_TYPE_16:
			num = parseRect(4, cell, width, height);
			break;
		case MODE_TYPE_0x1:
			num = parseNoRect(TYPE_0x1, cell, width, height);
			break;
		case MODE_TYPE_0x2:
			num = parseNoRect(TYPE_0x2, cell, width, height);
			break;
		case MODE_TYPE_0x3:
			num = parseNoRect(TYPE_0x3, cell, width, height);
			break;
		case MODE_TYPE_0x4:
			num = parseNoRect(TYPE_0x4, cell, width, height);
			break;
		default:
			break;
		}
		return num;
	}

	public static void setCellPos(int modeType, int index, Cell cell) {
		switch (modeType) {
		case MODE_TYPE_1:
			moveToIndex2(1, index, cell);
			break;
		case MODE_TYPE_4:
			moveToIndex2(2, index, cell);
			break;
		case MODE_TYPE_9:
			moveToIndex2(3, index, cell);
			break;
		case MODE_TYPE_16:
			moveToIndex2(4, index, cell);
			break;
		case MODE_TYPE_0x1:
			moveToIndex1(TYPE_0x1, index, cell);
			break;
		case MODE_TYPE_0x2:
			moveToIndex1(TYPE_0x2, index, cell);
			break;
		case MODE_TYPE_0x3:
			moveToIndex1(TYPE_0x3, index, cell);
			break;
		case MODE_TYPE_0x4:
			moveToIndex1(TYPE_0x4, index, cell);
			break;
		default:
			break;
		}
	}

	/**
	 * Cells are numbered row by row, so cell n sits at column n mod type and row n / type. With
	 * type 2 on 800 by 600, cell 3 lands at 400,300 with size 400 by 300. Integer division leaves
	 * any remainder pixels at the right and bottom unused.
	 */
	public static int parseRect(int type, Cell[] cell, int width, int height) {

		int cudeW = width / (type);
		int cudeH = height / (type);

		int n = 0;
		for (int i = 0; i < type; i++) {
			for (int j = 0; j < type; j++, n++) {
				// The stored index is read only for logging.
				int index = cell[n].getIndex();
				Log.v(TAG, "n:" + n + "  curIndex:" + index);

				cell[n].setEnable(true);
				cell[n].show();
				cell[n].setLayout(n, j * cudeW, i * cudeH, cudeW, cudeH);
			}
		}
		return n;
	}

	public static int parseNoRect(final int[] type, Cell[] cell, int width,
			int height) {

		int cudeW = width / (type[0]);
		int cudeH = height / (type[0]);

		int n = 0;
		// Each pass consumes four entries, so the table length minus one must be a multiple of
		// four, or the reads run past the end of the array.
		for (int i = 1; i < type.length;) {
			cell[n].setEnable(true);
			cell[n].show();
			// Java evaluates arguments left to right, so the four post-increments pass x, y, offX
			// and offY in table order.
			setCell(cell[n], n, type[i++], type[i++], type[i++], type[i++],
					cudeW, cudeH);
			n++;
		}
		return n;
	}

	public static void setCell(Cell cell, int index, int x, int y, int offX,
			int offY, int cudeW, int cudeH) {

		// offX and offY are end grid lines, not sizes, so width and height are the spans between
		// start and end lines times the unit.
		int rectW = (offX - x) * cudeW;
		int rectH = (offY - y) * cudeH;
		int rectX = x * cudeW;
		int rectY = y * cudeH;
		Log.v(TAG, "index:" + index + " x:" + x + " y:" + y + " offX:" + offX
				+ " offY:" + offY + " cudeW:" + cudeW + " cudeH:" + cudeH
				+ "rectX:" + rectX + " rectY:" + rectY + " rectW:" + rectW
				+ " rectH:" + rectH);
		cell.setLayout(index, rectX, rectY, rectW, rectH);
	}

	/**
	 * Walks the table to the group numbered index and applies only that group; an index at or
	 * beyond the cell count leaves the cell unchanged.
	 */
	public static void moveToIndex1(final int[] type, int index, Cell cell) {

		int x, y, offX, offY;
		int cudeW = cell.mScreenWidth / (type[0]);
		int cudeH = cell.mScreenHeight / (type[0]);

		int n = 0;
		for (int i = 1; i < type.length;) {
			x = type[i++];
			y = type[i++];
			offX = type[i++];
			offY = type[i++];

			if (n == index) {
				setCell(cell, n, x, y, offX, offY, cudeW, cudeH);
				break;
			}
			n++;
		}
	}

	/**
	 * Uses the same row-major numbering as parseRect but moves only the cell at index; an index of
	 * type squared or more leaves the cell unchanged.
	 */
	public static void moveToIndex2(int type, int index, Cell cell) {

		// The grid unit is the screen size divided by type, as in moveToIndex1.
		int cudeW = cell.mScreenWidth / type;
		int cudeH = cell.mScreenHeight / type;

		int n = 0;
		for (int i = 0; i < type; i++) {
			for (int j = 0; j < type; j++, n++) {
				if (n == index) {
					cell.setLayout(n, j * cudeW, i * cudeH, cudeW, cudeH);
					return;
				}
			}
		}
	}

}
