/*
 * Adds JPush push-service setup on top of the base startup, and runs it after storage and crash
 * handling are in place.
 */
package com.obnorel.chere;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class CHereApplication extends BaseApplication {
	private static final String TAG = CHereApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		Log.d(TAG, "[CHereApplication] onCreate");
		super.onCreate();
		JPushInterface.init(this);//设置极光推送服务
	}
}
