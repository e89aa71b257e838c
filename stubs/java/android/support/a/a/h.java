package android.support.a.a;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: support-v4's Fragment under its obfuscated name. Each lifecycle method of the real
 * class calls the letter the app overrides, and the letter hands on to the real method. It rests
 * on the real DialogFragment, which acts as a plain Fragment when added to a container, so that
 * g (DialogFragment) can be an h as the app's casts need.
 */
public class h extends DialogFragment {
	/** getActivity */
	public i h() { return (i) getActivity(); }
	/** isResumed */
	public boolean m() { return isResumed(); }
	/** getView */
	public View o() { return getView(); }
	/** getString */
	public String a(int resId) { return getString(resId); }

	@Override public void onCreate(Bundle b) { a(b); }
	public void a(Bundle b) { super.onCreate(b); }
	@Override public View onCreateView(LayoutInflater l, ViewGroup c, Bundle b) { return a(l, c, b); }
	public View a(LayoutInflater l, ViewGroup c, Bundle b) { return super.onCreateView(l, c, b); }
	@Override public void onActivityResult(int r, int c, Intent d) { a(r, c, d); }
	public void a(int r, int c, Intent d) { super.onActivityResult(r, c, d); }
	@Override public void onHiddenChanged(boolean hidden) { c(hidden); }
	public void c(boolean hidden) { super.onHiddenChanged(hidden); }
	@Override public void onActivityCreated(Bundle b) { d(b); }
	public void d(Bundle b) { super.onActivityCreated(b); }
	@Override public void onDestroyView() { f(); }
	public void f() { super.onDestroyView(); }
	@Override public void onResume() { p(); }
	public void p() { super.onResume(); }
	@Override public void onPause() { q(); }
	public void q() { super.onPause(); }
	@Override public void onDestroy() { r(); }
	public void r() { super.onDestroy(); }
}
