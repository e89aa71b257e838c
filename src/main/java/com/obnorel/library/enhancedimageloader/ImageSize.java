package com.obnorel.library.enhancedimageloader;

/**
 * Width and height in pixels.
 */
public class ImageSize {
	final int width;
	final int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
