/*
 * Draws a tap ripple over an ImageView. Each ACTION_DOWN records the touch point and, if no ripple
 * is running, posts an AnimatedRunnable that grows mRadius by VETOR each frame until the next step
 * would reach SCOPE. draw paints a white overlay and a white circle whose alpha drops as the
 * radius grows, and stops once mIsAnimEnd is set. RemoveAnimator is a separate animation that
 * shrinks a given view's height to zero and then notifies a listener.
 */
package com.obnorel.library.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 点击时的水波纹效果：从触摸点扩散出一个圆，同时覆盖一层逐渐变淡的色层，然后消失
 */
@SuppressLint("ClickableViewAccessibility")
public class WaterView extends ImageView {

	Paint mGrayPaint = new Paint();
	Paint mWhitePaint = new Paint();
	float mRadius = 1;
	float mWhiteX = 1;
	float mWhiteY = 1;
	float VETOR = 3;
	float SCOPE = 120;

	public WaterView(Context context) {
		super(context);
		mGrayPaint.setColor(Color.WHITE);
		mWhitePaint.setColor(Color.WHITE);
		// The step is 120/30 = 4 pixels, so the radius runs 1, 5, ... 117, and the ripple ends on
		// the next step, which would reach 121.
		VETOR = SCOPE / 30f;
	}

	public WaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGrayPaint.setColor(Color.WHITE);
		mWhitePaint.setColor(Color.WHITE);
		VETOR = SCOPE / 30f;
	}

	public WaterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGrayPaint.setColor(Color.WHITE);
		mWhitePaint.setColor(Color.WHITE);
		VETOR = SCOPE / 30f;
	}

	public void statAnim() {
		// Starts a ripple at the last centre, as a touch does; a running one is left alone.
		if (mIsAnimEnd) {
			mRadius = 1;
			mIsAnimEnd = false;
			post(new AnimatedRunnable(this));
		}
	}

	@TargetApi(16)
	public static class SDK16 {

		public static void postOnAnimation(View view, Runnable r) {
			view.postOnAnimation(r);
		}
	}

	/**
	 * Schedules the next frame: from API 16 with the display's animation timing, below that after
	 * 16 ms.
	 */
	public void postOnAnimation(View view, Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(view, runnable);
		} else {
			view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
		}
	}

	private class AnimatedRunnable implements Runnable {

		private View mView;

		public AnimatedRunnable(View view) {
			mView = view;
		}

		@Override
		public void run() {
			// Each run grows the radius and reposts itself. The step that would reach SCOPE
			// instead marks the ripple ended, and invalidate runs in both cases, so the final
			// frame clears the overlay.
			float v = mRadius + VETOR;
			if (v < SCOPE) {
				mRadius = v;
				postOnAnimation(mView, this);
			} else {
				mIsAnimEnd = true;
			}
			invalidate();
		}
	}

	private void touchDown(float x, float y) {
		mWhiteX = x;
		mWhiteY = y;
		// A touch during a running ripple only moves its centre; the radius keeps growing from its
		// current value.
		if (mIsAnimEnd) {
			mRadius = 1;
			mIsAnimEnd = false;
			post(new AnimatedRunnable(this));
		}
	}

	private static final int FPS = 30;
	private static final int SIXTY_FPS_INTERVAL = 16;
	private static final String TAG = WaterView.class.getSimpleName();
	boolean mIsAnimEnd = true;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!mIsAnimEnd) {
			/* canvas 状态 */
			canvas.save();

			// Alpha starts near 152 and falls to 0. At radius 1 it is 255 - (2.125 + 100),
			// truncated to 152; from a radius of about 73 it goes negative and is clamped, so the
			// rest of the growth is invisible.
			int i = (int) (255 - (mRadius / SCOPE * 255 + 100));
			if (i < 0) {
				i = 0;
			}

			mGrayPaint.setAlpha(i);
			canvas.drawRect(canvas.getClipBounds(), mGrayPaint);

			mWhitePaint.setAlpha(i);
			canvas.drawCircle(mWhiteX, mWhiteY, mRadius, mWhitePaint);

			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev.getX(), ev.getY());
			break;
		default:
			break;
		}
		// The touch is still dispatched normally; the ripple only watches ACTION_DOWN.
		return super.dispatchTouchEvent(ev);
	}

	public class RemoveAnimator extends Animation {
		int height = 0;
		int width = 0;
		float H = 0;
		private View mView;
		OnAnimatorEndListener mListener;

		public RemoveAnimator() {
		}

		/**
		 * The height is captured here, so shrinking starts from the size at construction. The
		 * listener is kept only when a view is given, and the no-argument constructor leaves mView
		 * null.
		 */
		public RemoveAnimator(View view, OnAnimatorEndListener onRemove) {
			mView = view;
			if (mView != null) {
				height = mView.getHeight();
				mListener = onRemove;
			}
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			Log.v(TAG, "RemoveHeightAnimator interpolatedTime:" + interpolatedTime);
			// Linear shrink, e.g. a height of 200 at interpolatedTime 0.25 becomes 150.
			H = height - (height * interpolatedTime);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.height = (int) H;
			mView.setLayoutParams(params);
			// Fires once when time reaches exactly 1.0, then clears the listener so later end
			// frames don't call it again.
			if (interpolatedTime == 1.0) {
				if (mListener != null) {
					mListener.onAnimatorEnd();
					mListener = null;
				}
			}
		}
	}
}
