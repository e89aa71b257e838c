package com.a.a.a;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Stand-in: nineoldandroids' AnimatorProxy under its obfuscated name, handing on to the real one.
 */
public final class a {
	private final AnimatorProxy proxy;

	private a(AnimatorProxy proxy) { this.proxy = proxy; }

	/** wrap */
	public static a a(View view) { return new a(AnimatorProxy.wrap(view)); }

	/** setTranslationY */
	public void a(float value) { proxy.setTranslationY(value); }
}
