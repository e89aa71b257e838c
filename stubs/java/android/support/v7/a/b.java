package android.support.v7.a;

import android.os.Bundle;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;

/**
 * Stand-in: appcompat-v7's ActionBarActivity under its obfuscated name. It must also be the
 * obfuscated FragmentActivity (android.support.a.a.i), so it hands the action bar work on to the
 * real AppCompatDelegate, as ActionBarActivity itself does.
 */
public class b extends android.support.a.a.i implements AppCompatCallback {
	private AppCompatDelegate delegate;

	private AppCompatDelegate delegate() {
		if (delegate == null) {
			delegate = AppCompatDelegate.create(this, this);
		}
		return delegate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		delegate().installViewFactory();
		delegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		delegate().onPostCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		delegate().setContentView(layoutResID);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		delegate().onPostResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		delegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		delegate().onDestroy();
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
	}

	@Override
	public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
		return null;
	}
}
