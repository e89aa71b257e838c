/*
 * Sets up the app process at startup: onCreate records the heap memory class, creates a fixed
 * folder tree on external storage, shares its root with BaseApplication, initializes CrashHandler
 * and schedules a one-time clearing of crash files. The static path getters join rootPath with a
 * subfolder name, so they depend on detectFile having run first. getPhotoOriginal decodes image
 * files into bitmaps and keeps them in a per-instance soft-reference cache keyed by path.
 * isServiceRunning scans the system's running services for one class name.
 */
package com.obnorel.library;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.obnorel.chere.BaseApplication;
import com.obnorel.chere.CrashHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ObnorelApplication extends Application {

    public static final String APP_PATH = "ktplayer";

    public static final String IMAGE_PATH = "image";
    public static final String CAPTURE_PATH = "capture";
    public static final String CRASH_PATH = "crash";
    public static final String LOG_PATH = "log";

    public final static int MIN_MEMORY = 64;

    /**
     * Set in onCreate from getMemoryClass, the approximate per-app heap limit in megabytes; it
     * stays 0 if read before onCreate.
     */
    public static int memClass;

    private static final String TAG = "ObnorelApplication";

    /**
     * Empty until detectFile runs, so a getter called earlier returns a bare suffix such as
     * "/image".
     */
    public static String rootPath = "";

    public static final String FILE_SPLIT = "/";

    /**
     * Each name becomes one subfolder under the root, which detectFile creates if it is absent.
     */
    public static String[] PATH_FILE = { IMAGE_PATH, CAPTURE_PATH, CRASH_PATH, LOG_PATH };

    public static final String UPLOAD_URL = "http://tracker.example/depotapp/upload/";

    public final static int MESSSAGE_NOTIFY = 1;

    public static final boolean IS_ONLY_GLVIEW = true;

    /**
     * Soft references let the VM reclaim bitmaps under memory pressure; getPhotoOriginal drops
     * entries whose bitmap was cleared or recycled and decodes the file again.
     */
    public Map<String, SoftReference<Bitmap>> mPhotoOriginalCache = new HashMap<String, SoftReference<Bitmap>>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        memClass = am.getMemoryClass();
        // Runs before crashHandler.init, so the shared root and its crash folder exist when the
        // handler starts.
        detectFile();

        final CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        final Timer finishReportTimer = new Timer();
        // Runs once, 20000 ms (20 s) after onCreate, on the Timer's own background thread rather
        // than the main thread, and then ends that thread.
        finishReportTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                crashHandler.clearCrashFiles();
                finishReportTimer.cancel();
            }
        }, 20000);

    }

    public void detectFile() {
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_SPLIT + APP_PATH);
        rootPath = root.getAbsolutePath();
        // CrashHandler writes into BaseApplication's crash folder, so it shares this root.
        BaseApplication.storageRoot = rootPath;
        if (!root.exists())
            root.mkdirs();
        for (String path : PATH_FILE) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_SPLIT + APP_PATH
                    + FILE_SPLIT + path);
            if (!file.exists())
                file.mkdirs();
        }
    }

    public static String getImagePath() {
        return rootPath + FILE_SPLIT + IMAGE_PATH;
    }

    public static String getCapturePath() {
        return rootPath + FILE_SPLIT + CAPTURE_PATH;
    }

    public static String getCrashPath() {
        return rootPath + FILE_SPLIT + CRASH_PATH;
    }

    public static String getLogPath() {
        return rootPath + FILE_SPLIT + LOG_PATH;
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean runFlag = false;
        // Integer.MAX_VALUE puts no practical limit on the list, so the scan covers every running
        // service; the match is on the full class name.
        List<RunningServiceInfo> mServiceList = am.getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo info : mServiceList) {
            if ("com.obnorel.player.service.VideoService".equals(info.service.getClassName())) {
                runFlag = true;
                break;
            }
        }
        return runFlag;
    }

    public Bitmap getPhotoOriginal(String imgePath) {
        if (mPhotoOriginalCache.containsKey(imgePath)) {
            Reference<Bitmap> ref = mPhotoOriginalCache.get(imgePath);
            if (ref.get() != null && !ref.get().isRecycled())
                return ref.get();
            else
                mPhotoOriginalCache.remove(imgePath);
        }
        InputStream isPhoto = null;
        try {
            isPhoto = new FileInputStream(new File(imgePath));
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeStream(isPhoto);
            // decodeStream returns null for data it cannot decode; throwing here routes that case
            // to the catch, so a missing file and an undecodable one both give null and nothing is
            // cached.
            if (bitmap == null) {
                throw (new FileNotFoundException(imgePath + "is not find"));
            }
            mPhotoOriginalCache.put(imgePath, new SoftReference<Bitmap>(bitmap));
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            // Closes the stream on both the success and the failure path; an error from close is
            // ignored.
            if (isPhoto != null) {
                try {
                    isPhoto.close();
                } catch (IOException e) {
                }
            }
        }

    }
}
