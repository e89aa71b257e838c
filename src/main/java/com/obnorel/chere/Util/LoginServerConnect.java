/*
 * Keeps the remote adapter received when the service binds and hands out its live manager on
 * request. getLiveManager needs onServiceConnected to have run first; if the remote call fails,
 * the error is printed and null is returned.
 */
package com.obnorel.chere.Util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obnorel.chere.service.binder.LiveManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;

/**
 * ServiceConnection 回调 serviceConnection
 * 
 */
public class LoginServerConnect implements ServiceConnection {
	private static String TAG = "LoginServerConnect";
	private ServiceConnectAdapter mServerConnect;

	/**
	 * A disconnect does not clear mServerConnect, so getLiveManager keeps calling the last adapter
	 * it received.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Keeps the service's adapter for getLiveManager.
		Log.v(TAG, "serviceConnection");
		mServerConnect = ServiceConnectAdapter.Stub.asInterface(service);
	}

	public LiveManager getLiveManager() {
		LiveManager liveManager = null;
		try {
			liveManager = mServerConnect.getLiveManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return liveManager;
	}

}
