/*
 * Keeps a cell's outer rectangle and a strip along its bottom edge (innerBounds), which is
 * recomputed every time the bounds change.
 */
package com.obnorel.chere.widget;

import android.graphics.Rect;

public class CellBase {
	protected int index;
	protected Rect bounds;
	protected Rect innerBounds;

	protected int insetX = 2;
	protected int insetY = 2;
	protected int bottomInset = 50;
	
	protected String label = "CH";

	protected int state = 0;

	public final Rect getBounds() {
		return bounds;
	}

	public int getIndex() {
		return index;
	}

	public void setBounds(int l, int t, int r, int b) {
		bounds.set(l, t, r, b);
		updateInnerBounds(bounds);
	}

	/**
	 * Stores the given Rect itself, so later changes to it by the caller also move this cell.
	 */
	public void setBounds(Rect bounds2) {
		bounds = bounds2;
		updateInnerBounds(bounds);
	}

	/**
	 * Example: bounds (0,0,200,150) give an inner strip (2,102,198,148), 46 pixels tall and inset
	 * by 2 on each side.
	 */
	public void updateInnerBounds(Rect r) {
		int l = r.left + insetX;
		int t = r.bottom - bottomInset + insetY;
		int right = r.right - insetX;
		int b = r.bottom - insetY;
		innerBounds.set(l, t, right, b);
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public int getState()
	{
		return state;
	}

	public CellBase(Rect bounds, int index) {
		super();
		this.bounds = bounds;
		this.index = index;
		innerBounds = new Rect();
		updateInnerBounds(this.bounds);
		// Label becomes "CH" followed by the index, e.g. "CH 3".
		label = label + " " + index;
	}
}
