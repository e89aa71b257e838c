/*
 * A concrete cell that takes all its behavior from BaseCude.
 */
package com.obnorel.library.widget;

import android.graphics.Rect;

public class Cude extends BaseCude {

	public Cude(Rect rect, int index) {
		super(rect, index);
	}
	
}
