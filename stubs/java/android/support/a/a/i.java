package android.support.a.a;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in: support-v4's FragmentActivity under its obfuscated name.
 */
public class i extends FragmentActivity {
	/** getSupportFragmentManager */
	public k f() { return new k(getSupportFragmentManager()); }
}
