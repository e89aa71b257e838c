/*
 * A GL surface view that renders one native video channel through VideoRendererGLES20 and draws
 * only when asked. Channel numbers come from the static mIndex, which all instances share: each
 * init hands the current value to its renderer and then advances it.
 */
package com.obnorel.chere.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

class VideoView extends GLSurfaceView {

	private static final String TAG = "VideoView";
	private VideoRendererGLES20 mViewRender;
	/**
	 * After new VideoView(context, 2), the renderer gets channel 2 and mIndex becomes 3, so the
	 * next view built from XML gets channel 3.
	 */
	public static int mIndex = 0;

	public VideoView(Context context, int index) {
		super(context);
		mIndex = index;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0.
		// Below that, no client version is requested.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		if (supportsEs2) {
			// Request an OpenGL ES 2.0 compatible context.
			setEGLContextClientVersion(2);
		}
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The GLES20 renderer needs an OpenGL ES 2.0 context.
		setEGLContextClientVersion(2);
		init();
	}

	public void screenShots() {
		mViewRender.screenShots();
	}

	private void init() {
		getHolder().setFormat(PixelFormat.RGBA_8888);
		mViewRender = new VideoRendererGLES20(mIndex);
		setRenderer(mViewRender);
		// This call must follow setRenderer. Frames are then drawn only when the surface changes
		// or a redraw is requested.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mIndex++;
	}

	protected void onFinishInflate() {
		Log.v(TAG, "onFinishInflate");
	}

	/**
	 * These layout callbacks only log the sizes and the shared mIndex.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.v(TAG, "onSizeChanged, w: " + w + ", h: " + h + ", oldw: " + oldw
				+ ", oldh: " + oldh + ", mIndex: " + mIndex);
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.v(TAG, "onLayout, left: " + left + ", top: " + top + ", right: "
				+ right + ", bottom: " + bottom + ", mIndex: " + mIndex);
	}

}
