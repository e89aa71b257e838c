/*
 * Loads bitmaps from file paths into ImageViews through one shared instance, decoding on five
 * worker threads and caching results in an LRU memory cache. loadAndDisplayImage records, per
 * view, the cache key the view now expects, shows any cached bitmap and always queues a
 * LoadAndDisplayImageTask. That task reads the key through getMemoryCacheForView to drop stale
 * results and clears it with cancelDisplayTask once shown. pause and resume drive the flag the
 * tasks wait on.
 */
package com.obnorel.library.enhancedimageloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.library.ObnorelApplication;
import com.obnorel.library.Util.AndroidVersion;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {
	public static final String TAG="ImageLoader";
	public static final int THREAD_POOL_SIZE = 5;
	public static final int DEFAULT_THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built object.
	 */
	private static volatile ImageLoader instance;

	private final AtomicBoolean paused = new AtomicBoolean(false);
	private ExecutorService imageLoadingExecutor;
	/**
	 * Capacity is in bytes, since sizeOf returns bytes: with memClass 64 it is 64 * 1048576 / 8 =
	 * 8388608, one eighth of 64 MiB.
	 */
	final int cacheSize = 1024 * 1024 * ObnorelApplication.memClass / 8;

    LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(cacheSize) {
        @TargetApi(12)
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Both branches give bytes; for a 100x50 ARGB_8888 bitmap, 400 row bytes * 50 rows =
            // 20000.
            return AndroidVersion.isHoneycombMr2OrHigher() ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        }

		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		}
	};

	@SuppressLint("UseSparseArrays")
	private final Map<Integer, String> cacheKeysForImageViews = Collections.synchronizedMap(new HashMap<Integer, String>());
	private final Map<String, ReentrantLock> reentrantLocks = new WeakHashMap<String, ReentrantLock>();

	private ImageLoader() {
		this.initExecutors();
	}

	public static ImageLoader getInstance(){
		if(instance == null){
			synchronized (ImageLoader.class){
				if(instance == null){
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	private void initExecutors(){
		if (imageLoadingExecutor == null || imageLoadingExecutor.isShutdown()) {
			BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
			ThreadFactory facotry = new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setPriority(DEFAULT_THREAD_PRIORITY);
					return t;
				}
			};
			// Core and maximum size are equal and the queue is unbounded, so at most five decodes
			// run together and further tasks wait in order.
			imageLoadingExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE,
					0L, TimeUnit.MILLISECONDS, taskQueue, facotry);
		}
	}

	public void stopExecutors(){
		if(imageLoadingExecutor != null)
			imageLoadingExecutor.shutdownNow();
	}

	public void pause() {
		paused.set(true);
	}

	public void resume() {
		synchronized (paused) {
			paused.set(false);
			paused.notifyAll();
		}
	}

	AtomicBoolean getPause() {
		return paused;
	}

    public LruCache<String, Bitmap> getMemoryCache() {
        return mLruCache;
    }

    /**
     * imageView must not be null, because its hashCode is used as the map key before any null
     * check; a null fullFlieName only clears the text.
     */
    public void loadAndDisplayImage(Context context, ImageView imageView, TextView textView, String fullFlieName ){
        if(null == fullFlieName){
        	if(textView != null){
        		textView.setText("");
        	}
            return;
        }else{

			ImageLoadingInfo imageLoadingInfo = new ImageLoadingInfo(fullFlieName, imageView, getLock(fullFlieName));
			cacheKeysForImageViews.put(imageView.hashCode(), imageLoadingInfo.memoryCacheKey);
			Bitmap bmp = mLruCache.get(imageLoadingInfo.memoryCacheKey);
			if (bmp == null || bmp.isRecycled()) {
			} else {
				if (imageView != null) {
					imageView.setImageBitmap(bmp);
				}
			}

			// Always reload so the view is refreshed even when a cached bitmap was shown
			LoadAndDisplayImageTask loadAnddisplayTask = new LoadAndDisplayImageTask(imageLoadingInfo, new Handler());
			// The Handler made just above is bound to this thread's Looper, so the decoded bitmap
			// is set on this thread, which must therefore have a Looper.
			imageLoadingExecutor.submit(loadAnddisplayTask);
			if(textView != null){
				// Keeps only the last path segment, so "/sdcard/DCIM/a.jpg" shows as "a.jpg".
				String [] filename = fullFlieName.split(File.separator);
				textView.setText(filename[filename.length-1]);
			}
        }

    }

	public String getMemoryCacheForView(ImageView imageView){
		return cacheKeysForImageViews.get(imageView.hashCode());
	}

	public void cancelDisplayTask(ImageView imageView) {
		cacheKeysForImageViews.remove(imageView.hashCode());
	}

	/**
	 * Returns the same lock for a path while its entry lasts; the WeakHashMap drops an entry once
	 * nothing else strongly holds its key string.
	 */
	private ReentrantLock getLock(String fullFileName) {
		ReentrantLock lock = reentrantLocks.get(fullFileName);
		if (lock == null) {
			lock = new ReentrantLock();
			reentrantLocks.put(fullFileName, lock);
		}
		return lock;
	}

}
