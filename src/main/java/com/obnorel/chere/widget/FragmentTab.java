package com.obnorel.chere.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Keeps one fragment per tab class, created lazily with the no-arg constructor and then reused.
 * context must be an android.support.a.a.i. Otherwise only an error is logged here, and tab
 * switches throw ClassCastException.
 */
public class FragmentTab {

	public Class<?> tabClasses[];
	public int currentTab = 0;
	public Context context;
	public int containerId; // 自定义fragment容器

	public View rootView; // 父view
	private android.support.a.a.h fragments[];
	private static String TAG = "FragmentTab";
	
	public FragmentTab(Context context, View rootView, int containerId,
			Class<?>... tabs) {
		super();
		this.context = context;
		this.containerId = containerId;
		this.rootView = rootView;
		this.tabClasses = tabs;
		fragments = new android.support.a.a.h[tabClasses.length];
		if (!(context instanceof android.support.a.a.i)) {
			Log.e(TAG, "FragmentTab init failed, Caused By context instance SherlockFragmentActivity failed!");
		}
	}

	public void showTab(int indx) {
		// A failed instantiation is only logged. The slot stays null, yet currentTab still
		// changes.
		try {
			if(fragments[indx] == null)
				fragments[indx] = (android.support.a.a.h) tabClasses[indx]
						.newInstance();
			((android.support.a.a.i)context).f().a()
					.b(containerId, fragments[indx]).a();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		currentTab = indx;
	}

	public void changeTab(int indx) {
			// The current tab's fragment must exist, so showTab has to run first.
			fragments[currentTab].q();

		// A first visit uses a different transaction from a return to the stored instance.
		if (fragments[indx] == null) {
			try {
				fragments[indx] = (android.support.a.a.h) tabClasses[indx]
						.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			((android.support.a.a.i)context).f().a()
					.b(fragments[currentTab]).a(containerId, fragments[indx])
					.b();
		} else {
			((android.support.a.a.i)context).f().a()
					.b(fragments[currentTab])
					.c(fragments[indx])
					.b();
		}
		// pre keeps the old tab so the listener gets both fragments.
		int pre = currentTab;
		currentTab = indx;
		fragments[currentTab].p();
		if (listener != null) {
			listener.onTabChanged(
					fragments[pre],
					fragments[currentTab]);
		}
	}

	public interface OnTabChangedListener {
		public void onTabChanged(android.support.a.a.h pre, android.support.a.a.h next);
	}

	private OnTabChangedListener listener;

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		this.listener = listener;
	}
}
