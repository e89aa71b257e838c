/*
 * A drawable tile: the public x, y, width and height set the renderer's viewport, while the
 * inherited bounds Rect is used for hit testing. hide/show and fullscreen each save and restore
 * the geometry in their own fields. cellIndex is fixed at construction, whereas the layout slot in
 * index changes through assignCell.
 */
package com.obnorel.chere.widget;

import android.graphics.Rect;

import com.obnorel.chere.service.Device;

/*
 * 底层渲染单元
 */
public class DeviceCell extends CellBase {

	public int x = 0;

	public int y = 0;

	public int width = 0;

	public int height = 0;

	private boolean hidden = false;

	private boolean highlighted = false;

	private boolean fullscreen = false;

	private boolean enabled = false;

	private boolean locked = false;

	public int fullWidth;
	public int fullHeight;

	private int hiddenX, hiddenY, hiddenWidth, hiddenHeight;
	private int savedWidth, savedHeight, savedX, savedY;

	private Device device;
	/**
	 * 当前cell的索引。
	 */
	private int cellIndex;

	/**
	 * 绑定设备时传入的索引。
	 */
	private int slot;

	public DeviceCell(int cellIndex, int x, int y, int width, int height,
			int fullWidth, int fullHeight) {
		// bounds starts out covering the same rectangle as x, y, width and height.
		super(new Rect(x, y, x + width, y + height), cellIndex);
		this.cellIndex = cellIndex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.fullWidth = fullWidth;
		this.fullHeight = fullHeight;
	}

	public void setFullSize(int w, int h) {
		fullWidth = w;
		fullHeight = h;
	}

	@Override
	public void setBounds(int l, int t, int r, int b) {
		bounds.set(l, t, r, b);
		updateInnerBounds(bounds);
	}

	/**
	 * Moves the cell to a layout slot and updates both the drawing geometry and the hit-testing
	 * bounds; cellIndex stays the same.
	 */
	public void assignCell(int index, int left, int top, int width, int height) {
		x = left;
		y = top;
		this.width = width;
		this.height = height;
		setBounds(x, y, x + width, y + height);
		this.index = index;
	}

	@Override
	public void setBounds(Rect bounds2) {
		bounds = bounds2;
		updateInnerBounds(bounds);
	}

	public void bindDevice(Device device, int slot) {
		this.slot = slot;
		this.device = device;
	}

	/**
	 * Only the given cell changes: it takes this cell's slot and geometry, and the caller must
	 * place this cell afterwards.
	 */
	public void swapWith(DeviceCell cell) {
		cell.assignCell(index, x, y, width, height);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Only x, y, width and height change; bounds keeps the tiled rectangle. false restores the
	 * geometry saved by the last call with true.
	 */
	public void setFullscreen(boolean b) {
		fullscreen = b;
		if (fullscreen) {
			savedWidth = width;
			savedHeight = height;
			savedX = x;
			savedY = y;
			x = 0;
			y = 0;
			width = fullWidth;
			height = fullHeight;
		} else {
			width = savedWidth;
			height = savedHeight;
			x = savedX;
			y = savedY;
		}
	}

	/**
	 * Tests the bounds Rect rather than x, y, width and height, and a hidden cell never matches.
	 */
	public boolean containsPoint(int f, int s) {
		if (!hidden && bounds.contains(f, s))
			return true;
		return false;
	}

	public int getCellIndex() {
		return cellIndex;
	}

	/**
	 * Integer division: x 100 and width 51 give 125.
	 */
	public int getCenterX() {
		return x + width / 2;
	}

	public int getCenterY() {
		return y + height / 2;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * A hidden cell has zero size until show restores the saved values. show without an earlier
	 * hide restores zeros.
	 */
	public void hide() {
		hiddenX = x;
		hiddenY = y;
		hiddenWidth = width;
		hiddenHeight = height;
		hidden = true;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}
	public void show() {
		x = hiddenX;
		y = hiddenY;
		width = hiddenWidth;
		height = hiddenHeight;
		hidden = false;
	}

	/**
	 * A disabled cell counts as invisible even when it is not hidden.
	 */
	public boolean isInvisible() {
		if (!enabled)
			return true;
		return hidden;

	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public Device getDevice() {
		return device;
	}
}
