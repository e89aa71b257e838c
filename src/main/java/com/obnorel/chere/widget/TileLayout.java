/*
 * Computes pixel rectangles for DeviceCell tiles from a layout mode. Modes 1, 4, 9 and 16 are
 * square grids with that many cells; modes 17 to 20 read a table of cell spans. layoutCells places
 * every cell at once from a given width and height. layoutCellAt repositions one cell by index
 * using that cell's fullWidth and fullHeight. Each path ends in DeviceCell.assignCell, and an
 * unknown mode changes nothing, with layoutCells returning 0.
 */
package com.obnorel.chere.widget;

import android.util.Log;

public class TileLayout {
	// Regular grid layouts, by cell count
	public static final int[] GRID_1 = new int[] { 1 };
	public static final int[] GRID_2 = new int[] { 4 };
	public static final int[] GRID_3 = new int[] { 9 };
	public static final int[] GRID_4 = new int[] { 16 };

	// Table layouts: the first value is the grid size, then each cell takes
	// 4 values: start x/y and end x/y in grid units
	public static final int[] LAYOUT_SPLIT_3 = new int[] { 3, 0, 0, 2, 2, 2, 0,
			3, 1, 2, 1, 3, 2, 0, 2, 1, 3, 1, 2, 2, 3, 2, 2, 3, 3 };
	public static final int[] LAYOUT_SPLIT_4 = new int[] { 4, 0, 0, 3, 3, 3, 0,
			4, 1, 3, 1, 4, 2, 3, 2, 4, 3, 0, 3, 1, 4, 1, 3, 2, 4, 2, 3, 3, 4, 3,
			3, 4, 4 };
	public static final int[] LAYOUT_SPLIT_4B = new int[] { 4, 0, 0, 2, 2, 2,
			0, 4, 2, 0, 2, 2, 4, 2, 2, 3, 3, 3, 2, 4, 3, 2, 3, 3, 4, 3, 3, 4, 4 };
	public static final int[] LAYOUT_SPLIT_4C = new int[] { 4, 0, 0, 1, 1, 1,
			0, 2, 1, 2, 0, 3, 1, 3, 0, 4, 1, 0, 1, 1, 2, 1, 1, 3, 3, 3, 1, 4, 2,
			0, 2, 1, 3, 3, 2, 4, 3, 0, 3, 1, 4, 1, 3, 2, 4, 2, 3, 3, 4, 3, 3, 4,
			4 };

	public static int layoutCells(int mode, DeviceCell[] cells, int width,
			int height) {
		int numCells = 0;
		switch (mode) {
		// For the square grids the mode is the cell count, and the side length n is passed on.
		case 1:
			numCells = layoutGrid(1, cells, width, height);
			break;
		case 4:
			numCells = layoutGrid(2, cells, width, height);
			break;
		case 9:
			numCells = layoutGrid(3, cells, width, height);
			break;
		case 16:
			numCells = layoutGrid(4, cells, width, height);
			break;
		case 17:
			// LAYOUT_SPLIT_3 uses a 3×3 unit grid with six cells: one 2×2 cell at the top left,
			// then 1×1 cells down the right column and along the bottom row.
			numCells = layoutTable(LAYOUT_SPLIT_3, cells, width, height);
			break;
		case 18:
			numCells = layoutTable(LAYOUT_SPLIT_4, cells, width, height);
			break;
		case 19:
			numCells = layoutTable(LAYOUT_SPLIT_4B, cells, width, height);
			break;
		case 20:
			numCells = layoutTable(LAYOUT_SPLIT_4C, cells, width, height);
			break;
		default:
			break;
		}
		return numCells;
	}

	public static int layoutTable(int[] layout, DeviceCell[] cells,
			int width, int height) {
		// layout cells from a table
		int n = 0;
		// Unit size comes from integer division, so leftover pixels stay uncovered. For example,
		// width 1000 in 3 steps gives 333-pixel units that end at 999.
		int nSteps = layout[0];
		int teleWidth = width / nSteps;
		int teleHeight = height / nSteps;
		// cells needs one entry per quadruple in the table. Each cell is enabled and shown before
		// its rectangle is set, and the return value is the number of quadruples.
		for (int i = 1; i < layout.length; i += 4, ++n) {
			cells[n].setEnabled(true);
			cells[n].show();
			setCellRect(cells[n], n, layout[i], layout[i + 1], layout[i + 2],
					layout[i + 3], teleWidth, teleHeight);
		}
		return n;
	}

