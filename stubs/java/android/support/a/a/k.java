package android.support.a.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: support-v4's FragmentManager and FragmentTransaction under their obfuscated names,
 * handing on to the real ones.
 */
public class k {
	final FragmentManager manager;

	k(FragmentManager manager) { this.manager = manager; }

	/** beginTransaction */
	public T a() { return new T(manager.beginTransaction()); }
	/** findFragmentByTag */
	public h a(String tag) { return (h) manager.findFragmentByTag(tag); }
	/** getFragments */
	public List<h> b() {
		List<h> list = new ArrayList<h>();
		if (manager.getFragments() != null) {
			for (Fragment fragment : manager.getFragments()) {
				list.add((h) fragment);
			}
		}
		return list;
	}

	/** FragmentTransaction */
	public static class T {
		private final FragmentTransaction transaction;

		T(FragmentTransaction transaction) { this.transaction = transaction; }

		/** remove */
		public T a(h fragment) { transaction.remove(fragment); return this; }
		/** hide */
		public T b(h fragment) { transaction.hide(fragment); return this; }
		/** show */
		public T c(h fragment) { transaction.show(fragment); return this; }
		/** add */
		public T a(int id, h fragment) { transaction.add(id, fragment); return this; }
		/** replace */
		public T b(int id, h fragment) { transaction.replace(id, fragment); return this; }
		/** commit */
		public int a() { return transaction.commit(); }
		/** commitAllowingStateLoss */
		public int b() { return transaction.commitAllowingStateLoss(); }
	}
}
