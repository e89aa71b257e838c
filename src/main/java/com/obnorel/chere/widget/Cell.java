/*
 * A rectangular cell in a grid layout. It keeps its position and size both in public fields and in
 * the inherited rect, and it can be hidden or switched to full screen and later restored to its
 * earlier geometry. It also carries the device and channel shown in it and flags for selection,
 * recording and enabled. setLayout and move keep the fields and rect in step through setRect,
 * which also updates the footer rect. hide, show and fullScreen change only the four fields.
 */
package com.obnorel.chere.widget;

import android.graphics.Rect;

import com.obnorel.chere.service.Device;
import com.obnorel.library.widget.BaseCude;

public class Cell extends BaseCude {
	/**
	 * Left, top and size in pixels; these mirror rect after setLayout and move.
	 */
	public int l = 0,t = 0,width = 0,height = 0;

	/**
	 * Geometry saved by hide and put back by show.
	 */
	private int mHideWidth;

	private int mHideHeight;

	private int mHideL;

	private int mHideT;

	/**
	 * Geometry saved when full screen is turned on and put back when it is turned off.
	 */
	private int mPreFullWidth;

	private int mPreFullHeight;

	private int mPreL;

	private int mPreT;

	private boolean mIsHide = false;

	private boolean mIsSelected = false;

	public int mScreenWidth;

	public int mScreenHeight;

	private boolean mIsFull = false;

	private boolean mEnable = false;

	private int chn;

	private int pos;

	public int recordTextureId;
	
	private Device device;
	
	private boolean isRecord;

	public int getPos(){
		return pos;
	}
	
	public Cell(int pos, int l, int t, int width, int height, int screenWidth,
			int screenHeight) {
		super(new Rect(l, t, l + width, t + height),pos);
		this.pos = pos;
		this.l = l;
		this.t = t;
		this.width = width;
		this.height = height;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	public int getCenterX() {
		// Integer center; for l = 10 and width = 7 this gives 13.
		return (l + (width / 2));
	}

	public int getCenterY() {
		return (t + (height / 2));
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setLayout(int pos, int l, int t, int width, int height) {
		this.l = l;
		this.t = t;
		this.width = width;
		this.height = height;
		setRect(l, t, l + width, t + height);
		// Updates the inherited index so that the cell takes the slot number given by pos.
		this.index = pos;
	}


	public void setLayout(int l, int t, int width, int height) {
		this.l = l;
		this.t = t;
		this.width = width;
		this.height = height;
		setRect(l, t, l + width, t + height);
	}

	public void moveToPos(Cell cell) {
		// Copies this cell's index and geometry onto the other cell, which then takes this cell's
		// slot.
		cell.setLayout(index, l, t, width, height);
	}

	public void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public void hide() {
		mHideL = l;
		mHideT = t;
		mHideWidth = width;
		mHideHeight = height;
		mIsHide = true;
		this.l = 0;
		this.t = 0;
		this.width = 0;
		this.height = 0;
	}

	public void show() {
		l = mHideL;
		t = mHideT;
		width = mHideWidth;
		height = mHideHeight;
		mIsHide = false;
	}

	public boolean isHide() {
		// A disabled cell counts as hidden whatever mIsHide says.
		if (!mEnable) {
			return true;
		} else {
			return mIsHide;
		}
	}

	public void fullScreen(boolean isFull) {
		mIsFull = isFull;

		// Turning full screen on twice in a row would overwrite the saved geometry with the
		// full-screen values.
		if (mIsFull) {
			// record the rect just before full screen.
			mPreFullWidth = width;
			mPreFullHeight = height;
			mPreL = l;
			mPreT = t;
			// updating coordinate and right and bottom.
			l = 0;
			t = 0;
			width = mScreenWidth;
			height = mScreenHeight;
		} else {
			// restore the rect recorded just before full screen.
			width = mPreFullWidth;
			height = mPreFullHeight;
			l = mPreL;
			t = mPreT;
		}
	}

	public boolean isFull() {
		return mIsFull;
	}

	public boolean isContain(int touchX, int touchY) {

		// Hit-testing uses rect, not the four fields, so only the hidden flag stops hits while the
		// cell is hidden.
		if(mIsHide){
		return false;
		}
		
		boolean contains = rect.contains(touchX, touchY);
		return contains;
	}

	public boolean isSelected(){
		return mIsSelected;
	}
	
	public void setSelected(boolean select) {
		mIsSelected = select;
	}

	public void move(int x, int y) {
		// Shifts rect, then copies its new corner back into l and t; width and height stay the
		// same.
		rect.offset(x, y);
		l = rect.left;
		t = rect.top;
	}

	public int getChn() {
		return chn;
	}

	public Device getDevice() {
		return device;
	}
	
	/**
	 * 
	 * @param device
	 * @param chn
	 */
	public void setChn(Device device, int chn) {
		this.chn = chn;
		this.device = device;
	}
	
	public boolean isRecord(){
		return isRecord;
	}

	public void setRecord(boolean isRecord) {
		this.isRecord = isRecord;
	}
	

	@Override
	public void setRect(Rect rect) {
		this.rect = rect;
		setFooterRect(this.rect);
	}

	@Override
	public void setRect(int l, int t, int r, int b) {
		// Reuses the existing Rect object, so any holder of that reference sees the new bounds.
		rect.set(l, t, r, b);
		setFooterRect(rect);
	}

}
