/*
 * Drives live viewing through NativeVideo and reports results as toasts. play claims one of 16
 * view slots, logs the device in if needed and starts the channel stream in that slot. stopSlot,
 * stopAll and stop stop streams and free slots; stopSlot also logs a device out once none of its
 * channels is enabled. Devices are fetched through the owning service stub's device manager at
 * call time. play returns 1 for a started or busy slot and a negative code for a failure. The same
 * negative codes serve as message kinds for messageHandler.
 */
package com.obnorel.chere.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.obnorel.chere.R;
import com.obnorel.chere.service.binder.LiveManager;

/**
 * Tracks live views in 16 slots indexed 0 to 15; an index outside that range throws
 * ArrayIndexOutOfBoundsException.
 */
public class LiveStreamManager extends LiveManager.Stub {
	
	private NativeVideo nativeVideo;
	private String tag="LiveManager";
	private Context context;
	private VideoServiceStub service;
	private PlaySlot[] slots;
	
	public LiveStreamManager(Context context,VideoServiceStub service)
	{
		this.nativeVideo=new NativeVideo();
		// A null entry marks a free slot. stopAll and stop loop over all 16 entries.
		this.slots=new PlaySlot[16];
		this.context=context;
		this.service=service;
		// Native setup runs here, once per manager, before any login or start.
		nativeVideo.init();
	}
	
	@Override
	public int login(String ip, String user, int port, String pwd,int authMode) {
		// Reorders the arguments for the native call: authMode fills the native serverId slot, and
		// port goes last.
		return NativeVideo.login(user,pwd,authMode,ip,port);
	}

	@Override
	public int finish() {
		NativeVideo.fini();
		return 0;
	}
	
	@Override
	public int setDefChannel(int chn) {
		nativeVideo.setDefChannel(chn);
		return 0;
	}

	@Override
	public int setVideoSize() {
		return 0;
	}

	@Override
	public int changeCH(int rChannel) {
		nativeVideo.changeCH(rChannel);
		return 0;
	}

	@Override
	public int stopAll() {
		// Stops and frees only occupied slots. The native stop result is only logged, and 0 is
		// returned either way.
		for(int i=0;i<16;i++)
		{
			if(slots[i]!=null)
			{
				int rs=nativeVideo.stop(i);
				Log.i(tag, "play stop index"+i+" rs:"+rs);
				slots[i]=null;
			}
		}
		
		return 0;
	}

	@Override
	public int logout(int mVendorSN) {
		return nativeVideo.logout(mVendorSN);
	}

	@Override
	public int loginDevice(Device device) {
		// Returns 1 on success and -1 when the native login gives 0. The handle and the logged-in
		// flag are set only on success, and play depends on that before it starts a stream.
		int rs=1;
		int id=NativeVideo.login(device);
		if (id == 0) {
			postMessage(-1,String.format(context.getString(R.string.device_login_failed),device.getName()));
			Log.e(tag, "play login is failed!");
			rs=-1;
		} else {
			postMessage(2,String.format(context.getString(R.string.device_connection_success),device.getName()));
			device.setHandle(id);
			device.setLoggedIn(true);
		}
		return rs;
	}
	
	/**
	 * messageHandler uses the Looper of the thread that built this object, so the toasts run there
	 * even when this is called from a Binder thread.
	 */
	public void postMessage(int code,String msg) {
		Message message = messageHandler.obtainMessage();
		message.what = code;
		Bundle bd = new Bundle();
		bd.putString("msg", msg);
		message.setData(bd);
		messageHandler.sendMessage(message);
	}
	
	@Override
	public int setResolution(int deviceId,int count) throws RemoteException {
		// deviceId is a list position here. Counts 1 and 2 reach the native call. Any other count
		// on a logged-in device returns 0 with no action, and a device that is not logged in
		// returns -100.
		Device dvc=service.getDeviceManager().getDevices().get(deviceId);
		if(dvc!=null&&dvc.isLoggedIn())
		{			
			switch(count)
			{
			case 1:
			case 2:
				return nativeVideo.setResolution(dvc.getHandle(), count);
			}
						
		}
		else
		{
			return -100;
		}
			
		return 0;
	}

