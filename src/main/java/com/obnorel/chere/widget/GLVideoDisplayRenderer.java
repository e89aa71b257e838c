/*
 * Renders each cell's video through NativeVideo into one GL surface, reading the cell count and
 * selection from the owning GLVideoDisplayView. onSurfaceCreated initialises native GL state per
 * cell. onSurfaceChanged sets a single full-surface viewport, draws a channel label for each cell
 * and passes the label textures to NativeVideo.setWindowCount. Each frame draws the unselected
 * cells first and the selected one last.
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

import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.model.CredentialHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLVideoDisplayRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "GLVideoDisplayRenderer";


    FrameCounter fps;
    Context mContext;
    private int mScrollX=0;
    private GLVideoDisplayView mGLView;
	public GLVideoDisplayRenderer(Context t,GLVideoDisplayView v) {
		
		mGLView=v;
		mContext=t;
		
		fps = new FrameCounter();
	}
   
	public Cell[] mCell;
	public void setCell(Cell[] c) {
		Log.v(TAG, "setCell" + c);
		mCell = c;
		Log.v(TAG, "end setCell" + c);

	}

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

	public void setScrollX(int x)
	{
		mScrollX=x;
	}
	
	/**
	 * No bounds check is made here, so index must be below mCell.length; onDrawFrame relies on
	 * getCount keeping to that.
	 */
	public void renderFrameView(GL10 gl,int index)
	{
		
			NativeVideo.glRender(index);
			NativeVideo.glDrawBorder(index, mCell[index].isSelected());
	}
	
	@Override
	public void onDrawFrame(GL10 glUnused) {
		
		/*
		 * Usually, the first thing one might want to do is to clear the
		 * screen. The most efficient way of doing this is to use glClear().
		 */

		GLES20.glClearColor(0f, 0.1f, 0f, 0.2f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// the selected view is drawn last so it stays on top
		for (int x = 0; x < mGLView.getCount(); x++) 
		{
			if (mGLView.getSelectedIndex() == x) 
			{
				continue;
			}
			renderFrameView(glUnused,x);
			 
		}
		renderFrameView(glUnused,mGLView.getSelectedIndex());
     
		fps.tick();
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {

		GLES20.glViewport(0, 0, width, height);
		Log.v(TAG, "onSurfaceChanged width:" + width + " height:" + height);
		 // Texture ids are collected in cell order and passed together to setWindowCount once the
		 // loop ends.
		 int[] tids=new int[mCell.length];
		int bitmapWidth=300;
		Paint paint=new Paint();
		paint.setColor(Color.WHITE);
		int FontSize=16;
		paint.setTextSize(FontSize);
		
		
		// build a channel label texture for each cell
		for(int i=0;i<mCell.length;i++)
		{
			// Each label is 300 by 30 with a translucent fill. The text is centred horizontally
			// with its baseline at (textHeight + 30) / 2, so 12-pixel text lands at 21.
			Bitmap bitmap=Bitmap.createBitmap(bitmapWidth, 30, Bitmap.Config.ARGB_8888);
	        
			Canvas c=new Canvas(bitmap);
			
			String strChn="CH "+(i+1);
			Rect mBounds=new Rect();
			paint.getTextBounds(strChn, 0, strChn.length(), mBounds);
			int disWidth=mBounds.width();
			int disHeight=mBounds.height();
			
			c.drawColor(0x5000FF00);
			c.drawText(strChn, (bitmapWidth-disWidth)/2, (disHeight+30)/2, paint);
			
			
			// Each cell gets the new surface size before its label bitmap is registered with
			// CredentialHelper, which returns the texture id.
			NativeVideo.glSurfaceChange(i, width, height);
			int tid=CredentialHelper.setCellBitmap(i,mContext, bitmap, 0);
			tids[i]=tid;
		}
		
		
		NativeVideo.setWindowCount(1, mCell.length, tids);
		
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		 
		Log.v(TAG, "onSurfaceCreated! mCell"+mCell+" mCell size:"+mCell.length);

		for(int i=0;i<mCell.length;i++)
		{
			NativeVideo.glInit(i);

		}
		
	}
	
}
