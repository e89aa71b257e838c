/*
 * Runs pan-tilt-zoom commands on one background thread, created and started lazily by getInstance.
 * sendSignal stores a command type, a window index and a render listener under a lock, then wakes
 * the thread. The loop sends that command to NativeVideo and may start a short render animation.
 * It then waits 10 ms, sends type 0, and sleeps on the lock until the next signal. mType, mIndex
 * and mOnRender are shared between the caller and this thread.
 */
package com.obnorel.chere.service;

import android.util.Log;

public class PtzController extends Thread {
	
	private final static String TAG = "PtzController";

	private static PtzController mPtzController;

	private int mType = 0;
	private int mIndex = 0;
	private Object mMutex = new Object();
	private boolean mSignalled = false;

	private NativeVideo.RenderListener mOnRender;

	/**
	 * The first call creates and starts the thread. The method is not synchronized, so that first
	 * call should come from a single thread.
	 */
	public static PtzController getInstance() {
		if (mPtzController == null) {
			mPtzController = new PtzController();
			mPtzController.start();
		}
		return mPtzController;
	}

	@Override
	public void run() {
		while (true) {

			// Types 1 to 14 all send the same call with the current type. Any other value,
			// including the -1 set while idle, sends nothing.
			switch (mType) {
			case 1:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 2:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 3:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 4:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 5:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 6:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 7:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 8:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 9:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 10:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 11:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 12:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 13:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			case 14:
				NativeVideo.ptzControl(mIndex, mType, 0, 6);
				break;
			default:
				break;
			}

			// Any type of 8 or less starts renderAnim, including 0 on the first pass. With no
			// listener set, its loop does nothing.
			if (mType <= 8) {
				renderAnim();
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 停止PTZ动作
			NativeVideo.ptzControl(mIndex, 0, 0, 6);
			Log.v(TAG, "mType:" + mType + " mIndex:" + mIndex);

			synchronized (mMutex) {
				try {
					// Reset to -1 so that no case matches until sendSignal sets a new type; a
					// signal sent while this command ran is taken at once.
					if (!mSignalled) {
						mType = -1;
						mMutex.wait();
					}
					mSignalled = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void renderAnim() {
		Thread t = new Thread() {

			public void run() {
				// Fires 12 render events 40 ms apart, about 480 ms in all, on a separate thread so
				// the control loop is not held up. mOnRender is re-read on each pass.
				for (int i = 0; i < 12; i++) {
					if (mOnRender != null) {
						mOnRender.onRenderEvent(mIndex);
						try {
							sleep(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		t.start();

	}

	/**
	 * A second call made before the loop takes the first one overwrites it, so only the latest
	 * command runs.
	 */
	public void sendSignal(int type, int index, NativeVideo.RenderListener onRender) {
		synchronized (mMutex) {
			this.mType = type;
			this.mIndex = index;
			this.mOnRender = onRender;
			mSignalled = true;
			mMutex.notify();
		}
	}
}
