/*
 * A ListView that lets the content be dragged past its ends by a limited distance and, once
 * scrolling stops while displaced, slides the scroll offset back to zero in small steps.
 * overScrollBy records whether a rebound is needed. The internal scroll listener checks that flag
 * when the list goes idle and starts a SmoothMove task. The task computes the steps on a
 * background thread and applies each one through scrollBy in onProgressUpdate. Any listener a
 * caller installs is wrapped, so the rebound check keeps running and the caller still gets every
 * scroll event.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * 可回弹的ListView
 */
public class BounceListView extends ListView {

	/**
	 * Density-scaled overscroll limit in pixels, set once in initBounceListView.
	 */
	private int mMaxYOverscrollDistance;

	/**
	 * 判断是否需要滚动到特定位置的值
	 */
	private boolean mNeedReBound = false;

	/**
	 * Limit in density-independent units; at density 2.0 it becomes 160 pixels.
	 */
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 80;

	/**
	 * Holds the running rebound task so that a new rebound can cancel it first.
	 */
	private AsyncTask<Integer, Integer, Void> mMoveTask = null;

	public BounceListView(Context context) {
		super(context);
		initBounceListView(context);
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBounceListView(context);
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBounceListView(context);
	}

	/**
	 * 初始化参数
	 * 
	 * @param context
	 */
	private void initBounceListView(Context context) {
		// 设置overscroll模式
		setOverScrollMode(OVER_SCROLL_ALWAYS);

		// 按屏幕密度计算最大的越界滚动距离
		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		final float density = metrics.density;

		mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);

		// 设置滚动监听事件，用于判断是超过滚动范围；
		setOnScrollListener(new MyOnScrollListener());

	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// 判断是否需要回弹， 如果deltaY == 0， 表示拖到了底部，scrollY为需要回弹的值
		mNeedReBound = (deltaY == 0 && scrollY != 0);

		// The caller's maxOverScrollY is replaced by the density-scaled limit, so both drags and
		// flings stop at that distance.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX,
				mMaxYOverscrollDistance, isTouchEvent);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Passing the internal listener through unwrapped avoids nesting one wrapper inside
		// another when the constructor installs it.
		if (l instanceof MyOnScrollListener) {
			super.setOnScrollListener(l);
		} else {
			super.setOnScrollListener(new MyOnScrollListener(l));
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * 监听滚动事件
	 */
	private class MyOnScrollListener implements OnScrollListener {
		private OnScrollListener mOutScrollListener = null;

		public MyOnScrollListener() {
		}

		public MyOnScrollListener(OnScrollListener l) {
			mOutScrollListener = l;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State 为SCROLL_STATE_IDLE，且mNeedReBound == true，表示需要执行回弹
			if (mNeedReBound && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (mMoveTask != null) {
					// 防止任务被多次执行
					mMoveTask.cancel(true);
				}
				// Captures getScrollY at this moment and negates it, so the steps add up to
				// exactly the offset needed to reach zero.
				mMoveTask = new SmoothMove(view);

				// 回弹到View的0点
				mMoveTask.execute(-getScrollY());
			}

			if (mOutScrollListener != null) {
				mOutScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mOutScrollListener != null) {
				mOutScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	}

	/**
	 * 执行回弹的异步任务
	 */
	private static class SmoothMove extends AsyncTask<Integer, Integer, Void> {
		// 每次移动的像素点
		private static final int MOVE_SPEED = 5;

		// 两个执行任务的时间间隔 ms
		private static final long SLEEP_TIME = 5l;

		/**
		 * Weak reference so that a pending task does not keep a list that has been discarded.
		 */
		private WeakReference<AbsListView> mViewWeakReference = null;

		public SmoothMove(AbsListView view) {
			mViewWeakReference = new WeakReference<AbsListView>(view);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			int distance = params[0];
			// For a distance of -37 this gives 7 steps.
			int times = Math.abs(distance) / MOVE_SPEED;
			times = Math.max(1, times);

			// 最后一次移动补足整除留下的偏差
			final int dis = distance / times;
			int total = 0;

			// In the -37 example the loop publishes six steps of -5, so total reaches -30, with 5
			// ms between steps.
			for (int i = 0; i < times - 1; i++) {
				// 更新移动值
				publishProgress(dis);

				total += dis;

				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
				}
			}

			// The last step carries the remainder, -37 - (-30) = -7, so the sum is exact. A
			// distance under 5 becomes one single step.
			publishProgress(distance - total);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);

			AbsListView listview = mViewWeakReference.get();
			// Runs on the UI thread; after a cancel, any steps still queued are ignored.
			if (listview != null && !isCancelled()) {
				// 执行移动
				listview.scrollBy(0, values[0]);
			}
		}

	}
}
