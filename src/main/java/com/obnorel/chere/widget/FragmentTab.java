/*
 * Switches a container between tab fragments in two ways. showTab replaces the container's
 * content. changeTab hides the current fragment and adds or shows the target, calling onPause and
 * onResume directly and then notifying the listener. Both methods share currentTab. changeTab
 * needs the fragment at currentTab to exist already, as it is after a showTab.
 */
package com.obnorel.chere.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

/**
 * Keeps one fragment per tab class, created lazily with the no-arg constructor and then reused.
 * context must be a FragmentActivity. Otherwise only an error is logged here, and tab
 * switches throw ClassCastException.
 */
public class FragmentTab {

	public Class<?> tabClasses[];
	public int currentTab = 0;
	public Context context;
	public int containerId; // 自定义fragment容器

	public View rootView; // 父view
	private Fragment fragments[];
	private static String TAG = "FragmentTab";
	
	public FragmentTab(Context context, View rootView, int containerId,
			Class<?>... tabs) {
		super();
		this.context = context;
		this.containerId = containerId;
		this.rootView = rootView;
		this.tabClasses = tabs;
		// Parallel to tabClasses, one slot per tab.
		fragments = new Fragment[tabClasses.length];
		if (!(context instanceof FragmentActivity)) {
			Log.e(TAG, "FragmentTab init failed, Caused By context instance SherlockFragmentActivity failed!");
		}
	}

	/**
	 * Commits with commit(), unlike changeTab, which allows state loss.
	 */
	public void showTab(int indx) {
		try {
			if(fragments[indx] == null)
				fragments[indx] = (Fragment) tabClasses[indx]
						.newInstance();
			((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
					.replace(containerId, fragments[indx]).commit();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Updated even when instantiation threw.
		currentTab = indx;
	}

	/**
	 * Hide and show keep every visited fragment attached; a tab is added to the container only the
	 * first time it is visited.
	 */
	public void changeTab(int indx) {
			fragments[currentTab].onPause();

		if (fragments[indx] == null) {
			try {
				fragments[indx] = (Fragment) tabClasses[indx]
						.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
					.hide(fragments[currentTab]).add(containerId, fragments[indx])
					.commitAllowingStateLoss();
		} else {
			((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
					.hide(fragments[currentTab])
					.show(fragments[indx])
					.commitAllowingStateLoss();
		}
		// The previous index is kept for the listener. If indx equals currentTab, both listener
		// arguments are the same fragment.
		int pre = currentTab;
		currentTab = indx;
		fragments[currentTab].onResume();
		if (listener != null) {
			listener.onTabChanged(
					fragments[pre],
					fragments[currentTab]);
		}
	}

	public interface OnTabChangedListener {
		public void onTabChanged(Fragment pre, Fragment next);
	}

	private OnTabChangedListener listener;

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		this.listener = listener;
	}
}
