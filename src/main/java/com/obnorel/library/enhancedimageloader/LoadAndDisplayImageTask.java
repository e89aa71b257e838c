/*
 * Runs one display request from ImageLoader: it waits while the loader is paused, decodes the file
 * under the lock shared by requests for that path, caches a non-null result and posts the bitmap
 * to the handler's thread for display. Before the lock, after taking it, and again on the handler
 * thread, it compares its key with the one recorded for the view, so a view since given another
 * file is left alone.
 */
package com.obnorel.library.enhancedimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class LoadAndDisplayImageTask implements Runnable {
	private static final String TAG="LoadAndDisplayImageTask";
	private static final int ATTEMPT_COUNT_TO_DECODE_BITMAP=3;
	private final Handler handler;

	private final String fileName;
	private final String memoryCacheKey;
	private final ImageView imageView;
	private final ImageSize targetSize;
	private int mRole = -1;

	ReentrantLock reentrantLock;
	
	public LoadAndDisplayImageTask(ImageLoadingInfo imageLoadingInfo, Handler handler){
		this.handler = handler;
		this.fileName = imageLoadingInfo.path;
		this.memoryCacheKey = imageLoadingInfo.memoryCacheKey;
		this.imageView = imageLoadingInfo.imageView;
		this.targetSize = imageLoadingInfo.targetSize;
		this.reentrantLock = imageLoadingInfo.reentrantLock;
	}

	public LoadAndDisplayImageTask(ImageLoadingInfo imageLoadingInfo, Handler handler, String jid, int status, int role){
		this.handler = handler;
		mRole = role;
		this.fileName = imageLoadingInfo.path;
		this.memoryCacheKey = imageLoadingInfo.memoryCacheKey;
		this.imageView = imageLoadingInfo.imageView;
		this.targetSize = imageLoadingInfo.targetSize;
		this.reentrantLock = imageLoadingInfo.reentrantLock;
	}

	@Override
	public void run() {
		AtomicBoolean pause = ImageLoader.getInstance().getPause();
		// Checked under the monitor resume notifies on, so a resume is never missed.
		synchronized (pause) {
			try {
				while (pause.get()) {
					pause.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt, such as one from shutdownNow in stopExecutors, ends the task
				// before any decode.
				e.printStackTrace();
				return;
			}
		}
		if (checkTaskIsNotActual()) {
            Log.d("LoadAndDisplayImageTask", "### 1");
            return;
		}

		final Bitmap bitmap;
		reentrantLock.isLocked();
		reentrantLock.lock();
		try {
			// Checked again because another task for the same path may have held the lock while
			// this view was reassigned.
			if (checkTaskIsNotActual())
			   return;
			if (fileName == null || fileName.equals("")) {
				bitmap =  null;
			} else {
                // Null when the file is missing or cannot be decoded; a null bitmap is still
                // posted and clears the view.
                bitmap = BitmapFactory.decodeFile(fileName);
                if (bitmap != null) {
				    ImageLoader.getInstance().getMemoryCache().put(memoryCacheKey, bitmap);
                    Log.d("LoadAndDisplayImageTask", "Cache image in memory " + memoryCacheKey);
                }
            }


		} finally {
			reentrantLock.unlock();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (checkTaskIsNotActual()) {
					return ;
				}else{
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
					ImageLoader.getInstance().cancelDisplayTask(imageView);
				}
			}
		});
	}

	private boolean checkTaskIsNotActual() {
		String currentCacheKey = ImageLoader.getInstance().getMemoryCacheForView(imageView);
		// True when the view's key was removed or replaced: a view asked for A and then B records
		// B's key, so A's task stops.
		return !memoryCacheKey.equals(currentCacheKey);
	}
}
