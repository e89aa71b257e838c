/*
 * Draws one numbered native video channel on a GL surface. The channel's GL state is initialised
 * when the surface is created. Each frame clears to opaque black and then lets NativeVideo render
 * the channel. A flag set by screenShots makes the next frame save the whole viewport as a PNG.
 */
package com.obnorel.chere.widget;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnorel.chere.service.NativeVideo;
import com.obnorel.library.Util.ScreenShots;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRendererGLES20 implements GLSurfaceView.Renderer {
	private static final String TAG = "VideoRendererGLES20";
	private FPSCounter mFps;
	private boolean mIsShots = false;
	private int mIndex;
	private int w = 0;
	private int h = 0;

	public VideoRendererGLES20(int index) {
		mIndex = index;
		mFps = new FPSCounter();
	}

	public void screenShots() {
		mIsShots = true;

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v(TAG, "onSurfaceCreated");
		NativeVideo.glInit(mIndex);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.v(TAG, "onSurfaceChangedwidth:" + width + " height:" + height);
		gl.glViewport(0, 0, width, height);
		w = width;
		h = height;
	}

	public void onDrawFrame(GL10 gl) {
		
		gl.glViewport(0, 0, this.w, this.h);
		GLES20 .glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		NativeVideo.glRender(mIndex);
		mFps.logFrame();

		// The capture runs after native rendering in the same frame, so the PNG holds the frame
		// just drawn. Clearing the flag makes one request save one file.
		if (mIsShots) {
			long t = System.currentTimeMillis();

			ScreenShots.SavePNG(0, 0, w, h, t + ".png", gl);
			mIsShots = false;
		}
	}

	class FPSCounter {
		long startTime = System.nanoTime();
		int frames = 0;

		/**
		 * Logs the frame count on the first frame drawn at least one second after the window
		 * started, then restarts the window. Nothing is logged while no frames are drawn.
		 */
		public void logFrame() {
			frames++;
			if (System.nanoTime() - startTime >= 1000000000) {
				Log.d("FPSCounter", "fps: " + frames);
				frames = 0;
				startTime = System.nanoTime();
			}
		}
	}
}
