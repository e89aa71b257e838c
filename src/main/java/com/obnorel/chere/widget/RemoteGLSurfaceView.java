/*
 * A GLES 2 surface that draws through RemoteRectRenderer only when requestRender is called. Native
 * render events and every touch trigger a redraw. Only the constructor with attributes installs
 * the renderer; the context-only one just calls super.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obnorel.chere.service.NativeVideo;

public class RemoteGLSurfaceView extends GLSurfaceView implements NativeVideo.RenderListener {

	private RemoteRectRenderer render;

	public RemoteGLSurfaceView(Context context) {
		super(context);
	}

	private Context mContext;

	public RemoteGLSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		setEGLContextClientVersion(2); 
		render = new RemoteRectRenderer(context);
		setRenderer(render);
		// In this mode frames are drawn only after requestRender.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		Log.i("RemoteGLSurfaceView", "RemoteGLSurfaceView "+this);
		Log.i("RemoteGLSurfaceView", "Render = "+render);
	}

	public void setSize(int w, int h) {
		Log.v("RemoteGLSurfaceView", "initView w:" + w + " h:" + h);
		mWidth = w;
		mHeight = h;
	}

	private int mWidth, mHeight;

	@Override
	public void onRenderEvent(int what) {
		requestRender();
	}

	@Override
	public void onPlaybackTime(long time) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		requestRender();
		// Returning true claims the whole gesture, so later events of the same gesture keep
		// arriving here.
		return true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		// Records the new surface size in mWidth and mHeight.
		setSize(w,h);
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("RemoteGLSurfaceView", "surfaceDestroyed "+this);
		super.surfaceDestroyed(holder);
	}
}
