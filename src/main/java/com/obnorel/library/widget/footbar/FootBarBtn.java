/*
 * A footer-bar button that inflates its own icon-and-label layout into itself and keeps two
 * drawables, a normal icon and a disabled icon. Attributes give the initial text and icons.
 * disable and enable switch the shown icon, the icon's enabled state, the text appearance and
 * clickability together, and setIcon replaces the stored drawables later.
 */
package com.obnorel.library.widget.footbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnorel.library.R;

public class FootBarBtn extends LinearLayout {
	
	private TextView btnText;
	private ImageView btnIcon;
	private Context mContext;
	private Drawable icon;
	private Drawable disIcon;

	/**
	 * Text and icon are set only when their attribute is present; otherwise the inflated layout's
	 * defaults stay. The child views can only be found after inflate has attached the layout into
	 * this view.
	 */
	public FootBarBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context)
				.inflate(R.layout.btn_bottom_bar, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BottomBarButton);
		CharSequence s = a.getText(R.styleable.BottomBarButton_barButtonText);
		icon = a.getDrawable(R.styleable.BottomBarButton_barButtonIcon);
		disIcon = a.getDrawable(R.styleable.BottomBarButton_barButtonDisabledIcon);
		btnText = (TextView)findViewById(R.id.btn_txt);
		if (s != null) {
			btnText.setText(s);
		}

		btnIcon = (ImageView)findViewById(R.id.btn_icon);
		if (icon != null) {
			btnIcon.setImageDrawable(icon);
		}

		a.recycle();

	}
	
	/**
	 * Without a disabled icon the normal drawable stays shown, and only the icon view is marked
	 * disabled.
	 */
	public void disable(){
		if(disIcon != null){
			btnIcon.setImageDrawable(disIcon);
		}
		btnIcon.setEnabled(false);
		btnText.setTextAppearance(mContext, R.style.ObnorelTextApprearence_micro_footBarTextDisable);
		
		setClickable(false);
		
	}
	
	public void enable(){
		if(icon != null){
			btnIcon.setImageDrawable(icon);
		}
		btnIcon.setEnabled(true);
		btnText.setTextAppearance(mContext, R.style.ObnorelTextApprearence_micro);
		setClickable(true);
		
	}
	
	public void setText(int resId){
		btnText.setText(resId);
	}
	public void setText(String str){
		btnText.setText(str);
	}
	public void setIcon(int resid, int disableIconRes){
		icon = getResources().getDrawable(resid);
		// A zero id keeps any earlier disabled icon, so disable still has one to show.
		if(disableIconRes != 0){
			disIcon = getResources().getDrawable(disableIconRes);
		}
		if (icon != null) {
			btnIcon.setImageDrawable(icon);
		}
	}
}
