/*
 * Sets up shared app state when the process starts. It records the device's per-app memory class,
 * creates a storage root on external storage with fixed subfolders, installs the crash handler and
 * schedules a one-time crash-file cleanup. getImageDir and getCrashDir build their paths from
 * storageRoot, so they point inside it only after createStorageDirs has run. Before that,
 * storageRoot is the empty string and they return "/image" and "/crash".
 */
package com.obnorel.chere;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaseApplication extends Application {
	public static int memoryClass;
	public static String storageRoot = "";
	public static String[] folderNames = new String[] { "image", "capture",
			"crash", "log" };



	/**
	 * Soft references let the runtime reclaim cached bitmaps under memory pressure, so a lookup
	 * can find a key whose reference now yields null.
	 */
	public Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public static String getImageDir() {
		return storageRoot + "/image";
	}


	public static String getCrashDir() {
		return storageRoot + "/crash";
	}

	public void createStorageDirs() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ktplayer");
		// storageRoot is set before the mkdirs attempt, so it holds the path even if creating the
		// folder fails.
		storageRoot = file.getAbsolutePath();
		if (!file.exists()) {
			file.mkdirs();
		}

		for (String name : folderNames) {
			file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/ktplayer/" + name);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	public void onCreate() {
		super.onCreate();
		Log.v("ObnorelApplication", "onCreate");
		memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
		// This must run before CrashHandler.getInstance, because the handler's constructor reads
		// getCrashDir, which depends on storageRoot.
		this.createStorageDirs();
		final CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// Clears crash .txt files 20 seconds after start (20 * 1000 ms), then ends the timer's
		// thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				crashHandler.clearCrashFiles();
				timer.cancel();
			}
		}, 20 * 1000);
	}

	public void onTerminate() {
		super.onTerminate();


	}

}
