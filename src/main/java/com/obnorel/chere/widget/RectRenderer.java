/*
 * Draws each DeviceCell into its own GL viewport through NativeVideo: every other cell first, then
 * the selected one so that it lands on top. onSurfaceCreated initialises native state for each
 * cell and loads ten icons per cell into slots 0 to 9. setCells must run before the surface is
 * created, because onSurfaceCreated reads cells.length.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnorel.chere.R;
import com.obnorel.chere.model.CredentialHelper;
import com.obnorel.chere.service.NativeVideo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RectRenderer implements GLSurfaceView.Renderer {
	public DeviceCell cells[];

	/**
	 * With true, every cell except sidx is hidden and sidx takes the full surface; with false they
	 * are shown again and sidx returns to its saved geometry.
	 */
	public void setCellMoving(int sidx, boolean fullscreen) {
		if (fullscreen) {
			for (int i = 0; i < cells.length; i++) {
				if (sidx == i)
					continue;
				cells[i].hide();

			}
		} else {
			for (int i = 0; i < cells.length; i++) {
				if (sidx == i)
					continue;
				cells[i].show();
			}
		}
		cells[sidx].setFullscreen(fullscreen);
	}

	/**
	 * An index out of range is logged and skipped. Tiled cells flip y for GL's bottom-left origin:
	 * with fullHeight 1080, y 0 and height 540, the viewport starts at 540, the top half. The
	 * smaller width and height and the 2-pixel shift leave a gap between tiles.
	 */
	public void renderCell(GL10 gl, int indx) {
		if (cells.length <= indx) {
			Log.e("GLES20RectRenderer",
					"renderFrameView mCell.length <= index length:" + cells.length + " index:" + indx);
		} else {
			if (!cells[indx].isInvisible()) {
				if (cells[indx].isFullscreen()) {
					GLES20.glViewport(cells[indx].x + 2, cells[indx].y,
							cells[indx].width - 3, cells[indx].height - 3);
				} else {
					GLES20.glViewport(cells[indx].x + 2, cells[indx].fullHeight
							- cells[indx].y - cells[indx].height,
							cells[indx].width - 5, cells[indx].height - 5);
				}
				NativeVideo.glRender(indx);
				NativeVideo.glDrawBorder(indx, (cells[indx].isHighlighted()));
			}
		}
	}

	public void setCells(DeviceCell[] cell) {
		Log.v("GLES20RectRenderer", "setCell" + cell);
		cells = cell;
		Log.v("GLES20RectRenderer", "end setCell" + cell);
	}
	/**
	 * Logs the number of frames drawn, once per second.
	 */
	class FpsCounter  {
		long lastTime;
		int frames;
		
		
		public void onFrame() {
			frames++;

			long time = System.nanoTime();
			if (time - lastTime >= 1000000000L) {
				Log.d("FPSCounter", "fps: " + frames);
				frames = 0;
				lastTime = System.nanoTime();
			}
		}
	}
	FpsCounter fpsCounter;
	Context context;
	@Override
	public void onDrawFrame(GL10 gl) {
		int i;
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT);

		// render all the regular cells first.
		for (i = 0; i < BasicGLSurfaceView.maxCells; i++) {
			if (BasicGLSurfaceView.selectedIndex == i)
				continue;
			renderCell(gl, i);
		}
		// render selected cell last, on top of the other cells.
		renderCell(gl, BasicGLSurfaceView.selectedIndex);
		fpsCounter.onFrame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.v("GLES20RectRenderer", "onSurfaceChanged");
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v("GLES20RectRenderer", "onSurfaceCreated! mCell" + cells + " mCell size:" + cells.length);
			for(int i =0 ;i<cells.length;i++){
				// Native state and icons are set up per cell index.
				NativeVideo.glInit(i);
				
				// Load Bitmap
				CredentialHelper.setCellIcon(i, context, R.drawable.live_normal, 0);
				CredentialHelper.setCellIcon(i, context, R.drawable.ptz_left_1, 1);
				CredentialHelper.setCellIcon(i, context, R.drawable.ptz_right_1, 2);
				CredentialHelper.setCellIcon(i, context, R.drawable.ptz_up_1, 3);
				CredentialHelper.setCellIcon(i, context, R.drawable.ptz_down_1, 4);
				CredentialHelper.setCellIcon(i, context, R.drawable.ptz_left_up_1, 5);
				CredentialHelper.setCellIcon(i, context, R.drawable.ptz_left_down_1, 6);
				CredentialHelper.setCellIcon(i, context, R.drawable.ptz_right_up_1, 7);
				CredentialHelper.setCellIcon(i, context, R.drawable.ptz_right_down_1, 8);
				CredentialHelper.setCellIcon(i, context, R.drawable.rec_logo, 9);
			}
	}

}
