/*
 * Wraps one VideoView in a frame that draws a border coloured by selection state, and keeps the
 * cell's grid rectangle in mFrame. DisplayFrameLayout sets that rectangle with setLayout and drags
 * it with move. setFullScreen overrides the layout without touching mFrame, so exitFullScreen and
 * the end of animMoveLayout can return to it. onLayout always insets the video view inside the
 * frame.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class DisplayView extends FrameLayout {

	/**
	 * The cell rectangle in parent coordinates; it is public because the parent hit-tests touches
	 * against it.
	 */
	public Rect mFrame = new Rect();
	private int mCudeWidth = 320;
	private int mCudeHeight = 320;
	private boolean mIsSelected = false;
	private boolean mIsDrawBorder = true;
	private static final int SELECTED_COLOR = 0xFF07FFF0;
	private static final int UNSELECTED_COLOR = 0xFF343E43;
	private static final float BORDER_WIDTH = 2f;
	private int mIndex = 0;
	private static String TAG = "DisplayView";
	public VideoView mGLView;
	private int mLeft;
	private int mTop;

	public DisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void screenShots()
	{
		mGLView.screenShots();
	}
	
	public DisplayView(Context context, int index) {
		super(context);
		
		mGLView = new VideoView(context, index);
		// Any background, even a transparent one, lets this ViewGroup run onDraw so the border
		// gets painted.
		setBackgroundColor(Color.TRANSPARENT);
		addView(mGLView);
		mGLView.mIndex = index;
	}

	@Override
	public void setSelected(boolean selected) {
		mIsSelected = selected;
		invalidate();
	}

	public void setDrawBorder(boolean isDraw) {
		mIsDrawBorder = isDraw;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsDrawBorder) {
			Paint paint = new Paint();
			if (mIsSelected) {
				paint.setColor(SELECTED_COLOR);
			} else {
				paint.setColor(UNSELECTED_COLOR);
			}

			paint.setStrokeWidth(BORDER_WIDTH);

			// The lines sit 1 pixel inside the edges so the 2-pixel stroke stays within the view's
			// bounds.
			final float left = 1;
			final float top = 1;
			final float right = getWidth() - 1;
			final float bottom = getHeight() - 1;

			final float pts1[] = { left, top, right, top };
			final float pts2[] = { right, top, right, bottom };
			final float pts3[] = { right, bottom, left, bottom };
			final float pts4[] = { left, bottom, left, top };

			canvas.drawLines(pts1, paint);
			canvas.drawLines(pts2, paint);
			canvas.drawLines(pts3, paint);
			canvas.drawLines(pts4, paint);
		}

	}

	public void setLayout(int l, int t, int r, int b) {
		mFrame.set(l, t, r, b);
		layout(l, t, r, b);
	}

	public void setFullScreen(int l, int t, int r, int b) {
		layout(l, t, r, b);
	}

	public void exitFullScreen() {
		layout(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
	}

	public void refresh() {
		mGLView.requestRender();
	}

	public void animMoveLayout() {
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setDuration(400);// 设置动画持续时间
		mAnimationSet.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
		// Ratio that scales the view to mCudeWidth; a 640-wide view gives 0.5.
		float scale = (mCudeWidth * 1.0f / getWidth()) * 1.0f;
		int moveX = (mLeft - getLeft());
		int moveY = (mTop - getTop());
		Animation anima = null;
		// With no scaling needed, only the translation is started.
		if (scale != 1.0f) {
			ScaleAnimation scaleanimation = new ScaleAnimation(1, scale, 1,
					scale, -1, 0,
					Animation.ABSOLUTE, 0);
			scaleanimation.setDuration(200);
			mAnimationSet.addAnimation(scaleanimation);

			TranslateAnimation translate = new TranslateAnimation(0, moveX, 0,
					moveY);
			translate.setDuration(200);
			translate.setFillAfter(true);
			mAnimationSet.addAnimation(translate);
			anima = mAnimationSet;
		} else {
			TranslateAnimation translate = new TranslateAnimation(0, moveX, 0,
					moveY);
			translate.setDuration(200);
			translate.setFillAfter(true);
			mAnimationSet.addAnimation(translate);
			anima = translate;
		}

		startAnimation(anima);
		anima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {

				clearAnimation();
				Log.v(TAG, "onAnimationEnd l:" + mLeft + " t:" + mTop + " w:"
						+ mCudeWidth + " h:" + mCudeHeight);
				// Once the animation ends, the view is laid out at its stored grid rectangle
				// again.
				layout(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}
		});

	}

	/**
	 * Shifts the stored rectangle as well as the layout, so switchView later snaps from the
	 * dragged position.
	 */
	public void move(int x, int y) {
		mFrame.offset(x, y);
		layout(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The incoming bounds are replaced: the video view fills this view minus 2 pixels left and
		// right and 5 top and bottom, in local coordinates.
		l = 2;
		t = 5;
		r = getWidth() - 2;
		b = getHeight() - 5;

		mGLView.layout(l, t, r, b);
		mGLView.requestRender();
	}

}
