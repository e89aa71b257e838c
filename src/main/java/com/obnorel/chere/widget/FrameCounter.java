/*
 * Counts calls to tick or countFrame and resets the count once at least one second of
 * System.nanoTime has passed since the last reset.
 */
package com.obnorel.chere.widget;

public class FrameCounter {
	long lastTime;
	int frameCount;

	public FrameCounter() {
		lastTime = System.nanoTime();
		frameCount = 0;
	}

	public void tick() {
		countFrame("");
	}

	public void countFrame(String tag) {
		frameCount++;
		long time = System.nanoTime();
		if (time - lastTime >= 1000000000L) {
			frameCount = 0;
			lastTime = System.nanoTime();
		}
	}
}
