/*
 * Holds one cell's rectangle, index, page and label, and keeps a footer strip along the
 * rectangle's bottom edge in step with it, since every setRect call recomputes the strip. The
 * label is built from the index at construction, so a later setIndex call leaves the label
 * unchanged.
 */
package com.obnorel.library.widget;

import android.graphics.Rect;

public class BaseCude {
	
	protected int spaceW = 2;
	protected int spaceH = 2;
	
	protected int height = 50;
	protected String text = "CH";
	
	protected Rect rect;
	protected Rect footerRect;
	protected int index;
	protected int page = 0;
	
	public BaseCude(Rect rect, int index) {
		this.rect = rect;
		this.index = index;
		
		footerRect = new Rect();
		setFooterRect(this.rect);
			
		text += " " + index;
	}
	
	public void setRect(Rect rect) {
		this.rect = rect;
		setFooterRect(this.rect);
	}
	
	public void setRect(int left, int top, int right, int bottom) {
		// Changes the existing Rect in place, so anyone holding the object from getRect sees the
		// new edges.
		this.rect.set(left, top, right, bottom);
		setFooterRect(this.rect);
	}
	
	public final Rect getRect() {
		return rect;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setFooterRect(Rect rect) {
		// The strip is height pixels tall and inset by spaceW and spaceH: for rect (0, 0, 100,
		// 200) it becomes (2, 152, 98, 198).
		footerRect.set(rect.left + spaceW, rect.bottom - height + spaceH, rect.right - spaceW, rect.bottom - spaceH);
	}
	
	public final Rect getFooterRect() {
		return footerRect;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public int getPage() {
		return page;
	}
	
	public final String getText() {
		return text;
	}
}
