/*
 * A CellBase with no behaviour of its own, used by VideoDotsView for its dots.
 */
package com.obnorel.chere.widget;

import android.graphics.Rect;

public class DotCell extends CellBase {

	public DotCell(Rect bounds, int index) {
		super(bounds, index);
	}
}
