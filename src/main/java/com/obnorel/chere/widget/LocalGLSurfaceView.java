/*
 * Shows local video playback on a GL surface that draws only on request. The native player calls
 * back through NativeVideo: onRender schedules a redraw, and onProcessTime passes the playback
 * position to an optional listener. The surface size is stored when the surface changes, and the
 * native GL side is released when the surface is destroyed. screenShots asks the native layer to
 * save the current frame as a PNG and records the file with the device manager.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.obnorel.chere.CHereApplication;
import com.obnorel.chere.R;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.aidl.IDeviceManager;

public class LocalGLSurfaceView extends GLSurfaceView implements NativeVideo.OnRender {

	private static final String TAG = "RemoteGLSurfaceView";
	private LocalGLES20RectRenderer mRender;
	private int mWidth;
	private int mHeight;
	private ProcessNotifyListener mProcessNotifyListener;
	private Context mContext;

	public LocalGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// The ES 2.0 context must be requested before setRenderer, and the render mode can be set
		// only once a renderer exists, so these three calls keep this order.
		this.setEGLContextClientVersion(2);
		mRender = new LocalGLES20RectRenderer(context);
		this.setRenderer(mRender);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// Registers this view with NativeVideo so that the native render and progress callbacks
		// arrive here.
		NativeVideo.setOnRender(this);
	}

	public LocalGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);

		initView(w, h);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);

		NativeVideo.localPlayerGlUnInit(-2);
	}

	public void initView(int w, int h) {
		Log.v(TAG, "initView w:" + w + " h:" + h);
		mWidth = w;
		mHeight = h;
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed and only triggers a redraw.
		requestRender();
		return true;
	}

	/**
	 * The file name is the image directory, a slash, the current time in milliseconds and ".png".
	 * The path is returned on success, or null when no device is given or the native snapshot
	 * fails.
	 */
	public String screenShots(IDeviceManager deviceManager, Device device) {

		long t1 = System.currentTimeMillis();
		String file;
		if (device == null) {
			String tip = mContext.getResources().getString(
					R.string.chn_empty_no_snapshot);
			Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
			file = null;
		} else {
			file = String.valueOf(CHereApplication.getImagePath()) + "/" + t1
					+ ".png";

			// Zero from the native snapshot means success; any other value drops the path.
			int rs = NativeVideo.snapshot(file, -1);
			if (rs != 0) {
				file = null;
			} else {

				String tip = mContext.getResources().getString(
						R.string.image_save_path);
				Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
				try {
					deviceManager.addImageFile(device, file);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	@Override
	public void onRender(int channelIndex) {
		requestRender();
	}

	@Override
	public void onProcessTime(long playTime) {
		// Progress is dropped while no listener is set.
		if (mProcessNotifyListener != null) {
			mProcessNotifyListener.onProcess(playTime);
		}
	}

	public void setProcessNotifyListener(
			ProcessNotifyListener onProcessNotifyListener) {
		mProcessNotifyListener = onProcessNotifyListener;
	}

	public interface ProcessNotifyListener {
		public void onProcess(long process);
	}
}
