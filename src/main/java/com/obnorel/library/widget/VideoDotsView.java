/*
 * Draws a strip of numbered gray cells and one green outline cell, and moves between two layouts
 * of them: a single row where the outline frames one cell, and 2x2 blocks where it frames one
 * block. init must run before the first draw, because draw and hit testing read the mCude array it
 * creates; the last slot of that array is the outline. switch1 and switch4 work out a target rect
 * for every slot and start a SmoothAnimate on this view with the current cells and those targets.
 * onSizeChanged reruns whichever layout was last chosen, so the centring follows the new width.
 */
package com.obnorel.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class VideoDotsView extends View {
	private final static String TAG = "VideoDotsView";
	private Paint mPaint;
	/* cude宽高度 */
	private int mW = 40;
	/**
	 * Cell pitch in pixels; each cell is inset by SPACEW and SPACEH on both sides, so a 40-pixel
	 * pitch with 3-pixel gaps leaves 34 pixels.
	 */
	private int mH = 40;
	/* cude局部放大的空隙 */
	private int SPACEW = 3;
	private int SPACEH = 3;
	/* 当前的offset */
	private int mCurrentIndex = 0;
	/* cude */
	private Cude[] mCude;
	/* view的总数 */
	private int mViewCount = 0;
	/**
	 * True after switch1 and false after switch4; onSizeChanged uses it to rebuild the same layout
	 * with mCurrentIndex.
	 */
	private boolean mIsFullView = false;

	public VideoDotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setTextSize(30);
		mPaint.setAntiAlias(true);
	}

	/**
	 * Builds viewCount cells plus the outline slot on the first call only; later calls are ignored
	 * even with a different count. Before the first layout getWidth() is 0, so the row starts at
	 * x=0 instead of being centred.
	 */
	public void init(int viewCount) {
		if (mCude == null) {
			mCude = new Cude[viewCount + 1];
			mViewCount = viewCount;
			/* 中心化 */
			int left = 0;
			if (getWidth() != 0) {
				left = (getWidth() - mW * viewCount) / 2;
			}
			for (int i = 0; i < viewCount + 1; i++) {
				mCude[i] = new Cude(new Rect(SPACEW + left + mW * i, 0, (i + 1) * mW - SPACEW + left, mH - SPACEH), i);
			}
		}
	}

	public void onViewIndexChange(int index) {
		mCurrentIndex = index;
		switch1(mCurrentIndex);
		invalidate();
	}

	public void onViewPageChange(int page) {
		mCurrentIndex = page;
		switch4(mCurrentIndex);
		invalidate();
	}

	/* single view */
	public void switch1(int index) {
		mCurrentIndex = index;
		mIsFullView = true;

		// Slots 0 to mViewCount-1 are the cells and slot mViewCount is the outline, matching the
		// order of mCude.
		Rect[] to = new Rect[mViewCount + 1];
		int left = 0;
		if (getWidth() != 0) {
			left = (getWidth() - mW * mViewCount) / 2;
		}
		for (int i = 0; i < mViewCount; i++) {
			// With left 0, cell 2 gets (83, 3, 117, 37).
			to[i] = new Rect(SPACEW + left + mW * i, SPACEH + 0, (i + 1) * mW + left - SPACEW, mH - SPACEH);
		}
		// The outline is one pitch wide at position index, so it frames that cell exactly.
		to[mViewCount] = getPageRect(index, mW, mH, left);

		SmoothAnimate animate = new SmoothAnimate(this, mCude, to);
		animate.setInterpolator(new AccelerateInterpolator());
		animate.setDuration(200);
		startAnimation(animate);
	}

	/* four view */
	public void switch4(int page) {
		mIsFullView = false;
		Rect[] to = new Rect[mViewCount + 1];

		int pageW = mW * 2;
		int pageH = mH;
		int w = mW;
		int h = mH;
		int left = 0;
		if (getWidth() != 0) {
			// Centres on half the cells' width, since each 2x2 block takes two pitches for four
			// cells.
			left = (getWidth() - mW * (mViewCount / 2)) / 2;
		}
		int currentPageRow = 0;
		int currentCudeRow = 0;
		int tmpLeft = 0;
		int tmpTop = 0;
		int tmpRight = 0;
		int tmpBottom = 0;
		for (int i = 0; i < mViewCount;) {
			// The inner loop advances i up to four times, so each outer pass fills one 2x2 block
			// starting at a multiple of 4.
			currentPageRow = i / 4;
			for (int j = 0; j < 4 && i < mViewCount; j++) {
				currentCudeRow = j / 2;
				// Column is i%2, shifted by two pitches per block. For example i=5 is in block 1,
				// row 0, so left is 40+80 and the inset rect is (123, 3, 157, 37) when left is 0;
				// i=6 drops to row 1 at (83, 43, 117, 77).
				tmpLeft = (i % 2) * w + currentPageRow * pageW + left;
				tmpTop = currentCudeRow * h;
				tmpRight = tmpLeft + w;
				tmpBottom = tmpTop + h;
				tmpLeft += SPACEW;
				tmpTop += SPACEH;
				tmpRight -= SPACEW;
				tmpBottom -= SPACEH;
				to[i] = new Rect(tmpLeft, tmpTop, tmpRight, tmpBottom);
				i++;
			}
		}
		// The outline covers one whole block; page 1 gives (83, 3, 157, 77) when left is 0.
		to[mViewCount] = getPageRect(page, pageW, pageH * 2, left);

		SmoothAnimate animate = new SmoothAnimate(this, mCude, to);
		animate.setInterpolator(new AccelerateInterpolator());
		animate.setDuration(200);
		startAnimation(animate);
		scrollTo(0, 0);
	}

	/**
	 * @param index
	 *            当前page的index
	 * @param w
	 *            单个rect的width
	 * @param h
	 *            单个rect的height
	 * @param left
	 *            中心化时的rect的left
	 * @return rect
	 */
	public Rect getPageRect(int index, int w, int h, int left) {
		// Steps by w per index and applies the same gaps as the cells, so the outline lines up
		// with cells in either layout.
		int tmpLeft = (index) * w + left;
		int tmpTop = 0;
		int tmpRight = tmpLeft + w;
		int tmpBottom = tmpTop + h;
		tmpLeft += SPACEW;
		tmpTop += SPACEH;
		tmpRight -= SPACEW;
		tmpBottom -= SPACEH;
		return new Rect(tmpLeft, tmpTop, tmpRight, tmpBottom);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);// 不填充
        mPaint.setStrokeWidth(4);  //线的宽度
		mPaint.setColor(Color.GREEN);
		// The outline is drawn first as a 4-pixel green stroke. Each cell is then filled with
		// translucent gray and labelled with its 1-based number at its bottom-left corner.
		drawRect(canvas, mPaint, mCude[mCude.length - 1].getRect());

		mPaint.setStyle(Paint.Style.FILL);// 填充
		for (int i = 0; i < mCude.length - 1; i++) {
				mPaint.setColor(0x88686868);
				drawRect(canvas, mPaint, mCude[i].getRect());
				mPaint.setColor(0xFFDDDDDD);
				canvas.drawText((i + 1) + "", mCude[i].getRect().left, mCude[i].getRect().bottom, mPaint);
		}
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		Log.v(TAG, "l:" + l + " t:" + t + " r:" + r + " b:" + b);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.v(TAG, "w:" + w + " h:" + h + " oldw:" + oldw + " oldh:" + oldh);
		// Rebuilds the current layout so that the centring uses the new width.
		if (mIsFullView) {
			switch1(mCurrentIndex);
		} else {
			switch4(mCurrentIndex);
		}
	}

	/**
	 * Returns the stored index of the first rect containing the point, with the outline slot
	 * included, or -1 if none does. The array is checked in order, so a cell lying under the
	 * outline is found first.
	 */
	public int getCurrentIndexCude(Point downPoint) {
		for (int i = 0; i < mCude.length; i++) {
			if (mCude[i].getRect().contains(downPoint.x, downPoint.y)) {
				return mCude[i].getIndex();
			}
		}
		return -1;
	}

	private void drawRect(Canvas canvas, Paint pain, Rect rect) {
		canvas.drawRect(rect, pain);
	}

}
