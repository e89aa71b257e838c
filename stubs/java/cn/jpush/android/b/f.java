package cn.jpush.android.b;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in: the push client's JPushInterface under its obfuscated name, handing on to the
 * stand-in under the real name.
 */
public class f {
	/** init */
	public static void a(Context context) { JPushInterface.init(context); }
	/** resumePush */
	public static void b(Context context) { JPushInterface.resumePush(context); }
	/** stopPush */
	public static void c(Context context) { JPushInterface.stopPush(context); }
	/** isPushStopped */
	public static boolean d(Context context) { return JPushInterface.isPushStopped(context); }
	/** getRegistrationID */
	public static String e(Context context) { return JPushInterface.getRegistrationID(context); }
	/** onResume */
	public static void f(Activity activity) { JPushInterface.onResume(activity); }
	/** onPause */
	public static void g(Activity activity) { JPushInterface.onPause(activity); }
}
