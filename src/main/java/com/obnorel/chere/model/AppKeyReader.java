/*
 * Reads JPUSH_APPKEY from the app's manifest meta-data and returns it only if it is exactly 24
 * characters long. A missing package, meta-data or key, or any other length, gives null.
 */
package com.obnorel.chere.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppKeyReader {
	public static String readAppKey(Context context) {
		String appKey = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = null;
			if (null != applicationInfo) {
				metaData = applicationInfo.metaData;
			}
			if (null != metaData) {
				appKey = metaData.getString("JPUSH_APPKEY");
				if ((null == appKey) || appKey.length() != 24) {
					appKey = null;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return appKey;
	}


}
