/*
 * Blocks a thread in lock() until the counter is zero or below and setCompleted has been called,
 * with an optional time limit. post adds to the counter, so negative values count down, and post
 * or setCompleted wakes one waiter once both conditions hold; every read and write of the counter
 * and flag happens while holding mMutex. lock waits once and returns after a wake-up, timeout or
 * interrupt; a caller whose conditions already hold waits anyway.
 */
package com.obnorel.library.ui.common;

import android.util.Log;

public class SignalLocker {
	private static final String TAG = SignalLocker.class.getSimpleName();

	private Object mMutex;
	/**
	 * Starts at nCount: with 3, three post(-1) calls and setCompleted release the waiter.
	 */
	private int mCounter = 0;
	private boolean mCompleted = false;
	private long mWaitTime = 0;

	public SignalLocker(int nCount, long waitTime) {
		mCounter = nCount;
		mWaitTime = waitTime;
		mMutex = new Object();
	}

	public void lock() {
		Log.d(TAG, "IN LOCK");
		synchronized (mMutex) {
			Log.d(TAG, "IN LOCK SYNC");
			if ((mCounter > 0) || (false == mCompleted)) {
				try {
					// A waitTime of zero or less waits with no time limit.
					if (0 < mWaitTime) {
						mMutex.wait(mWaitTime);
					} else {
						mMutex.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "OUT LOCK");
			}
		}
	}

	public void post(int n) {
		Log.d(TAG, "IN POST, n=" + n);
		synchronized (mMutex) {
			Log.d(TAG, "IN POST SYNC");
			mCounter += n;
			if ((mCounter <= 0) && mCompleted) {
				mMutex.notify();
			}
			Log.d(TAG, "OUT POST");
		}
	}

	public void setCompleted() {
		Log.d(TAG, "IN COMPLETED");
		synchronized (mMutex) {
			Log.d(TAG, "IN COMPLETED SYNC");
			mCompleted = true;
			if ((mCounter <= 0) && (mCompleted == true)) {
				mMutex.notify();
			}
			Log.d(TAG, "OUT COMPLETED");
		}
	}

	public void reset() {
		// A reset locker waits for a new round, and post() sees it under the same lock.
		synchronized (mMutex) {
			mCounter = 0;
			mCompleted = false;
		}
	}
}
