package android.support.a.a;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stand-in: support-v4's DialogFragment under its obfuscated name, handing on to the real one.
 */
public class g extends h {
	/** show */
	public void a(k manager, String tag) { show(manager.manager, tag); }
	/** setCancelable */
	public void b(boolean cancelable) { setCancelable(cancelable); }
	/** dismiss */
	public void a() { dismiss(); }

	@Override public Dialog onCreateDialog(Bundle b) { return c(b); }
	public Dialog c(Bundle b) { return super.onCreateDialog(b); }
	@Override public void onSaveInstanceState(Bundle b) { e(b); }
	public void e(Bundle b) { super.onSaveInstanceState(b); }
}
