package com.obnorel.chere.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;

import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.providers.UserDataRepository;

import java.net.InetAddress;
import java.util.List;

/**
 * Static helpers for the stored device, preferences, the address a device of login type 0 is
 * reached at, and the GL textures of the video cells.
 */
public class CredentialHelper {

	/**
	 * Resolves a host name to the address the camera is reached at; an address that can't be
	 * resolved is returned as it is. Runs off the UI thread.
	 */
	public static String convertAddress(String address) {
		try {
			return InetAddress.getByName(address).getHostAddress();
		} catch (Exception e) {
			return address;
		}
	}

	public static String decode(String address) {
		return convertAddress(address);
	}

	public static int getDeviceCount(Context context) {
		return new UserDataRepository(context).loadDevices().size();
	}

	/**
	 * The user name of the first stored device, or "" when none is stored.
	 */
	public static String getUserName(Context context) {
		List<Device> devices = new UserDataRepository(context).loadDevices();
		return devices.isEmpty() ? "" : devices.get(0).getUsername();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * Uploads the bitmap as a GL texture on the GL thread, tells the native side that it is
	 * texture slot type of the cell, and returns the texture id.
	 */
	public static int setCellBitmap(int cell, Context context, Bitmap bitmap, int type) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		NativeVideo.glSetTextureId(cell, ids[0], type);
		return ids[0];
	}

	public static void setCellIcon(int cell, Context context, int drawableId, int type) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		setCellBitmap(cell, context, bitmap, type);
		bitmap.recycle();
	}
}
