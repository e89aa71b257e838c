/*
 * Handles uncaught exceptions for the whole process. init stores the context, saves the previous
 * default handler, installs this one and snapshots app and Build fields into deviceInfo. On a
 * crash it writes those properties and the stack trace to a new .txt file in the crash directory
 * and shows a toast on a pool thread. It then hands the exception to the previous handler, or
 * pauses and kills the process. init must come before any crash, since file naming and the toast
 * use the stored context.
 */
package com.obnorel.chere;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.obnorel.chere.model.CredentialHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
@SuppressWarnings("unused")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;

	private static CrashHandler instance;
	private Context context;
	/**
	 * Filled once by collectDeviceInfo and written at the top of every crash file.
	 */
	private Properties deviceInfo=new Properties();

	private File crashDir = null;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
		crashDir = new File(BaseApplication.getCrashDir());
		if (!crashDir.exists()) {
			crashDir.mkdirs();
		}
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		// Locking on the class means concurrent first calls still create a single instance.
		synchronized (CrashHandler.class) {
			if (instance == null) {
				instance = new CrashHandler();
			}
		}
		return instance;
	}

	/**
	 * 处理崩溃
	 * @param ex
	 * @return true: 异常为空 false: 已记录该崩溃
	 */
	private boolean handleCrash(Throwable ex) {
		if (ex == null) {  
			return true; 
		} else {
			saveCrashLog(ex);
			showCrashToast(ex);
			return false;
		}
	}
	
	private String saveCrashLog(Throwable ex) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// Each cause in the chain is printed again in full after the main trace.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = stringWriter.toString();
		
		printWriter.close();
		String fileName = null;
		try {

			File crashFile = new File(crashDir, createFileName());
			fileName=crashFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(crashFile); 
			// Properties.store writes comment lines and then key=value pairs. The file is then
			// reopened in append mode below so the trace follows them.
			deviceInfo.store(fos, "");
			fos.flush();
			fos.close();
			Log.v("CrashHandler", "fileName:"+fileName);
			FileWriter writer2 = new FileWriter(fileName,true);  
			BufferedWriter buffwriter = new BufferedWriter(writer2);
			// Splitting on newline-tab breaks the trace before each frame line. For example, "E:
			// msg\n\tat a.b()\n\tat c.d()" becomes three pieces, and each is written on its own
			// line ending in tab-newline.
			String []s= result.split("\n\t");	
			buffwriter.write("stackTrace: ");
			buffwriter.write("\t\n");	
			for(int i=0;i<s.length;i++){
				buffwriter.write(s[i]);
				buffwriter.write("\t\n");		
			}	
			buffwriter.close();
			writer2.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while writing makes the method return null instead of a path.
			fileName = null;
		}
		 return fileName;
	}


	private void showCrashToast(final Throwable ex) {
		TaskExecutor.execute(new Runnable() {
			public void run() {
				// A Toast needs a Looper on the calling thread. Looper.loop blocks, so this pool
				// thread stays busy afterwards.
				Looper.prepare();
				Toast.makeText(
						context,
						context.getResources().getString(R.string.app_name)
								+ ex.getLocalizedMessage(),
						3).show();
				Looper.loop();
			}
		});
	}

	private String[] listCrashFiles() {
		File dir = crashDir;
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only .txt and .dmp names are listed.
				return name.endsWith(".txt") || name.endsWith(".dmp");
			}
		};
		// File.list returns null if the directory is missing or cannot be read, which the caller
		// checks for.
		return dir.list(filter);
	}

	public void init(Context ctx) {
		this.context = ctx;
		crashDir = new File(BaseApplication.getCrashDir());
		if (!crashDir.exists()) {
			crashDir.mkdirs();
		}
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); 
		Thread.setDefaultUncaughtExceptionHandler(this);
		collectDeviceInfo();
	}
	public void clearCrashFiles() {
		deleteOldCrashFiles();
	}
	public void deleteOldCrashFiles() {
		TaskExecutor.execute(new Runnable() {
			public void run() {
				String[] files = listCrashFiles();
				if (files != null && files.length > 0) {
					TreeSet<String> set = new TreeSet<String>();
					// The TreeSet sorts the names and drops duplicates before deletion.
					set.addAll(Arrays.asList(files));
					for (String fileName : set) {
						try {
							// Any name containing "dmp" is kept, so .dmp files survive and only
							// .txt files are deleted.
							if(fileName.contains("dmp")){
								continue;
							}else{
								File cr = new File(crashDir, fileName);
								cr.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/** 收集设备参数信息  */
	public void collectDeviceInfo() {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			deviceInfo.put("sdkVersion", (String.valueOf(Build.VERSION.SDK) == null ? "not set"
							: String.valueOf(Build.VERSION.SDK)));
			if (pi != null) {
				deviceInfo.put("versionName", (pi.versionName == null ? "not set"
								: pi.versionName));
				deviceInfo.put("versionCode", (String.valueOf(pi.versionCode) == null ? "not set"
								: String.valueOf(pi.versionCode)));
			}
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// getMemoryClass reports the app's heap limit in megabytes.
			deviceInfo.put("appMemLimit", String.valueOf(am.getMemoryClass()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reflection copies every declared field of Build by name. field.get(null) reads static
		// values, and a field that fails is logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), (String.valueOf(field.get(null))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public String getDeviceId2() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public String createFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The name follows the pattern crash-<brand>-<model>-<device id>-<yyyyMMdd_HHmmss>-<user
		// name>-.txt. A null user name becomes the text "null" through string concatenation.
		String deviceName = Build.BRAND + "-" + Build.MODEL + "-"+getDeviceId2();
		String userName = "" + CredentialHelper.getUserName(context);
		return new StringBuffer("crash-").append(deviceName).append("-")
				.append(formatter.format(date)).append("-").append(userName)
				.append("-").append(".txt").toString();
	}


	public void uncaughtException(Thread thread, Throwable ex) {
		// A null exception goes straight to the kill branch. A recorded crash is handed to the
		// previous handler when one exists, and otherwise the process is killed.
		if (!handleCrash(ex) && defaultHandler!=null) {
			//如果用户没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The one-second pause gives the toast posted on the pool thread time to appear
				// before the process ends.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
