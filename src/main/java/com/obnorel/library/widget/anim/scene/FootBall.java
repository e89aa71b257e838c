/*
 * Keeps one sprite's position, spin and scale and advances it one step on each draw call. The
 * start height is random within the top third, x is random across the width, the speed is 2 to 7
 * pixels per frame and the scale is 0.2 to 0.7. Once a step would pass the bottom, it stops
 * drawing and isDraw stays false.
 */
package com.obnorel.library.widget.anim.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class FootBall {
	private static final String TAG = FootBall.class
			.getSimpleName();
	private float mRotate;
	private int ROTATE = 1;
	private float mScale = 1f/5f;
	private float mSpeed = 5;
	private float mX = 10;
	private float mY = 10;
	private Matrix mMatrix = new Matrix();
	private int mHeight = 0;
	private int mWidth = 0;
	private boolean mIsDraw = true;
	private Rect mRect;

	public FootBall(Rect rect) {
		mRect = rect;
		mHeight = rect.bottom - rect.top;
		mWidth = rect.right - rect.left;
		mY = (float) (Math.random() * mHeight/3);
		init();
	}

	private void init() {
		mX = (float) Math.random() * mWidth;
		mSpeed = (float) (Math.random() * 5 + 2);
		if (mSpeed < 3) {
			// Slow balls spin backwards: speed 2.5 gives -2 degrees per frame, speed 5.8 gives 5.
			ROTATE = (int) -mSpeed;
		}else {
			ROTATE = (int) mSpeed;
		}
		mScale = (float) (Math.random() * 7/10);
		// Values below 0.2 are raised by 0.2, so the scale ends in [0.2, 0.7).
		if (mScale < 0.2) { 
			mScale += 0.2;
		}
	}

	public void draw(Canvas canvas, Bitmap mBitmap, Paint paint) {
		mRotate = (mRotate + ROTATE) % 360;
		final int bw = mBitmap.getWidth();
		final int bh = mBitmap.getHeight();
		mMatrix.setRotate(mRotate, bw / 2, bh / 2);

		mMatrix.postScale(mScale, mScale);
		mMatrix.postTranslate(mX, mY);

		// A zero-height rect fails this on the first frame. The modulo only wraps when a step
		// lands exactly on the bottom: height 900, y 896 and speed 4 give 0.
		if (mY + mSpeed > mHeight) {
			mIsDraw = false;
		}else {
			mY = (mY + mSpeed) % mHeight;
			canvas.drawBitmap(mBitmap, mMatrix, paint);			
		}
	}

	public boolean isDraw() {
		return mIsDraw;
	}
}
