/*
 * Draws every cell's video through NativeVideo into one GL surface, giving each cell its own
 * viewport from a Cell array. setCell must supply the cells before the surface is created, because
 * onSurfaceCreated initialises native GL state per cell and loads ten icons into slots 0 to 9.
 * Each frame clears the screen, renders every cell except BasicGLSurfaceView.selectedIndex, then
 * renders that one last.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnorel.chere.R;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.model.CredentialHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLES20RectRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "GLES20RectRenderer";

	/**
	 * Counts frames and logs the count once at least a second of nanoTime has passed, then starts
	 * a new window.
	 */
	class FPSCounter {
		long startTime = System.nanoTime();
		int frames = 0;

		public void logFrame() {
			frames++;
			if (System.nanoTime() - startTime >= 1000000000) {
				Log.d("FPSCounter", "fps: " + frames);
				frames = 0;
				startTime = System.nanoTime();
			}
		}
	}
    FPSCounter fps;
    Context mContext;
	public GLES20RectRenderer(Context t) {
		
		mContext=t;
		
		fps = new FPSCounter();
	}
   
	public Cell[] mCell;
	public void setCell(Cell[] c) {
		Log.v(TAG, "setCell" + c);
		mCell = c;
		Log.v(TAG, "end setCell" + c);

	}

	/**
	 * Full screen hides every other cell and flags the chosen one; leaving full screen shows the
	 * others again.
	 */
	public void setViewFullScreen(int index, boolean isFull) {
		if (isFull) {
			for (int x = 0; x < mCell.length; x++) {
				if (index == x) {
					continue;
				}
				mCell[x].hide();
			}
		} else {

			for (int x = 0; x < mCell.length; x++) {
				if (index == x) {
					continue;
				}
				mCell[x].show();
			}

		}
		mCell[index].fullScreen(isFull);
	}

	public void renderFrameView(GL10 gl,int index)
	{
		
		// An index past the cell array is logged and skipped instead of drawn.
		if(mCell.length<=index)
		{
			Log.e(TAG, "renderFrameView mCell.length <= index length:"+mCell.length+" index:"+index);
			return;
		}
		
		if(!mCell[index].isHide())
		{

			if(mCell[index].isFull())
			{
				// Full-screen cells use t directly as y, with width and height reduced by 3.
				GLES20.glViewport(mCell[index].l + 2, mCell[index].t, mCell[index].width - 3, mCell[index].height - 3);
			}
			else
			{
				// GL viewports count y from the bottom, so the cell's top is flipped: a screen
				// height of 1280 with t = 100 and height 300 gives y = 880. x moves in by 2, and
				// width and height shrink by 5 to leave a border.
				GLES20.glViewport(
						mCell[index].l + 2,
						mCell[index].mScreenHeight - mCell[index].t
								- mCell[index].height, mCell[index].width - 5,
						mCell[index].height - 5);
			}
			
			// Native rendering and the border draw into whichever viewport was just set.
			NativeVideo.glRender(index);
			NativeVideo.glDrawBorder(index, mCell[index].isSelected());
		}
	}
	
    
	@Override
	public void onDrawFrame(GL10 glUnused) {
		
		/*
		 * Usually, the first thing one might want to do is to clear the
		 * screen. The most efficient way of doing this is to use glClear().
		 */

		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// the selected view is drawn last so it stays on top
		for (int x = 0; x < BasicGLSurfaceView.maxCells; x++) 
		{
			if (BasicGLSurfaceView.selectedIndex == x) 
			{
				continue;
			}
			renderFrameView(glUnused,x);
			 
		}
		renderFrameView(glUnused,BasicGLSurfaceView.selectedIndex);

		fps.logFrame();
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {

		Log.v(TAG, "onSurfaceChanged");

	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		 
		// mCell must already be set here; a null array would throw on length.
		Log.v(TAG, "onSurfaceCreated! mCell"+mCell+" mCell size:"+mCell.length);

		for(int i=0;i<mCell.length;i++)
		{
			NativeVideo.glInit(i);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.live_normal, 0);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.ptz_left_1, 1);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.ptz_right_1, 2);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.ptz_up_1, 3);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.ptz_down_1, 4);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.ptz_left_up_1, 5);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.ptz_left_down_1, 6);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.ptz_right_up_1, 7);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.ptz_right_down_1, 8);
			CredentialHelper.setCellIcon(i,mContext, R.drawable.rec_logo, 9);
		}
	}
	
}
