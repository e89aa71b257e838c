/*
 * Draws numbered grey dots plus one extra green-outlined marker (the last DotCell) that frames the
 * selection. The dots animate between a flat row and a grid of 2x2 blocks through a 200 ms
 * RectAnimation that accelerates. initDots must run before drawing, since draw reads mCell.
 * onSizeChanged repeats whichever layout was used last, so the centring follows the new width.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class VideoDotsView extends View {

	public VideoDotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setTextSize(30);
		mPaint.setAntiAlias(true);
	}

	private int mDotWidth = 40;
	private int mDotHeight = 40;
	private int mMarginX = 3, mMarginY = 3;
	private DotCell[] mCell;
	private int mSelIndex = 0;
	private Paint mPaint;
	private int mCount = 0;

	private void drawCell(Canvas canvas, Paint paint, Rect bounds) {
		canvas.drawRect(bounds, paint);
	}

	/**
	 * Example: index 2, width 40 and start 10 give left 93, top 3, right 127 and bottom 37.
	 */
	public Rect computeDotRect(int index, int dotWidth, int dotHeight,
			int start) {

		int left = index * dotWidth + start + mMarginX;
		int top = 0 + mMarginY;
		int right = index * dotWidth + dotWidth + start - mMarginX;
		int bottom = 0 + dotHeight - mMarginY;
		return new Rect(left, top, right, bottom);
	}
	/**
	 * Only the first call has an effect; it creates count+1 cells, the last one being the marker.
	 * The row is centred: width 400 with 8 dots gives start (400-320)/2 = 40, and an unmeasured
	 * view starts at 0.
	 */
	public void initDots(int count) {
		if (mCell == null) {
			mCell = new DotCell[count + 1];
			mCount = count;
			int start;
			if (getWidth() != 0) {
				start = (getWidth() - mCount * mDotWidth) / 2;
			} else
				start = 0;
			for (int i = 0; i < count + 1; i++) {
				mCell[i] = new DotCell(new Rect(start + mMarginX + mDotWidth
						* i, 0, start + (i + 1) * mDotWidth - mMarginX,
						mDotHeight - mMarginY), i);
			}
		}
	}

	private boolean mFlat = false;

	public void moveToRow(int selIndex) {
		mSelIndex = selIndex;
		animateRow(mSelIndex);
		invalidate();
	}

	public void moveToGrid(int selIndex) {
		mSelIndex = selIndex;
		animateGrid(mSelIndex);
		invalidate();
	}

	public void animateRow(int selIndex) {
		mSelIndex = selIndex;
		mFlat = true;
		Rect[] rects = new Rect[mCount + 1];
		int start;
		if (getWidth() != 0) {
			start = (getWidth() - mCount * mDotWidth) / 2;
		} else
			start = 0;
		for (int i = 0; i < mCount; i++) {
			rects[i] = new Rect(start + mMarginX + mDotWidth * i, 0 + mMarginY,
					start + (i + 1) * mDotWidth - mMarginX, mDotHeight
							- mMarginY);
		}
		// In row mode the marker takes the same rectangle as the selected dot.
		rects[mCount] = computeDotRect(selIndex, mDotWidth, mDotHeight, start);

		RectAnimation anim2 = new RectAnimation(this, mCell, rects);
		anim2.setInterpolator(new AccelerateInterpolator());
		anim2.setDuration(200);
		startAnimation(anim2);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.GREEN);
		// The marker is stroked first, then the dots are filled over it with 1-based labels whose
		// baseline sits 5 pixels above each bottom.
		drawCell(canvas, mPaint, mCell[mCell.length - 1].getBounds());
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < mCell.length - 1; i++) {
			mPaint.setColor(0x88686868);
			drawCell(canvas, mPaint, mCell[i].getBounds());
			mPaint.setColor(0xFFDDDDDD);
			String str = "" + (i + 1);
			Rect rect = new Rect();
			mPaint.getTextBounds(str, 0, str.length(), rect);
			canvas.drawText(str,
					mCell[i].getBounds().centerX() - rect.width() / 2,
					mCell[i].getBounds().bottom - 5, mPaint);
		}
	}

	/**
	 * Each block is 80 wide (two 40-pixel dots). Dot i goes to block i/4, column i%2 and row
	 * (i%4)/2. Example: i=5 gives left start+120, top 0, right start+160 and bottom 40, then
	 * margins of 3. With 8 dots, row=4, so start centres 4*40=160 pixels, exactly two blocks.
	 */
	public void animateGrid(int selIndex) {
		mFlat = false;
		Rect[] rects = new Rect[mCount + 1];

		int offx = 0;
		int offy = 0;
		int width = mDotWidth * 2;
		int height = mDotHeight;
		int left = 0, right = 0, top = 0, bottom = 0;
		int row = (int) (mCount / 2);
		int index = 0;
		int start;
		if (getWidth() != 0) {
			start = (getWidth() - mDotWidth * row) / 2;
		} else
			start = 0;
		// dots are laid out in 2x2 blocks, one block per column
		for (int i = 0; i < mCount; ++i) {
			index = i / 4;
			offx = i % 2;
			offy = (int) (i % 4) / 2;
			left = start + offx * width / 2 + index * width;
			top = offy * height;
			right = left + width / 2;
			bottom = top + height;

			left = left + mMarginX;
			top = top + mMarginY;
			right = right - mMarginX;
			bottom = bottom - mMarginY;

			rects[i] = new Rect(left, top, right, bottom);
		}
		// Here selIndex counts blocks: the marker spans the whole 80x80 block in that column,
		// minus margins.
		rects[mCount] = computeDotRect(selIndex, width, height * 2, start);

		RectAnimation anim2 = new RectAnimation(this, mCell, rects);
		anim2.setInterpolator(new AccelerateInterpolator());
		anim2.setDuration(200);
		startAnimation(anim2);
		scrollTo(0, 0);
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		Log.v("VideoDotsView", "l:" + l + " t:" + t + " r:" + r + " b:" + b);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.v("VideoDotsView", "w:" + w + " h:" + h + " oldw:" + oldw
				+ " oldh:" + oldh);
		// mFlat records which layout ran last.
		if (mFlat) {
			animateRow(mSelIndex);
		} else
			animateGrid(mSelIndex);
	}
}
