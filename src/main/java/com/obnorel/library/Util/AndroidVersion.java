package com.obnorel.library.Util;

import android.os.Build;

public class AndroidVersion {
	/**
	 * True from Android 3.2 (API 13) on.
	 */
	public static boolean isHoneycombMr2OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}
}