	@Override
	public int play(int deviceId, int channelId, int index)
			throws RemoteException {
		
		// The slot is taken before login and cleared again if the login fails; a failed channel
		// start leaves it occupied until stopSlot(index) clears it. A busy slot returns 1 without
		// starting.
		if(slots[index]==null)
		{
			slots[index]=new PlaySlot();
			slots[index].deviceId=deviceId;
			slots[index].channel=channelId;
		}
		else
		{
			Log.e(tag, "play Do nothing!");
			return 1;
		}

		// deviceId is a position in the device list. channelId is a position in that device's
		// channel list, which is read for the stream mode.
		Device device=service.getDeviceManager().getDevices().get(deviceId);
		
		Log.v(tag, "deviceid:"+deviceId+" channel:"+channelId+" device:"+device.getName());
		
		int handleId=0;
		if(!device.isLoggedIn())
		{
			Log.v(tag, "device :"+device.getName()+" channel:"+channelId+" index:"+index);
			postMessage(2,String.format(context.getString(R.string.device_connecting),device.getName()));
			if(loginDevice(device)==1)
			{
				// Starts only after a successful login, so the handle is set. A native result of 0
				// maps to 1, 9 maps to -9 with a connection-failed toast, and any other value maps
				// to -2.
				int rs=nativeVideo.start(device.getHandle(), channelId, index, device.getChannels().get(channelId).getMode());
				Log.i(tag, "start 1 = " + rs);
				if(rs==0)
				{
					handleId=1;
				}			
				else if(rs==9)
				{
					postMessage(-9,context.getString(R.string.device_connection_failed));
					handleId=-9;
				}			
				else
				{
					postMessage(-2,String.format(context.getString(R.string.device_open_chn_failed),device.getName(),channelId));
					handleId=-2;
				}			
			}
			else
			{
				slots[index]=null;
				handleId=-1;
			}
		}
		else
		{
			// Uses the same result mapping as the login branch above.
			int rs=nativeVideo.start(device.getHandle(), channelId, index, device.getChannels().get(channelId).getMode());
			Log.i(tag, "start 2 = " + rs);
			if(rs==0)
			{
				handleId=1;
			}			
			else if(rs==9)
			{
				postMessage(-9,context.getString(R.string.device_connection_failed));
				handleId=-9;
			}			
			else
			{
				postMessage(-2,String.format(context.getString(R.string.device_open_chn_failed),device.getName(),channelId));
				handleId=-2;
			}	
		}
		
		return handleId;
	}
	
	/**
	 * Shows a short toast for codes -9, -2, -1 and 2 and ignores any other code.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);                    
		    switch(msg.what)
		    {
		    case -9:
		    case -2:
		    case -1:
		    case 2:
		    	String info_msg = msg.getData().getString("msg");
		    	Toast.makeText(context,info_msg, Toast.LENGTH_SHORT).show();
		    	break;	    	
		    }
	    }
	};

	
	@Override
	public int getChannelNum() {
		return 0;
	}

	@Override
	public int stopSlot(int index) throws RemoteException {
		// Reads the slot's channel and device position before stopping, so the channel can be
		// marked disabled afterwards. Only a native stop result above 1 disables the channel and
		// checks for logout. The slot is freed whether or not it was occupied.
		if(slots[index]!=null)
		{
			Log.v(tag, "single stop:"+index);
			int ch=slots[index].channel;
			Device dvc=service.getDeviceManager().getDevices().get(slots[index].deviceId);
			int rs=nativeVideo.stop(index);
			// Player index 0 routes to the live view listener in requestRender, which redraws the
			// views after the stop.
			NativeVideo.requestRender(NativeVideo.LIVE_RENDER_TYPE, 0);
			if(rs>1)
			{
				dvc.getChannels().get(ch).setEnabled(false);			
				// log out once no channel of the device is enabled any more
				boolean flag=true;
				for(Channel c:dvc.getChannels())
				{
					if(c.isEnabled())
						flag=false;
				}
				if(flag)
				{
					dvc.setLoggedIn(false);	
					nativeVideo.logout(dvc.getHandle());
				}
			}
		}
		
		slots[index]=null;
		
		return 0;
	}
	
	
	@Override
	public int searchPlaybackList(int dvcId,int channelId, int startyear, int start_month,
			int stat_day, int start_hour, int start_min, int start_sec,
			int end_year, int end_month, int end_day, int end_hour)
			throws RemoteException {
		// Looks up by stored id, unlike setResolution and play, which use list positions.
		Device mDevice = service.getDeviceManager().getDevice(dvcId);
		
		// Logs in on demand. A handle of 0 or below returns -1 before any search runs.
		if (!mDevice.isLoggedIn()) {					
			int id = NativeVideo.login(mDevice);
			if (id <= 0) {
				Log.e(tag, "searchPlaybackList login is failed!");
				return -1;
			}
			mDevice.setHandle(id);
			mDevice.setLoggedIn(true);
		}
		int rs=-1;
		if(mDevice.isLoggedIn())
		{		
			mDevice.getChannels().get(channelId).getFileList().clear();
			rs=NativeVideo.playbackSearch(mDevice.getHandle(),channelId,startyear,start_month,stat_day,start_hour,start_min,start_sec,end_year,end_month,end_day,end_hour,mDevice.getChannels().get(channelId).getFileList());	
		}
		
		return rs;
	}
	
	@Override
	public void stop() throws RemoteException {
		// Stops every occupied slot. Only the first device in the list is logged out. With an
		// empty list nothing is stopped, and a warning is logged.
		if(service.getDeviceManager().getDevices().size()>0)
		{
			Device dvc=service.getDeviceManager().getDevices().get(0);			
			
			for(int i=0;i<16;i++)
			{
				if(slots[i]!=null)
				{
					int rs=nativeVideo.stop(i);
					Log.i(tag, "play stop index"+i+" rs:"+rs);
					slots[i]=null;
				}
			}
			
			// A handle of 0 means no session, so logout is skipped.
			if(dvc!=null&&dvc.getHandle()!=0)
			{
				nativeVideo.logout(dvc.getHandle());															
			}
			Log.v(tag, "onDestroy logout device handle:"+dvc.getHandle());
		}
		else
		{		
			Log.w(tag, "onDestroy device list is empty");
		}
	}
	
	/**
	 * Records the device position and channel a slot shows, so stopSlot can find and disable that
	 * channel later.
	 */
	class PlaySlot
	{
		int deviceId;
		int channel;
		public PlaySlot()
		{
			
		}
	}

}
