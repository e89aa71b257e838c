/*
 * Builds a horizontal row of equal-weight FootBarBtn buttons from title, icon and disabled-icon
 * array resources, and reports each tap to one listener as a title string. When there are more
 * titles than MAX_COUNT, the last visible slot becomes a "more" button. Its popup menu holds the
 * remaining titles, and a menu pick reports its item title the same way. The constructor reads the
 * attributes and calls initView. getItem later finds a button or menu item by the string of a
 * resource.
 */
package com.obnorel.library.widget.footbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.obnorel.library.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FootBarTool extends LinearLayout implements android.view.View.OnClickListener{
	protected static final String TAG = FootBarTool.class.getSimpleName();
	/**
	 * Static, so a barMaxCount attribute read by one instance changes the limit for every instance
	 * created after it.
	 */
	private static int MAX_COUNT = 5;
	/**
	 * Computed once when the class loads, from the starting value 5, so it stays 4 even after
	 * MAX_COUNT changes.
	 */
	public static final int MORE_POSITION = MAX_COUNT -1;
	private Context mContext;
	private int mCount; // mTextArr.length
	private String[] mTextArr;
	private int[] mIconReId;
	private int[] mDisableIconResId;
	private OnClickListener mOnClickListener;
	private PopupMenu mMoreMenu;
	private View[] mSubView;
	private List<FootBarBtn> mButtons;
	public FootBarTool(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		if(attrs == null){
			Log.e(TAG,"BottomBarTool attrs is null");
			return;
		}
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.BottomBarLayout);
		MAX_COUNT = ta.getInteger(R.styleable.BottomBarLayout_barMaxCount,MAX_COUNT);
		int id = ta.getResourceId(R.styleable.BottomBarLayout_barTitles, 0);
		if(id != 0){
			mTextArr = getResources().getStringArray(id);
			mCount = mTextArr.length;
		}
		
		id = ta.getResourceId(R.styleable.BottomBarLayout_barIcons, 0);		
		mIconReId = getIcons(id);
		
		id = ta.getResourceId(R.styleable.BottomBarLayout_barDisabledIcons, 0);
		mDisableIconResId = getIcons(id);
		setOrientation(HORIZONTAL);
		// With no titles array, mCount stays 0 and the bar is left without buttons.
		if(mCount != 0){
			initView(mCount);
		}
		
		ta.recycle();
	}
	
	/**
	 * getIntArray only supplies an array of the right length. Each entry is then overwritten with
	 * the resource id at that index of the typed array, so the result holds drawable ids, or is
	 * null when no array is given.
	 */
	private int[] getIcons(int id){
		if (id != 0) {
			int[] array = getResources().getIntArray(id);
			final TypedArray ta = mContext.getResources().obtainTypedArray(id);

            for (int j = 0, n = array.length; j < n; j++) {
                array[j] = ta.getResourceId(j, 0);
            }
            ta.recycle();
            return array;
            		
		} else {
			return null;
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initView(int count){
		removeAllViews();
		mButtons = new ArrayList<FootBarBtn>();
		// One entry per visible slot. When count exceeds MAX_COUNT the loop returns at the last
		// slot, so it never writes past this length. For example, count 7 with MAX_COUNT 5 gives 5
		// slots.
		mSubView = new View[count>MAX_COUNT?MAX_COUNT:count];
		for(int i = 0; i < count; i++){
			FootBarBtn v = getBtnView(mContext);
			mButtons.add(v);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			addView(v, lp);
			mSubView[i] = v;
			v.findViewById(R.id.id_btn_bottom_bar);

			if((count > MAX_COUNT) && (i==MAX_COUNT-1)){// the last slot becomes the "more" button
				v.setText(R.string.btn_more_text);
				v.setIcon(R.drawable.more,0);
				// In that example, slots 0 to 3 show titles 0 to 3, and slot 4 becomes "more" with
				// 7 - 5 + 1 = 3 menu entries: titles 4, 5 and 6.
				int moreMenuCount = count - MAX_COUNT + 1;
				initMoreMenu(mContext,v,moreMenuCount);
				v.setOnClickListener(new View.OnClickListener() {
					// 点击弹出菜单
					@Override
					public void onClick(View v) {
						mMoreMenu.show();
					}
				});
				return;
			}
			
			String title = mTextArr[i];
			v.setText(title);
			// The tag is the title that onClick passes to the listener and that getItem matches.
			// The more button gets no tag.
			v.setTag(title);
			// Without an icons attribute the button keeps its title alone.
			if(mIconReId != null && mDisableIconResId != null){
				// Icon arrays are read at the same index as the titles.
				v.setIcon(mIconReId[i],mDisableIconResId[i]);
			}else if(mIconReId != null){
				v.setIcon(mIconReId[i],0);
			}
			v.setOnClickListener(this);
		}
	}
	
	public int getCount(){
		return mCount;
	}

	public View getButtonView(int pos){
		View view = null;   
		// Out-of-range positions are logged and return null.
		if(pos >=mSubView.length || pos <0){
			Log.v(TAG, " getView pos:"+pos + " is illegal");
		}else{
			view = mSubView[pos];
		}
		return view;
	}
	
	public FootBarBtn getBtnView(Context context){
		return (FootBarBtn) LayoutInflater.from(context).inflate(R.layout.btn_bottombar, null,true);
	}

	@Override
	public void onClick(View v) {
		if(mOnClickListener != null){
			mOnClickListener.onClick((String) v.getTag());
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initMoreMenu(Context context,View view,int total) {
		// The popup is built once per instance. Later initView calls reuse the first menu, which
		// keeps its anchor and items.
		if (mMoreMenu == null) {
			mMoreMenu = new PopupMenu(context, view);
			// 更多的menu响应
			mMoreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if(mOnClickListener != null){
						mOnClickListener.onClick(item.getTitle().toString());
					}
					return true;
				}
			});

			// 添加菜单项
			Menu menu = mMoreMenu.getMenu();
			for (int i = 0; i < total; i++) {
				// Entry i shows title MAX_COUNT + i - 1, the first title with no visible slot, and
				// uses that index as its item id.
				MenuItem it = menu.add(Menu.NONE, MAX_COUNT+i-1, i, mTextArr[MAX_COUNT+i-1]);
				it.setIcon(android.R.drawable.ic_menu_delete);
			}
		}
	}

	public interface OnClickListener{
		void onClick(String title);
	}
	

	
	public void setOnClickListener(OnClickListener l){
		mOnClickListener = l;
	}
	
	/**
	 * Searches visible buttons by tag first, then the more-menu items by title. Returns the
	 * FootBarBtn, the MenuItem, or null when nothing matches.
	 */
	public Object getItem(int resid) {
		Object o = null;
		String key = getContext().getString(resid);
		for(FootBarBtn button:mButtons){
			if(key.equals(button.getTag())){
				return button;
			}
		}
		
		if(mMoreMenu != null){
			Menu menu =  mMoreMenu.getMenu();
			int total = menu.size();
			for(int i = 0;i<total;i++){
				MenuItem item = menu.getItem(i);
				if(key.equals(item.getTitle().toString())){
					return item;
				}
	
			}
		}else{
			return null;
		}
		return o;
	}
}
