/*
 * Draws native video into a GLSurfaceView by forwarding each GL-thread callback to static
 * NativeVideo methods with index -1. Surface creation initialises the native side, and size
 * changes update the GL viewport and the native surface size. Each frame clears to opaque black,
 * draws, and counts the frame under "playback".
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnorel.chere.service.NativeVideo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RemoteRectRenderer implements GLSurfaceView.Renderer {

	FrameCounter frameCounter = new FrameCounter();

	public RemoteRectRenderer(Context context) {

	}

	/**
	 * Both parameters are ignored; the native calls always receive -1.
	 */
	public void renderRect(GL10 gl, int index) {
		NativeVideo.glRender(-1);
		NativeVideo.glDrawBorder(-1, false);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		renderRect(gl, -1);
		frameCounter.countFrame("playback");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.i("RemoteGLES20RectRender", "onSurfaceChanged " + this);
		GLES20.glViewport(0, 0, width, height);
		NativeVideo.glSurfaceChange(-1, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i("RemoteGLES20RectRender", "onSurfaceCreated " + this);
		// Native init is called before the surface-created notification.
		NativeVideo.glInit(-1);
		NativeVideo.glSurfaceCreated(-1);
	}
}
