/*
 * Draws two side-by-side slots, using the focus image for the chosen slot and the other image for
 * the remaining one. Both images come from XML attributes. onLayout splits the width into equal
 * slot bounds, and setFocus picks a slot and triggers a redraw that reads those bounds.
 */
package com.obnorel.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obnorel.library.R;

public class SwitchView extends View {
	private String TAG = "SwitchView";
	
	/**
	 * One flag per slot; setFocus leaves exactly one of them true.
	 */
	private boolean[] mIcon = new boolean[2];
	private Rect[] mBount = new Rect[mIcon.length];
	private int mWidth;
	private int mHeight;
	
	private final int MARGIN_LEFT = 5;
	
	Drawable mFocusDrawable;
	Drawable mLoseDrawable;
	
	public SwitchView(Context context) {
		super(context);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
		
		mFocusDrawable = context.getResources().getDrawable(typedArray.getResourceId(R.styleable.ImageButton_ibFocusImage, 0));
		mLoseDrawable = context.getResources().getDrawable(typedArray.getResourceId(R.styleable.ImageButton_ibLoseImage, 0));
		typedArray.recycle();
		
		// Starts with the first slot focused.
		setFocus(0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The width minus one margin per slot is split evenly: a 205-pixel view gives slots 97
		// wide, at x 0 to 97 and x 102 to 199.
		mWidth = (right - left - MARGIN_LEFT * mIcon.length) / mIcon.length;
		mHeight = bottom - top;
		
		for (int i = 0; i < mIcon.length; i++) {
			mBount[i] = new Rect((mWidth + MARGIN_LEFT) * i, 0, (mWidth + MARGIN_LEFT) * i + mWidth, mHeight);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A view made in code has no drawables from XML, so there is nothing to draw.
		if (mFocusDrawable == null || mLoseDrawable == null) {
			return;
		}

		for (int i = 0; i < mIcon.length; i++) {
			if (mIcon[i]) {
				mFocusDrawable.setBounds(mBount[i]);
				mFocusDrawable.draw(canvas);
			} else {
				mLoseDrawable.setBounds(mBount[i]);
				mLoseDrawable.draw(canvas);
			}
		}
	}
	
	/**
	 * focus must be 0 or 1, the array's range; any other value throws before any flag changes.
	 */
	public void setFocus(int focus) {
		mIcon[focus] = true;
		
		for (int i = 0; i < mIcon.length; i++) {
			if (focus != i) {
				mIcon[i] = false;
			}
		}
		
		invalidate();
	}
}
