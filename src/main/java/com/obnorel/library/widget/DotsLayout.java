/*
 * Shows a row of equal-size dot views, one per count, and marks one of them as selected in green.
 * The count and the dot image come from XML attributes at construction. setDots clears and
 * rebuilds every dot, so a drawable passed to setDrawable only shows after the next setDots call.
 */
package com.obnorel.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnorel.library.R;

import java.util.ArrayList;
import java.util.List;

public class DotsLayout extends LinearLayout {
	
	private List<View> mViewList = new ArrayList<View>();
	private int mCurrentPos = 0;
	
	private Drawable icon;
	private Context mContext;
	
	public DotsLayout(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		
		TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.dots);

		int count = ta.getInt(R.styleable.dots_dotNumber, 0);
		
		icon = ta.getDrawable(R.styleable.dots_dotIcon);
		ta.recycle();
		
		setDots(count);
	}

	public void setDrawable(Drawable drawable) {
		icon = drawable;
	}
	
	public void setDots(int count) {
		// A selection past the new count moves back to the first dot.
		if (mCurrentPos >= count) {
			mCurrentPos = 0;
		}
		mViewList.clear();
		removeAllViews();
		
		for (int i = 0; i < count; i++) {
			View view = new View(mContext);
			if (icon != null) {
				view.setBackgroundDrawable(icon);
			} else {
				view.setBackgroundColor(0xff990000);
			}
			
			// The selected dot's color replaces the icon or red background set just above.
			if (mCurrentPos == i) {
				view.setBackgroundColor(0xff009900);
			}
			
			LinearLayout.LayoutParams params = new LayoutParams(60, 60);
			params.setMargins(20, 5, 20, 5);
			addView(view, params);
			mViewList.add(view);
		}
	}

	/**
	 * currentPos must be a valid dot position, because both list lookups index directly; the old
	 * dot goes back to red.
	 */
	public void setSelected(int currentPos) {
		if (mCurrentPos ==  currentPos) return;
		
		mViewList.get(currentPos).setBackgroundColor(0xff009900);
		mViewList.get(mCurrentPos).setBackgroundColor(0xff990000);
		mCurrentPos = currentPos;
	}
}
