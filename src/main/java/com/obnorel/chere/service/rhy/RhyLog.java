/*
 * Exposes static Android-style logging calls (v, d, i, w, e) that pass a tag and message straight
 * to native methods, plus native getters and setters for the log level and write type; the native
 * library must be loaded before any of them is called.
 */
package com.obnorel.chere.service.rhy;

public class RhyLog {
	public static native int  getLogLevel();
	public static native void setLogLevel(int level);
	public static native void setLogWriteType(int type);
	
	public static void v(String tag, String msg){
		JNI_v(tag, msg);
	}
	
	public static void d(String tag, String msg){
		JNI_d(tag, msg);
	}
	
	public static void i(String tag, String msg){
		JNI_i(tag, msg);
	}
	
	public static void w(String tag, String msg){
		JNI_w(tag, msg);
	}
	
	public static void e(String tag, String msg){
		JNI_e(tag, msg);
	}
	
	public native static void JNI_i(String tag, String msg);
	public native static void JNI_d(String tag, String msg);
	public native static void JNI_e(String tag, String msg);
	public native static void JNI_w(String tag, String msg);
	public native static void JNI_v(String tag, String msg);
	
}
