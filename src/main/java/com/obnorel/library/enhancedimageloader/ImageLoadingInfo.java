package com.obnorel.library.enhancedimageloader;

import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * What one display request needs: the file, its memory cache key, the view and the file's lock.
 */
public class ImageLoadingInfo {
	final String path;
	final String memoryCacheKey;
	final ImageView imageView;
	final ImageSize targetSize;
	final ReentrantLock reentrantLock;

	public ImageLoadingInfo(String path, ImageView imageView, ReentrantLock reentrantLock) {
		this.path = path;
		this.memoryCacheKey = path;
		this.imageView = imageView;
		this.targetSize = new ImageSize(imageView.getWidth(), imageView.getHeight());
		this.reentrantLock = reentrantLock;
	}
}
