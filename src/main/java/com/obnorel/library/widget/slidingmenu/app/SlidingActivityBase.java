/*
 * Contract for an activity that hosts a SlidingMenu: toggling between content, main menu and
 * secondary menu, setting the view behind the content, and reaching the menu itself.
 */
package com.obnorel.library.widget.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.obnorel.library.widget.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {
	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(View view);

	void setBehindContentView(int layoutResID);

	SlidingMenu getSlidingMenu();

	void setSlidingActionBarEnabled(boolean enabled);
}
