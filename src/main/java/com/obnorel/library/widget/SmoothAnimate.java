/*
 * Moves one cell, or an array of cells, from its current rectangle to a target rectangle while an
 * Android view animation runs. Each constructor copies the start rectangles and stores the
 * distance for each edge. applyTransformation then adds the interpolated share of each distance to
 * the start and writes the result through setRect, which also moves each footer strip. After each
 * step it asks the host view to redraw, with requestRender for a GLSurfaceView and invalidate for
 * any other view.
 */
package com.obnorel.library.widget;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SmoothAnimate extends Animation {
	private static final String TAG = SmoothAnimate.class.getSimpleName();
	
	private View mView;
	private BaseCude mCude;
	private BaseCude[] mCudes;
	private Rect mDistanceRect;
	private Rect mOriginalRect;
	private Rect[] mDistanceRects;
	private Rect[] mOriginalRects;

	public SmoothAnimate(View view, BaseCude cude, Rect rect) {
		this.mCude = cude;
		mView = view;
		
		// A copy, because setRect with four ints changes the cell's own Rect in place while the
		// animation runs.
		mOriginalRect = new Rect(mCude.getRect());
		// Each field holds an edge's distance, target minus start, not a rectangle: a cell with
		// left 0 moving to left 100 stores left 100.
		mDistanceRect = new Rect(rect.left - mOriginalRect.left, 
				rect.top - mOriginalRect.top, 
				rect.right - mOriginalRect.right, 
				rect.bottom - mOriginalRect.bottom);
		
		Log.v(TAG, "mCude left" + mOriginalRect.left + " top:" + mOriginalRect.top + " right:" + mOriginalRect.right + " bottom:" + mOriginalRect.bottom);
		Log.v(TAG, "mDistanceRect left" + mDistanceRect.left + " top:" + mDistanceRect.top + " right:" + mDistanceRect.right + " bottom:" + mDistanceRect.bottom);
	}
	
	/**
	 * rects must be at least as long as cude; cell i moves to rects[i].
	 */
	public SmoothAnimate(View view, BaseCude[] cude, Rect[] rects) {
		this.mCudes = cude;
		mView = view;

		mOriginalRects = new Rect[mCudes.length];
		mDistanceRects = new Rect[mCudes.length];
		
		for (int i = 0; i < mCudes.length; i++) {
			mOriginalRects[i] = new Rect(mCudes[i].getRect());
			mDistanceRects[i] = new Rect(rects[i].left - mOriginalRects[i].left, 
					rects[i].top - mOriginalRects[i].top, 
					rects[i].right - mOriginalRects[i].right, 
					rects[i].bottom - mOriginalRects[i].bottom);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		
		// Only the array constructor sets mCudes, so a non-null mCudes picks this branch.
		if (mCudes != null) {
			for (int i = 0; i < mCudes.length; i++) {
				// The int cast truncates toward zero: a distance of 100 at time 0.5 moves left
				// from 0 to 50, 0.999 gives 99, and time 1.0 gives the full 100.
				int dL = (int) (mDistanceRects[i].left * interpolatedTime);
				int dT = (int) (mDistanceRects[i].top * interpolatedTime);
				int dR = (int) (mDistanceRects[i].right * interpolatedTime);
				int dB = (int) (mDistanceRects[i].bottom * interpolatedTime);
				
				mCudes[i].setRect(mOriginalRects[i].left + dL, 
						mOriginalRects[i].top + dT, 
						mOriginalRects[i].right + dR, 
						mOriginalRects[i].bottom + dB);
			}
		} else {
			int dL = (int) (mDistanceRect.left * interpolatedTime);
			int dT = (int) (mDistanceRect.top * interpolatedTime);
			int dR = (int) (mDistanceRect.right * interpolatedTime);
			int dB = (int) (mDistanceRect.bottom * interpolatedTime);

			mCude.setRect(mOriginalRect.left + dL, 
						mOriginalRect.top + dT, 
						mOriginalRect.right + dR, 
						mOriginalRect.bottom + dB);
			
			Log.v(TAG, "applyTransformation left" + mCude.getRect().left
					+ " top:" + mCude.getRect().top + " right:" + mCude.getRect().right + " bottom:" + mCude.getRect().bottom);
		}
		
		if (mView instanceof GLSurfaceView) {
			((GLSurfaceView)mView).requestRender();
		} else {
			mView.invalidate();
		}
	}
}