	static public void layoutCellAt(int mode, int index, DeviceCell cell) {
		switch (mode) {
		case 1:
			layoutGridCell(1, index, cell);
			break;
		case 4:
			layoutGridCell(2, index, cell);
			break;
		case 9:
			layoutGridCell(3, index, cell);
			break;
		case 16:
			layoutGridCell(4, index, cell);
			break;
		case 17:
			layoutCellFromTable(LAYOUT_SPLIT_3, index, cell);
			break;
		case 18:
			layoutCellFromTable(LAYOUT_SPLIT_4, index, cell);
			break;
		case 19:
			layoutCellFromTable(LAYOUT_SPLIT_4B, index, cell);
			break;
		case 20:
			layoutCellFromTable(LAYOUT_SPLIT_4C, index, cell);
			break;
		default:
			break;
		}
	}

	static public void setCellRect(DeviceCell cell, int index, int orgCellX,
			int orgCellY, int destCellX, int destCellY, int destWidth,
			int destHeight) {
		// Spans become pixels when grid units are multiplied by the unit size. With 300×200 units,
		// span (0,0)-(2,2) becomes x 0, y 0, width 600, height 400.
		int width = (destCellX - orgCellX) * destWidth;
		int height = (destCellY - orgCellY) * destHeight;
		int x = orgCellX * destWidth;
		int y = orgCellY * destHeight;

		Log.v("ModeType", "index:" + index + " x:" + orgCellX + " y:" + orgCellY + " offX:"
				+ destCellX + " offY:" + destCellY + " cudeW:" + destWidth + " cudeH:"
				+ destHeight + "rectX:" + x + " rectY:" + y + " rectW:" + width + " rectH:"
				+ height);
		cell.assignCell(index, x, y, width, height);
	}

	public static void layoutCellFromTable(int layout[], int index,
			DeviceCell cell) {
		// layout a single cell from the table

		int n = 0;
		int nSteps = layout[0];
		// Uses the cell's own full size rather than a passed width and height. The result matches
		// layoutTable only when fullWidth and fullHeight equal the area used there.
		int width = cell.fullWidth / nSteps;
		int height = cell.fullHeight / nSteps;
		for (int i = 1; i < layout.length; i += 4, ++n) {
			// These go to setCellRect in the same order as in layoutTable, so layout[i] becomes
			// the x start and layout[i+1] the y start.
			int sourceY = layout[i];
			int sourceX = layout[i + 1];
			int destY = layout[i + 2];
			int destX = layout[i + 3];

			// An index past the last table entry leaves the cell unchanged.
			if (n == index) {
				setCellRect(cell, n, sourceY, sourceX, destY, destX, width,
						height);
				return;
			}
		}
	}

	static public int layoutGrid(int n, DeviceCell[] cells, int width,
			int height) {
		// layout a regular grid
		int w = width / n;
		int h = height / n;
		int k = 0;
		// Cells are filled row by row, so cell k sits at row k / n, column k % n. With n = 2 and
		// an 800×600 area, cell 3 gets x 400, y 300 and size 400×300. cells needs at least n*n
		// entries.
		for (int i = 0; i < n; ++i) {
			for (int j = 0; j < n; ++j) {
				Log.v("ModeType", "n:" + k + "  curIndex:"+ cells[k].getIndex());
				cells[k].setEnabled(true);
				cells[k].show();
				cells[k].assignCell(k, j * w, i * h, w, h);
				k++;
			}
		}
		return k;
	}

	static public void layoutGridCell(int n, int index, DeviceCell cell) {
		// One grid cell is the cell's full size divided by n, as in layoutCellFromTable.
		int width = cell.fullWidth / n;
		int height = cell.fullHeight / n;
		int cellIndex = 0;
		for (int i = 0; i < n; ++i) {
			for (int j = 0; j < n; ++j) {
				// Uses the same row-by-row numbering as layoutGrid; with n = 3, index 5 is row 1,
				// column 2. An index of n*n or more leaves the cell unchanged.
				if (cellIndex == index) {
					cell.assignCell(cellIndex, j * width, i * height, width,
							height);
					return;
				}
				cellIndex++;
			}
		}
	}
}
