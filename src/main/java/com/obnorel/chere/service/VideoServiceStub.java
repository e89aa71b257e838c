package com.obnorel.chere.service;

import android.content.Context;
import android.os.RemoteException;

import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.LiveManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;

/**
 * Root binder; it builds the live manager and device repository once and hands out the same
 * instances.
 */
public class VideoServiceStub extends ServiceConnectAdapter.Stub {

	private Context context;
	private LiveManager liveManager;
	private DeviceManager deviceRepository;
	
	public VideoServiceStub(Context context) {
		this.context = context;
		// Built before the repository; it reaches the repository only through getDeviceManager at
		// call time. Its constructor runs native init before initCount below.
		this.liveManager=new LiveStreamManager(context,this);	
		this.deviceRepository=new DeviceRepository(context);
		
		try {
			if(deviceRepository.getDevices().size()>0)
			{				
				// The native side is sized from the first device's channel count. With no stored
				// devices, initCount is not called here.
				NativeVideo.initCount(deviceRepository.getDevices().get(0).getChannelCount());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public LiveManager getLiveManager() {	
		return this.liveManager;
	}

	@Override
	public DeviceManager getDeviceManager() {		
		return this.deviceRepository;
	}
}
