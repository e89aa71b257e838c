/*
 * Draws a row of numbered cells and moves them between two layouts: full view, with one cell per
 * screen width, and a grid of four cells per page, with pages side by side. Each switch builds
 * target rectangles and hands them to SmoothAnimate, which moves the shared Cude objects while a
 * Scroller moves the view to the page that holds the selected cell. Touch input selects cells and
 * drags or flings between pages, and a quick double tap on the selected cell toggles the layout.
 * init must run before touch or layout calls do anything, and the cells only get real sizes once
 * onSizeChanged has stored the width and height.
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
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

public class VideoDisplayView extends View {
	private final static String TAG = "VideoDisplayView";
	
	/**
	 * Gap in pixels kept inside each cell's edges in both layouts.
	 */
	private int SPACEW = 1;
	private int SPACEH = 1;

	/**
	 * Double-tap state: the time of the first tap, the time of the second, and the taps counted
	 * since the first.
	 */
	private long mFirstClick;
	private long mLastClick;
	private int mCount;

	/**
	 * Index of the cell outlined in green, and the cell that full view starts on.
	 */
	private int mSelectedIndex = 0;
	
	private VideoViewModeListener mVideoViewModeListener;
	private VideoDotsView mDotsView;
	
	private int mViewCount = 0;
	private boolean mIsFullView = false;
	private boolean mIsClickEnable = true;
	
	private Cude[] mCude;
	private Point mDownPoint;

	private int mW;
	private int mH;
	
	/**
	 * Current page in scroll units; the view scrolls to mCurrentScreen times its width.
	 */
	private int mCurrentScreen = 0;
	private int mNextScreen = INVALID_SCREEN;

	private static final int INVALID_SCREEN = -1;
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	
	private int mTotalWidth = 0;
	/**
	 * Shift applied to screen numbers: 0 in the grid, and minus the starting cell in full view, so
	 * valid screens run from mOffsetPosition to mPageCount + mOffsetPosition - 1.
	 */
	private int mOffsetPosition = 0;
	private int mPageCount = 0;
	
	private Paint mPaint = new Paint();

	public VideoDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.RED);
		mPaint.setTextSize(30);
		mPaint.setAntiAlias(true);
		
		// A view has no size before layout, so these are 0 until onSizeChanged sets them.
		mW = getWidth();
		mH = getHeight();
	}

	/**
	 * Only the first call has effect; later calls return at once, even with a different count.
	 */
	public void init(int cudeCount) {
		if (null == mCude) {
			mCude = new Cude[cudeCount];
		} else {
			return;
		}
		
		mViewCount = cudeCount;
		mDownPoint = new Point();
		
		mScroller = new Scroller(getContext());
		
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        
		for (int i = 0; i < cudeCount; i++) {
			// Starting rectangles sit side by side, one view width each; while the width is 0 they
			// collapse until a layout mode resets them.
			mCude[i] = new Cude(new Rect(SPACEW + mW * i, 0, mW * (i+1) - SPACEW, mH - SPACEH), i);
		}
		
		if (mViewCount > 0 && mDotsView != null) {
			mDotsView.init(mViewCount);
		}
		// A view that already has its size lays the cells out now, in the grid a new view shows.
		if (mW > 0) {
			switch4();
		}
	}
	
	public void switchViewMode() {
		if (mViewCount == 0) return;
		
		mIsFullView = !mIsFullView;
		if (mIsFullView) {
			setFullView(mSelectedIndex);
		} else { 
			switch4();
		}
	}
	
	//全屏
	public void setFullView(int index) {
		if (mViewCount == 0) return;
		
		// Full view scrolls straight back to 0 and moves the cells instead, so the chosen cell
		// lands on screen 0.
		scrollTo(0, 0);
		mCurrentScreen = 0;
		
		mIsFullView = true;
		mPageCount = mViewCount;
		
		Rect[] rect = new Rect[mViewCount];
		int divH = mH;
		
		mTotalWidth = 0;

		for (int i = 0; i < mViewCount; i++) {
			// With 3 cells, index 1 and a 100-wide view, cell 0 goes to x -99 to -1, cell 1 to x 1
			// to 99 and cell 2 to x 101 to 199.
			rect[i] = new Rect(SPACEW + (i - index) * mW, 0 + SPACEH, 
				(i+1 - index) * mW - SPACEW, 0 + divH - SPACEH);
			mTotalWidth += mW;
		}
		
		// With index 1 the screens then run from -1 to 1, so a drag can reach cell 0 to the left.
		mOffsetPosition = -index;
		
		SmoothAnimate animate = new SmoothAnimate(this, mCude, rect);
		animate.setInterpolator(new AccelerateInterpolator());
		animate.setDuration(200);
		startAnimation(animate);
		
		// In full view the listener and the dots get the selected cell, not a page.
		if (mVideoViewModeListener != null) {
			mVideoViewModeListener.onVideoViewChange(true, mSelectedIndex);
		}
		if (mDotsView != null) {
			mDotsView.switch1(mSelectedIndex);
		}
	}
	
	//四分屏
	public void switch4() {
		if (mViewCount == 0) return;
		
		mIsFullView = false;
		
		Rect[] rect = new Rect[mViewCount];
		int page = 0;
		
		int divW = mW;
		
		int subW = mW / 2;
		int subH = mH / 2;
		
		mTotalWidth = 0;
		
		// i advances inside the inner loop, four cells per page; the column comes from i % 2 and
		// the row from j / 2, which agree because every page starts at a multiple of 4. In a 200
		// by 100 view, cell 4 starts page 1 at (201, 1).
		for (int i = 0; i < mViewCount; ) {
			for (int j = 0; j < 4 && i < mViewCount; j++) {
				int lX = subW * (i % 2) + divW * page;
				int lY = subH * (j / 2);
				int rX = subW * (i % 2 + 1) + divW * page;
				int rY = subH * (j / 2 + 1);
				
				rect[i++] = new Rect(
						lX + SPACEW, 
						lY + SPACEH, 
						rX - SPACEW, 
						rY - SPACEH);
				mCude[i-1].setPage(page);
			}
			page++;
			mTotalWidth += mW;
		}
		
		// The grid opens on the page that holds the selected cell; for example, cell 5 is on page
		// 1.
		int currentPage = mSelectedIndex / 4;
		mCurrentScreen = currentPage;
		// Both values are reset before snapToScreen, which clamps its target with mOffsetPosition
		// and mPageCount.
		mOffsetPosition = 0;
		mPageCount = page;
		
		SmoothAnimate animate = new SmoothAnimate(this, mCude, rect);
		animate.setInterpolator(new AccelerateInterpolator());
		animate.setDuration(200);
		startAnimation(animate);
		
		snapToScreen(currentPage);
		
		Log.v(TAG, "getScrollX" + getScrollX() + " currentPage:" + currentPage + " mSelectedIndex:" + mSelectedIndex);
		
		if (mVideoViewModeListener != null) {
			mVideoViewModeListener.onVideoViewChange(false, currentPage);
		}
		if (mDotsView != null) {
			mDotsView.switch4(currentPage);
		}
	}
	
	/**
	 * Drawing after super.draw puts the cells on top of what the base view paints. Each cell gets
	 * a 2-pixel outline, green when selected, then a filled footer strip and its centered label.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (mCude == null) return;
		
		for (int i = 0; i < mCude.length; i++) {			
			mPaint.setStrokeWidth(2);
			
			if (mSelectedIndex == i) {
				mPaint.setColor(Color.GREEN);
			} else {
				mPaint.setColor(0xffdedede);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			drawRect(canvas, mPaint, mCude[i].getRect());
						
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xff6969ff);
			drawRect(canvas, mPaint, mCude[i].getFooterRect());
			
			mPaint.setColor(Color.WHITE);
			drawText(canvas, mPaint, mCude[i].getFooterRect(), mCude[i].getText());
		}
	}
	
	private void drawText(Canvas canvas, Paint p, Rect r, String text) {
		Rect bound = new Rect();
		p.getTextBounds(text, 0, text.length(), bound);
		
		int wid = bound.width();
		int height = bound.height();
		
		// The integer division happens before the float conversion: a 96 by 46 strip with text 40
		// by 20 puts the baseline 28 pixels in and 33 pixels down.
		float x = (r.right - r.left - wid) / 2;
		float y = (r.bottom - r.top + height) / 2;
		
		canvas.drawText(text, r.left + x, r.top + y, p);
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
		
		mW = getWidth();
		mH = getHeight();

		// Flip first so that switchViewMode re-applies the current mode with the new size
		mIsFullView = !mIsFullView;
		switchViewMode();
	}
	
	/**
	 * When disabled, taps only select cells and never toggle the layout.
	 */
	public void setDoubleClickEnable(boolean isEnable) {
		mIsClickEnable = isEnable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handle;
		// Without cells, touches go to the base View; otherwise events are consumed, apart from
		// the early returns on a down.
		if (mViewCount == 0) {
			handle = super.onTouchEvent(event);
		} else {
			handle = true;
			
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);
			
			final float x = event.getX();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mDownPoint.set((int)event.getX(), (int)event.getY());
				mLastMotionX = x;
				
				int index = getCurrentIndexCude(mDownPoint);
				// A down outside every cell on the current page returns false, so the rest of that
				// gesture is not delivered here.
				if (index == -1) return false;
				
				if (mIsClickEnable) {
					// A tap more than 300 ms after the first starts a new count. For example, taps
					// at 1000 and 1200 ms on the already selected cell toggle the layout, while a
					// second tap on another cell only selects it.
					if (mFirstClick != 0 && (System.currentTimeMillis() - mFirstClick) > 300) {
						mCount = 0;
					}
					
					mCount++;
					if (mCount == 1) {
						mFirstClick = System.currentTimeMillis();
					} else if (mCount == 2) {
						mLastClick = System.currentTimeMillis();
						if (mLastClick - mFirstClick < 300) {
							if (mSelectedIndex == index) {
								// Returns false without changing the selection, so the rest of the
								// gesture is not delivered.
								switchViewMode();
								return false;
							}
						}
					}
				}
				
				mSelectedIndex = index;
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                
                // A negative delta means the finger moved right. The bounds use the live scroll
                // position, and the first screen is mOffsetPosition.
                if (deltaX < 0) {
                	// In full view with mOffsetPosition -1 and width 100, the left limit is scroll
                	// -100; at -80 a delta of -30 is cut to -20, so the scroll stops there.
                	if (getScrollX() > mOffsetPosition * getWidth()) {
                		scrollBy(Math.max(mOffsetPosition * getWidth() - getScrollX(), deltaX), 0);
                	}
                } else if (deltaX > 0) {
                	// How far the right edge of the last cell extends past the visible width.
                	int availableToScroll = 
                			mCude[mViewCount - 1].getRect().right - getScrollX() - getWidth();
                	
                	if (availableToScroll > 0) {                		
                		scrollBy(Math.min(availableToScroll, deltaX), 0);
                	}
                }
                
                break;
            }
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE: {
				final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second and capped at the system fling maximum; a
                // positive value means the finger moved right.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                int velocityX = (int) velocityTracker.getXVelocity();
                
                if (velocityX > SNAP_VELOCITY && mCurrentScreen > mOffsetPosition) {
                    // Fling enough to move left
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < (mPageCount + mOffsetPosition - 1)) {
                    // Fling enough to move right
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    // A slow release settles on the nearest screen.
                    snapToDestination();
                }
                
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                
                mTouchState = TOUCH_STATE_REST;
                
				break;
			}
			default:
				
				break;
			}
		}
		
		return handle;
	}
	
	@Override
	public void computeScroll() {
		// Each frame copies the scroller position into the view, then asks for another pass
		// until the scroll ends.
		if (mScroller != null && mScroller.computeScrollOffset()) {
            Log.i(TAG, "mScroller.getCurrX()=" + mScroller.getCurrX() + " mCurrentScreen:" + mCurrentScreen);
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, mPageCount - 1));
			setCurrentScreen(mCurrentScreen - mOffsetPosition);
            mNextScreen = INVALID_SCREEN;
		}
	}
	
	private void setCurrentScreen(int currentScreen) {
		if (!mScroller.isFinished()) mScroller.forceFinished(true);
		mCurrentScreen = Math.max(0, Math.min(currentScreen, mPageCount - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		Log.v(TAG, "mCurrentScreen:" + mCurrentScreen);
		invalidate();
		
		if (mDotsView != null) {
			mDotsView.onViewIndexChange(mCurrentScreen - mOffsetPosition);
		}
	}

	/**
	 * Rounds the scroll position to the nearest screen. The negative case is handled apart because
	 * int division truncates toward zero: with width 100, scroll -160 gives -(210) / 100 = -2, and
	 * scroll 140 gives 190 / 100 = 1.
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
        int destScreen;
        
        if (getScrollX() > 0) {
             destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        } else {
            destScreen = -(-getScrollX() + screenWidth / 2) / screenWidth;
        }
        
        Log.v(TAG, "snapToDestination destScreen:" + destScreen);
        snapToScreen(destScreen);
    }
	
	/**
	 * Clamps the target to the valid screens and starts a 400 ms scroll that computeScroll plays
	 * out. mCurrentScreen and the dots change at once, before the scroll ends. If the view is
	 * already there, nothing happens and the dots are not told.
	 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(mOffsetPosition, Math.min(whichScreen, mPageCount + mOffsetPosition - 1));
        if (getScrollX() != (whichScreen * getWidth())) {
            final int delta = whichScreen * getWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, 400);
            mCurrentScreen = whichScreen;
            Log.v(TAG, "mOffsetPosition:" + mOffsetPosition + " mPageCount:" + mPageCount 
            		+ " mCurrentScreen:" + mCurrentScreen + " delta:" + delta 
            		+ " getScrollX:" + getScrollX() + " mTotalWidth:" + mTotalWidth);
            
            if (mDotsView != null) {
    			if (mIsFullView) {
    				// Dots count from 0, so the offset is taken back out: screen 1 with offset -1
    				// is dot 2.
    				mDotsView.onViewIndexChange(mCurrentScreen - mOffsetPosition);
    			} else {
    				mDotsView.onViewPageChange(mCurrentScreen - mOffsetPosition);
    			}
    		}
            
            invalidate();
        }
	}
	
	/**
	 * Adds the current screen's scroll offset to the touch x, then tests the cells in layout
	 * coordinates. Full view tests every cell and the grid tests only cells on the current page;
	 * the first cell that contains the point gives the index, or -1 when none does.
	 */
	public int getCurrentIndexCude(Point downPoint) {
		int index = -1;
		
		if (mIsFullView) {
			for (int i = 0; i < mCude.length; i++) {
				if (mCude[i].getRect().contains(downPoint.x + mCurrentScreen * mW, downPoint.y)) {
					index = mCude[i].getIndex();
					return index;
				}
			}
		} else {
			for (int i = 0; i < mCude.length; i++) {
				if (mCude[i].getPage() == mCurrentScreen) {
					if (mCude[i].getRect().contains(downPoint.x + mCurrentScreen * mW, downPoint.y)) {
						index = mCude[i].getIndex();
						return index;
					}
				}
			}
		}
		
		return index;
	}
	
	private void drawRect(Canvas canvas, Paint paint, Rect rect) {
		canvas.drawRect(rect, paint);
	}
	
	/**
	 * isFullView tells the mode; index is the selected cell in full view and the page in the grid.
	 */
	public interface VideoViewModeListener {
		public void onVideoViewChange(boolean isFullView, int index);
	}
	
	public void setVideoViewModeListener(VideoViewModeListener l) {
		mVideoViewModeListener = l;
	}
	
	/**
	 * Attaching after init still sizes the dots, as init does when the dots view is already set.
	 */
	public void setDotsView(VideoDotsView v) {
		mDotsView = v;
		
		if (mViewCount > 0) {
			mDotsView.init(mViewCount);
		}
	}
}
