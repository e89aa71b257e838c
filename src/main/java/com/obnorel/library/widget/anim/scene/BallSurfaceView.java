/*
 * Shows falling, spinning copies of one bitmap on a transparent SurfaceView kept above the window.
 * The daemon thread from start() clears the surface, draws every FootBall in mList while holding
 * the list's lock, and posts the frame, aiming at one frame every 30 ms. The loop ends when stop()
 * clears mIsRunning or when no ball drew anything in a frame. surfaceCreated refills the list and
 * restarts the loop if it was running when the previous surface went away.
 */
package com.obnorel.library.widget.anim.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obnorel.library.R;

import java.util.ArrayList;
import java.util.List;

public class BallSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static String TAG = "SnowSurfaceView";
	private int mDegree = ROTATE;
	private static final int ROTATE = 10;
	private static final int VIEW_UPDATE_INTERVAL = 30;
	Bitmap mBitmap;
	/**
	 * Written by stop() on the UI thread and read by the render thread, hence volatile.
	 */
	private volatile boolean mIsRunning = false;
	private boolean mResume = false;
	Matrix mMatrix = new Matrix();
	ColorMatrix mCm = new ColorMatrix();
	Paint mPaint = new Paint();
	List<FootBall> mList = new ArrayList<FootBall>();
	SurfaceHolder mHolder;

	public BallSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		mHolder = getHolder();
		mHolder.addCallback(this);
		setZOrderOnTop(true);

		mHolder.setFormat(PixelFormat.TRANSPARENT);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.football);
	}

	public void setBitMap(int drawResId) {
		mBitmap = BitmapFactory.decodeResource(getResources(), drawResId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void start() {
		// A call while running is ignored rather than starting a second thread.
		if (mIsRunning) {
			return;
		}
		mIsRunning = true;
		Thread thread = new Thread() {
			public void run() {
				while (true) {
					if (!mIsRunning) {
						break;
					}
					Canvas canvas = mHolder.lockCanvas();
					// With no surface, the thread waits 5 ms and retries, which lets start() be
					// called before surfaceCreated.
					if (canvas == null) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					long t = System.currentTimeMillis();
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					boolean draw = false;
					synchronized (mList) {
						for (FootBall boll : mList) {
							boll.draw(canvas, mBitmap, mPaint);
							if (boll.isDraw()) {
								draw = true;
							}
						}
					}
					// Once every ball has fallen out, this cleared frame is still posted, so the
					// surface is left empty, and then the loop exits.
					if (!draw) {
						mIsRunning = false;
					}
					mHolder.unlockCanvasAndPost(canvas);
					if (!mIsRunning) {
						break;
					}
					int cost = (int) (System.currentTimeMillis() - t);
					// Sleeps only the remainder: a 12 ms frame sleeps 18 ms, and a frame of 30 ms
					// or more doesn't sleep.
					if (VIEW_UPDATE_INTERVAL > cost) {
						try {
							Thread.sleep(VIEW_UPDATE_INTERVAL - cost);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				Log.d(TAG, "anim finish");
			}
		};

		thread.setDaemon(true);
		thread.start();
	}

	private void setDefaultView() {
		synchronized (mList) {
			// Each new surface gets 40 fresh balls sized to the view's bounds.
			mList.clear();
			for (int i = 0; i < 40; i++) {
				// FootBall only uses the rect's width and height.
				mList.add(new FootBall(new Rect(getLeft(), getTop(), getRight(), getBottom())));
			}
		}
	}

	public void stop() {
		if (!mIsRunning) {
			return;
		}
		// The thread finishes its current frame and exits at its next check of the flag.
		mIsRunning = false;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		setDefaultView();
		if (mResume) {
			mResume = false;
			start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The render thread stops with the surface and starts again with the next one.
		mResume = mIsRunning;
		stop();
	}

}
