package com.obnorel.chere.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

/**
 * Shared base: keeps one reused toast, runs the restart hooks from onStart, and cancels the toast
 * and tracked tasks in onStop.
 */
public class BaseActivity extends ActionBarActivity {
	private Toast toast = null;
	private AsyncTaskManager taskManager = new AsyncTaskManager();

	public void showToast(String toastSnippet) {
		// A single Toast is reused, so repeated calls replace the text instead of queueing more
		// toasts.
		if (toast == null) {
			toast = Toast.makeText(getBaseContext(), toastSnippet,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(toastSnippet);
		}

		toast.show();

	}

	private volatile boolean pendingRestart = false;
	private volatile boolean stopped = false;

	protected final void setPendingRestart(boolean pendingRestart) {
		this.pendingRestart = pendingRestart;
	}

	/**
	 * Activities can override this interface to opt for being notified when a
	 * restart happens.
	 * 
	 * @param onStart
	 *            {@code true} when the activity is currently in the starting
	 *            phase
	 */
	protected void onRestartRequested(boolean onStart) {
		// do nothing in base class.
	}

	protected final boolean getPendingRestart() {
		return pendingRestart;
	}

	/**
	 * @return whether or not the activity needs to be restarted as part of
	 *         passing {@link #onStart()}
	 */
	protected boolean needsRestart() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key clicks this view when it exists; otherwise the key gets normal handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			View drawerToggle = findViewById(1862270977);
			if (drawerToggle != null) {
				drawerToggle.performClick();
				return true;
			}

		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		Log.d(BaseActivity.class.getSimpleName(), "onPause");
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		Log.d(BaseActivity.class.getSimpleName(), "onResume");
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStart() {
		Log.d(BaseActivity.class.getSimpleName(), "onStart");
		super.onStart();
		stopped = false;

		// needsRestart takes precedence and leaves pendingRestart untouched. A pending flag is
		// cleared before the callback so that it fires only once.
		if (needsRestart()) {
			onRestartRequested(true);
		} else if (getPendingRestart()) {
			setPendingRestart(false);
			onRestartRequested(true);
		}
	}

	@Override
	protected void onStop() {
		Log.d(BaseActivity.class.getSimpleName(), "onStop");
		stopped = true;
		// Dropping the toast makes showToast create a fresh one after the activity starts again.
		if(toast!=null){
		toast.cancel();
		toast=null;
		}
		taskManager.cancelAll();
		super.onStop();
	}
}
