/*
 * Static helpers for path strings, the soft keyboard and external storage lookups; getSdCardDir
 * and TEnvironment call each other's storage methods.
 */
package com.obnorel.library.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.Locale;
import java.util.Set;

public class Utils {

	/**
	 *
	 * /a/b/c/ ->c /a/b/c -->c
	 */
	public static String getFileNameFromPath(String strPath) {
		if (strPath == null) {
			return null;
		}

		// Remove the last /
		if (strPath.endsWith("/")) {
			// Only one trailing slash is removed, so "/" gives an empty string.
			strPath = strPath.substring(0, strPath.length()-1);
		}

		int nPos = strPath.lastIndexOf("/");
		if (nPos == -1) {
			return strPath;
		}
		return strPath.substring(nPos+1);
	}

	public static void hideSoftkeyword(Activity act){
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if (act.getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager)act.
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showSoftkeyword(Activity act) {
		InputMethodManager inputMethodManager = (InputMethodManager) act.
			getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			// toggleSoftInput flips the keyboard state, so it hides the keyboard again if it is
			// already showing.
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/*
	 * Returns /sdcard when it is a known external storage mount point,
	 * otherwise the external storage directory reported by the system.
	 * */
	public static String getSdCardDir() {
		Set<String> sdcard = TEnvironment.getExternalStorageDirectory();
		// May return null when /sdcard is not in the set and storage is not mounted.
		return sdcard.contains("/sdcard") ? "/sdcard" : getExternalStorageDirectory();
	}
	
	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static String getExternalStorageDirectory() {
		String sdcard = null;
		if (isSDCardMounted()) {
			File file = Environment.getExternalStorageDirectory();
			sdcard = file.getPath();
		}
		// Null unless the storage state is MEDIA_MOUNTED.
		return sdcard;
	}

	public static String replaceFirstStr(String source, String target,
			String replacement) {
		String result = null;
		if(target==null || source==null || replacement==null)
			return null;
		// Equal target and replacement return source unchanged even without the prefix; otherwise
		// a source not starting with target throws. ("/sdcard/x", "/sdcard",
		// "/storage/emulated/0") gives "/storage/emulated/0/x".
		if(target.equals(replacement)){
			return source;
		}else if(source.startsWith(target)){
			result = replacement + source.substring(target.length());
		}else{
			throw new RuntimeException("target str invalid!");
		}
		return result;
	}
	
	
	public static String getExtFromFilename(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		// A dot at index 0 marks a hidden name, so ".nomedia" gives ""; "Photo.JPG" gives "jpg",
		// and filename must not be null.
		if (dotPosition != -1 && dotPosition != 0) {
			return filename.substring(dotPosition + 1, filename.length())
					.toLowerCase(Locale.US);
		}
		return "";
	}

	public static String getFileParent(String strFilePath) {
		if (strFilePath == null) {
			return null;
		}
		File file = new File(strFilePath);
		// Null for a path with no parent, such as "a.txt".
		String strFileParentPath = file.getParent();
		return strFileParentPath;
	}

	public static boolean isEmptyStr(String str){
		return str == null || str.isEmpty();
	}
}
