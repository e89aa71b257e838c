/*
 * Drawn for a GLVideoDisplayView: view.getCount() windows are rendered through NativeVideo, with
 * the selected index last and given the highlighted border. On surface change each cell gets a "CH
 * n" label bitmap that is registered with native code, and then the window count and view mode are
 * set. Afterwards the view is asked to relayout. Only native index 0 is initialised in
 * onSurfaceCreated, and cells must be set before the surface callbacks run.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnorel.chere.model.CredentialHelper;
import com.obnorel.chere.service.NativeVideo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VideoDisplayRenderer implements GLSurfaceView.Renderer {
	public DeviceCell cells[];
	
	private GLVideoDisplayView view;
	Context context;
	
	FrameCounter fpsCounter;
	public VideoDisplayRenderer(Context context,GLVideoDisplayView view) {
		this.view = view;
		this.context = context;
		fpsCounter = new FrameCounter();
	}

	public void renderCell(GL10 gl, int indx) {
		NativeVideo.glRender(indx);
		NativeVideo.glDrawBorder(indx, indx == view.getSelectedIndex());
	}

	public void setCells(DeviceCell[] cell) {
		Log.v("GLVideoDisplayRenderer", "setCell" + cell);
		cells = cell;
		Log.v("GLVideoDisplayRenderer", "end setCell" + cell);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		int i;
		// A clear alpha of 0 leaves the background transparent.
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT);

		// render all the regular cells first.
		for (i = 0; i < view.getCount(); i++) {
			if (view.getSelectedIndex() == i)
				continue;
			renderCell(gl, i);
		}
		renderCell(gl, view.getSelectedIndex());
		fpsCounter.tick();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		Log.i("GLVideoDisplayRenderer", "onSurfaceChanged width:" + width + " height:" + height);
		int[] handles = new int[cells.length];
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(16);
		for (int i = 0; i < cells.length; i++) {
			// The label is centred in a 300x30 bitmap: text 40 wide and 12 tall is drawn at x 130
			// with its baseline at y 21.
			Bitmap bmp = Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			String str = "CH " + (i + 1);
			Rect r = new Rect();
			p.getTextBounds(str, 0, str.length(), r);
			int too = r.width();
			int tooY = r.height();
			canvas.drawColor(0x5000FF00);
			canvas.drawText(str, (bmp.getWidth() - too) / 2, (bmp.getHeight() + tooY) / 2, p);

			NativeVideo.glSurfaceChange(i, width, height);
			// The handles are collected for the single setWindowCount call after the loop.
			handles[i] = CredentialHelper.setCellBitmap(i, context, bmp, 0);
		}
		NativeVideo.setWindowCount(1, cells.length, handles);
		// Full view passes the selected index with 1; otherwise the current screen is passed with
		// 4.
		if (view.isFullView())
			NativeVideo.setViewMode(1, view.getSelectedIndex(), 1);
		else
			NativeVideo.setViewMode(1, view.getCurrentScreen(), 4);
		// Relayout runs after the native window setup above.
		view.relayoutCells();
		view.updateTranslation();
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v("GLVideoDisplayRenderer", "onSurfaceCreated! mCell" + cells + " mCell size:" + cells.length);
		NativeVideo.glInit(0);
	}
}
