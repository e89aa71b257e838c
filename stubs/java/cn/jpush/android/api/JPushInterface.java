package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's Android client, which no registry serves. It keeps its state on
 * the device: init makes a registration id once and keeps it; stopPush and resumePush keep a flag.
 */
public class JPushInterface {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push_client", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		if (getRegistrationID(context).length() == 0) {
			prefs(context).edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onFragmentResume(Context context, String name) {
	}

	public static void onFragmentPause(Context context, String name) {
	}
}
