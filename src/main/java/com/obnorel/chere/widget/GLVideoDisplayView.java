/*
 * Shows a set of video cells that native code renders through OpenGL ES 2, either as pages of a
 * 2x2 grid or as one cell per page in full view, and moves between pages by horizontal scrolling.
 * Cell bounds are worked out here and handed to the renderer. Every scrollTo pushes the scroll
 * position to NativeVideo as a translation and requests a frame, and the surface redraws only on
 * such requests. init2 must create the cells, scroller and touch point before sizing or touch
 * handling can lay out or hit-test them. Taps select a cell, a quick double tap on the selected
 * cell toggles full view, and flings or releases snap to a page.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;

public class GLVideoDisplayView extends GLSurfaceView implements NativeVideo.RenderListener {

	private VideoDisplayRenderer renderer;

	private int itemPaddingX = 0;
	private int itemPaddingY = 0;

	/**
	 * Cell the user selected; full view opens on it, and grid view opens on its page,
	 * selectedIndex / 4.
	 */
	private int selectedIndex = 0;
	private Point touchPoint;
	/**
	 * Cell count set by init2; zero disables layout, mode changes and touch handling.
	 */
	private int count = 0;
	private boolean fullView = false;

	private boolean doubleClickEnable = true;
	private int clickCount;
	private long firstClickTime;
	private long secondClickTime;

	private Scroller scroller;

	private VelocityTracker velocityTracker;
	private float lastTouchX;
	/**
	 * Page shown; in full view it runs from offsetPosition upward, so it can be negative.
	 */
	private int currentScreen = 0;
	/**
	 * When not -1, computeScroll jumps to this page once the scroller has finished.
	 */
	private int pendingScreen = -1;
	private int totalWidth = 0;
	private DeviceCell[] cells;
	private int cellWidth;
	private int cellHeight;
	/**
	 * 0 in grid view; -index in full view, so page 0 is the cell that opened full view and pages
	 * run from offsetPosition to offsetPosition + pageCount - 1.
	 */
	private int offsetPosition = 0;
	private int pageCount = 0;
	private int maxFlingVelocity;
	/**
	 * Set between surfaceCreated and surfaceDestroyed; render requests from native code are
	 * dropped outside that span.
	 */
	private boolean surfaceReady;
	private VideoDotsView dotsView;
	private ViewModeListener viewModeListener;
	private Paint textPaint;

	public GLVideoDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setEGLContextClientVersion(2);

		textPaint = new Paint();
		textPaint.setTextSize(30f);
		textPaint.setAntiAlias(true);

		renderer = new VideoDisplayRenderer(getContext(), this);
		setRenderer(renderer);
		// Frames are drawn only when requestRender is called.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Registers for native render callbacks and reports the initial selection, 0.
		NativeVideo.setOnRender(this);
		NativeVideo.setCurSelected(selectedIndex);
	}

	/**
	 * In full view a page is one cell, so the target page also becomes the selected cell and
	 * native code is told before scrolling. The page is then clamped and a 400 ms scroll starts
	 * from the current position, which computeScroll advances frame by frame; width 1000, scrollX
	 * 1000 and which 2 give delta 1000.
	 */
	private void snapToScreen(int which) {
		if (fullView) {
			selectedIndex = which - offsetPosition;
			invalidate();
			NativeVideo.setSelectedView(1, selectedIndex);
			requestRender();
		}
		which = Math.max(offsetPosition,
				Math.min(which, pageCount + offsetPosition));
		if (getScrollX() != (which * getWidth())) {

			int delta = (which * getWidth()) - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0, 400);
			currentScreen = which;
			Log.v("GLVideoDisplayView", "snapToScreen mOffsetPosition:"
					+ offsetPosition + " mPageCount:" + pageCount
					+ " mCurrentScreen:" + currentScreen + " delta:" + delta
					+ " getScrollX:" + getScrollX() + " mTotalWidth:"
					+ totalWidth);
			if (dotsView != null) {
				if (fullView)
					dotsView.moveToRow(currentScreen - offsetPosition);
				else
					dotsView.moveToGrid(currentScreen - offsetPosition);
			}
			invalidate();
		}
	}

	/**
	 * Jumps at once: the zero-length startScroll replaces any running animation with one ending at
	 * the same target, and scrollTo applies the position right away. The logged delta here is the
	 * target x, not a difference.
	 */
	private void snapToScreenNoAnim(int which) {
		which = Math.max(offsetPosition,
				Math.min(which, pageCount + offsetPosition));
		if (getScrollX() != (which * getWidth())) {

			int delta = which * getWidth();
			scroller.startScroll(getScrollX(), 0, delta - getScrollX(), 0, 0);
			scrollTo(delta, 0);
			currentScreen = which;
			Log.v("GLVideoDisplayView", "snapToScreenNoAnmi mOffsetPosition:"
					+ offsetPosition + " mPageCount:" + pageCount
					+ " mCurrentScreen:" + currentScreen + " delta:" + delta
					+ " getScrollX:" + getScrollX() + " mTotalWidth:"
					+ totalWidth);
			if (dotsView != null) {
				if (fullView)
					dotsView.moveToRow(currentScreen - offsetPosition);
				else
					dotsView.moveToGrid(currentScreen - offsetPosition);
			}
			invalidate();
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		int destScreen;
		// Rounds to the nearest page; with width 1000, scrollX 1600 gives (1600 + 500) / 1000 = 2.
		// Negative scroll rounds the same way mirrored. A page outside the shown ones is only
		// logged.
		if (getScrollX() > 0) {
			destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		} else {
			destScreen = -(-getScrollX() + screenWidth / 2) / screenWidth;
		}
		Log.v("GLVideoDisplayView", "snapToDestination destScreen:" + destScreen);
		if (destScreen >= offsetPosition && destScreen < pageCount + offsetPosition) {
			snapToScreen(destScreen);
		} else {
			Log.w("GLVideoDisplayView", "destScreen :" + destScreen
					+ " mPageCount:" + pageCount);
		}
	}

	/**
	 * Clamps to 0..pageCount-1 without offsetPosition, stops any animation and jumps there; the
	 * dots always move in row mode.
	 */
	private void setCurrentScreen(int curPage) {
		if (!scroller.isFinished())
			scroller.forceFinished(true);

		currentScreen = Math.max(0, Math.min(curPage, pageCount - 1));
		scrollTo(currentScreen * getWidth(), 0);
		Log.v("GLVideoDisplayView", "mCurrentScreen:" + currentScreen);
		invalidate();
		if (dotsView != null)
			dotsView.moveToRow(currentScreen - offsetPosition);
	}

	/**
	 * Converts the view point to content x by adding currentScreen page widths, then returns the
	 * first cell whose bounds contain it; grid view also requires the cell's state to be the
	 * current page. Returns -1 when no cell matches.
	 */
	public int getIndexAt(Point point) {
		int index = -1;
		if (fullView) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i].getBounds().contains(point.x + currentScreen * cellWidth, point.y)) {
					return cells[i].getIndex();
				}
			}
		} else {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i].getState() == currentScreen
						&& cells[i].getBounds().contains(point.x + currentScreen * cellWidth, point.y)) {
					return cells[i].getIndex();
				}
			}
		}
		return index;
	}

	/**
	 * Full view opens on the selected cell; leaving it rebuilds the grid on that cell's page.
	 */
	public void toggleFullView() {
		if (count == 0)
			return;
		fullView = !fullView;
		if (fullView)
			setFullView(selectedIndex);
		else
			showGridView();

	}

	/**
	 * Rebuilds only when the count changes, so repeated calls with the same count keep the cells
	 * and their bound devices. It also creates the scroller and touch point that snapping and
	 * touch handling use, and the new cells are positioned only by a later showGridView,
	 * setFullView or relayoutCells.
	 */
	public void init2(final int c) {
		if (cells == null || cells.length != c) {
			Log.v("GLVideoDisplayView", "init count:" + c);
			cells = new DeviceCell[c];
			count = c;
			touchPoint = new Point();
			scroller = new Scroller(this.getContext());
			maxFlingVelocity = ViewConfiguration.get(this.getContext())
					.getScaledMaximumFlingVelocity();

			for (int i = 0; i < c; i++) {
				cells[i] = new DeviceCell(i, 0, 0, 0, 0, getWidth(), getHeight());
				cells[i].setEnabled(true);
			}
			if (count > 0) {
				if (dotsView != null) {
					dotsView.initDots(count);
				}
			}
			renderer.setCells(cells);
		}
	}

	/**
	 * index must be below the count given to init2.
	 */
	public void setCellSource(int index, Device device, int dimensionIndex) {
		cells[index].bindDevice(device, dimensionIndex);
	}

	@Override
	public void onPlaybackTime(long time) {

	}

	/**
	 * Fills pages of four cells each and records each cell's page in its state for hit-testing;
	 * padding is added to left and top and taken from right and bottom.
	 */
	public void showGridView() {
		if (count == 0)
			return;
		fullView = false;
		Rect[] rects = new Rect[count];
		final int width = cellWidth;
		final int singleWidth = cellWidth / 2;
		final int singleHeight = cellHeight / 2;
		totalWidth = 0;
		int index = 0;
		int curPage = 0;
		while (index < count) {

			for (int j = 0; j < 4 && index < count; j++) {

				// j % 2 picks the column and j / 2 the row, and each page adds one cell width;
				// with count 6, page 0 holds cells 0-3 and page 1 holds 4 and 5 across its top
				// row, cell 5 starting at cellWidth + cellWidth/2.
				int left = (j % 2 * singleWidth) + curPage * width;
				int top = (j / 2 * singleHeight);
				int right = left + singleWidth - itemPaddingX;
				int bottom = top + singleHeight - itemPaddingY;
				left += itemPaddingX;
				top += itemPaddingY;
				rects[index] = new Rect(left, top, right, bottom);
				cells[index].setState(curPage);
				cells[index].setBounds(rects[index]);
				index++;
			}
			curPage++;
			totalWidth += cellWidth;
		}
		// Opens on the selected cell's page, jumps there, then tells the listener, the dots and
		// native code (four views per page) and refreshes the translation.
		int curScreen = selectedIndex / 4;

		currentScreen = curScreen;
		offsetPosition = 0;
		pageCount = curPage;
		snapToScreenNoAnim(curScreen);
		Log.v("GLVideoDisplayView", "getScrollX" + getScrollX() + " currentPage:" + curScreen
				+ " mSelectedIndex:" + selectedIndex);

		if (viewModeListener != null) {
			viewModeListener.onViewModeChanged(fullView, curScreen);
		}
		if (dotsView != null)
			dotsView.animateGrid(curScreen);

		NativeVideo.setViewMode(1, currentScreen, 4);
		this.updateTranslation();
		requestRender();
	}

	@Override
	public void onRenderEvent(int event) {
		if (renderer != null && surfaceReady) {
			requestRender();
		}
	}

	/**
	 * Recomputes bounds with the same geometry as setFullView or showGridView, but without
	 * scrolling, animating or notifying anyone; full view lines cells up relative to
	 * selectedIndex.
	 */
	public void relayoutCells() {
		if (fullView) {
			Rect[] rects = new Rect[count];
			final int height = cellHeight;
			final int width = cellWidth;
			totalWidth = 0;
			for (int i = 0; i < count; i++) {
				int left = itemPaddingX + (i - selectedIndex) * width;
				int top = itemPaddingY + 0;
				int right = (i + 1 - selectedIndex) * width - itemPaddingX;
				int bottom = height - itemPaddingY;
				rects[i] = new Rect(left, top, right, bottom);
				cells[i].setBounds(rects[i]);
				totalWidth += cellWidth;
			}
		} else {
			Rect[] rects = new Rect[count];
			final int width = cellWidth;
			final int singleWidth = cellWidth / 2;
			final int singleHeight = cellHeight / 2;
			totalWidth = 0;
			int index = 0;
			int curPage = 0;
			while (index < count) {

				for (int j = 0; j < 4 && index < count; j++) {

					int left = (j % 2 * singleWidth) + curPage * width;
					int top = (j / 2 * singleHeight);
					int right = left + singleWidth - itemPaddingX;
					int bottom = top + singleHeight - itemPaddingY;
					left += itemPaddingX;
					top += itemPaddingY;
					rects[index] = new Rect(left, top, right, bottom);
					cells[index].setState(curPage);
					cells[index].setBounds(rects[index]);
					index++;
				}
				curPage++;
				totalWidth += cellWidth;
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's position through the overridden scrollTo, which also
		// updates the native translation; once idle, a pending page is applied once and cleared.
		if (scroller != null && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (pendingScreen != -1) {
			currentScreen = Math.max(0,
					Math.min(pendingScreen, pageCount - 1));
			setCurrentScreen(currentScreen - offsetPosition);
			pendingScreen = -1;
		}

	}

	/**
	 * Native code gets the absolute x of the view's left edge. In full view scroll 0 is cell
	 * -offsetPosition, so width 1000, offsetPosition -2 and scrollX 500 give 2500; in grid view it
	 * is the scroll position itself.
	 */
	public void updateTranslation() {
		if (fullView)
			NativeVideo.setTransLationX(1, this.getWidth()
					* (-offsetPosition) + this.getScrollX());
		else
			NativeVideo.setTransLationX(1, this.getScrollX());
	}

	public boolean isFullView() {
		return fullView;
	}

	public int getCount() {
		return count;
	}

	public int getCurrentIndex() {
		return selectedIndex;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void layout(int left, int top, int right, int bottom) {
		super.layout(left, top, right, bottom);
		Log.v("GLVideoDisplayView", "l:"+left+" t:"+top+" r:"+right+" b:"+bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		if (count == 0) {
			handled = super.onTouchEvent(event);

		} else {
			// One tracker spans a gesture and is recycled on release.
			if (velocityTracker == null)
				velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			final int action = event.getAction();
			final float x = event.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchPoint.set((int) event.getX(), (int) event.getY());
				lastTouchX = x;
				int index = this.getIndexAt(touchPoint);
				if (index != -1) {
					if (doubleClickEnable) {
						// The count restarts once 300 ms have passed since the first tap. A second
						// tap within 300 ms on the already selected cell toggles full view and
						// returns false, so the rest of that gesture is not delivered here.
						if (firstClickTime != 0
								&& (System.currentTimeMillis() - firstClickTime) > 300) {
							clickCount = 0;
						}
						clickCount++;
						if (clickCount == 1) {
							firstClickTime = System.currentTimeMillis();
						} else if (clickCount == 2) {
							secondClickTime = System.currentTimeMillis();
							if (secondClickTime - firstClickTime < 300
									&& selectedIndex == index) {
								toggleFullView();
								return handled;
							}
						}
					}

					selectedIndex = index;
					invalidate();
					NativeVideo.setSelectedView(1, selectedIndex);
					requestRender();
				} else {
					// Touches outside every cell are not handled.
					return handled;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive deltaX means the finger moved left, which scrolls toward later pages.
				final int deltaX = (int) (lastTouchX - x);
				lastTouchX = x;
				if (deltaX < 0) {
					// Scrolls back only while past the first page's left edge.
					if (getScrollX() > offsetPosition * getWidth())
						this.scrollBy(deltaX, 0);
				} else if (deltaX > 0) {
					// Pixels left before the last page's left edge reaches the view: 3 grid pages,
					// width 1000 and scrollX 1500 give 3000 - 1500 - 1000 = 500.
					final int availableToScroll = (pageCount + offsetPosition)
							* getWidth() - getScrollX() - getWidth();
					Log.v("GLVideoDisplayView", "availableToScroll:"
							+ availableToScroll + " delteX:" + deltaX);
					if (availableToScroll > 0) {

						this.scrollBy(deltaX, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:

				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();

				// Releases faster than 600 px/s turn one page, with rightward finger motion going
				// back; slower releases snap to the nearest page.
				if (velocityX > 600 && currentScreen > offsetPosition) {
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -600
						&& currentScreen < (pageCount + offsetPosition - 1)) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToDestination();
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
			}
			handled = true;
		}
		return handled;
	}

	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// The translation is taken from the scroll position super.scrollTo applied.
		updateTranslation();

		requestRender();
	}

	public void setDotsView(VideoDotsView dotsView) {
		this.dotsView = dotsView;
		// init2 and setDotsView each check for the other, so the dots get initialised in either
		// order.
		if (count > 0) {
			dotsView.initDots(count);
		}
	}

	public void setDoubleClickEnable(boolean doubleClickEnable) {
		this.doubleClickEnable = doubleClickEnable;
	}

	/**
	 * Resets scroll to 0 and lays cells one page apart with cell index at x 0, so cell i's target
	 * starts at (i - index) * width; offsetPosition = -index keeps the page numbers matching. A
	 * 200 ms RectAnimation moves the cells toward these targets, and native code is told to show
	 * one view starting at index.
	 */
	public void setFullView(int index) {
		if (count == 0)
			return;
		this.scrollTo(0, 0);
		currentScreen = 0;
		fullView = true;
		pageCount = count;
		Rect[] rects = new Rect[count];
		final int bottom = cellHeight;
		final int width = cellWidth;
		totalWidth = 0;
		for (int i = 0; i < count; i++) {
			int left = itemPaddingX + (i - index) * width;
			int top = itemPaddingY + 0;
			int right = (i + 1 - index) * width - itemPaddingX;
			rects[i] = new Rect(left, top, right, bottom - itemPaddingY);
			totalWidth += cellWidth;
		}
		offsetPosition = -index;
		RectAnimation ra = new RectAnimation(this, cells, rects);
		ra.setInterpolator(new AccelerateInterpolator());
		ra.setDuration(200);
		this.startAnimation(ra);

		if (viewModeListener != null) {
			viewModeListener.onViewModeChanged(fullView, selectedIndex);
		}
		if (dotsView != null)
			dotsView.animateRow(selectedIndex);
		NativeVideo.setViewMode(1, index, 1);

		this.updateTranslation();
		requestRender();

	}

	public void setVideoViewModeListener(ViewModeListener viewModeListener) {
		this.viewModeListener = viewModeListener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("GLVideoDisplayView", "surfaceChanged");
		super.surfaceChanged(holder, format, width, height);

		// Cells take the full view size, as onSizeChanged set it already.
		this.cellWidth = getWidth();
		this.cellHeight = getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cells are laid out again at the new size, before any surface exists.
		this.cellWidth = w;
		this.cellHeight = h;
		if (fullView)
			setFullView(selectedIndex);
		else
			showGridView();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("GLVideoDisplayView", "surfaceCreated");
		super.surfaceCreated(holder);
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("GLVideoDisplayView", "surfaceDestroyed");
		surfaceReady = false;
		super.surfaceDestroyed(holder);
	}

	public static interface ViewModeListener {
		public void onViewModeChanged(boolean fullView, int currentIndex);
	}

}
