/*
 * Callback with no arguments, run when an animation ends.
 */
package com.obnorel.library.widget;

public interface OnAnimatorEndListener {
	public void onAnimatorEnd();
}
