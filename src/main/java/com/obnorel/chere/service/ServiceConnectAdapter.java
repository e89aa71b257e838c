/*
 * Builds one LiveManager and one DeviceManager per instance and hands them out through the
 * IServiceConnectAdapter binder interface. The LiveManager is given this adapter so it can reach
 * the device list. When stored devices exist, the native count is set from the first device's
 * getCount value.
 */
package com.obnorel.chere.service;

import android.content.Context;
import android.os.RemoteException;

import com.obnorel.chere.service.aidl.IDeviceManager;
import com.obnorel.chere.service.aidl.ILiveManager;
import com.obnorel.chere.service.aidl.IServiceConnectAdapter;

public class ServiceConnectAdapter extends IServiceConnectAdapter.Stub {

	private IDeviceManager mDeviceManager;
	private ILiveManager mLiveManager;
	private Context mContext;

	public ServiceConnectAdapter(Context context) {
		this.mContext = context;

		mLiveManager = new LiveManager(context,this);
		mDeviceManager = new DeviceManager(context);
		try {
			if (mDeviceManager.getDeviceList().size() > 0) {
				NativeVideo.initCount(mDeviceManager.getDeviceList().get(0).getCount());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public ILiveManager getLiveManager() throws RemoteException {
		return mLiveManager;
	}

	@Override
	public IDeviceManager getDeviceManager() throws RemoteException {
		return mDeviceManager;
	}

}
