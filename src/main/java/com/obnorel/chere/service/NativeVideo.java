/*
 * Bridges Java to three native libraries, which are loaded when the class is first initialised.
 * The static native methods cover device sessions, live rendering, remote playback, local file
 * playback, recording, voice and push registration. The instance methods init, start, stop, logout
 * and setResolution are called by LiveStreamManager on the object it creates. The Java-side
 * methods forward render and playback-time events to listeners held in static fields. One
 * registration therefore serves the whole process, and calling a setter again replaces the earlier
 * listener.
 */
package com.obnorel.chere.service;

import android.util.Log;

import com.obnorel.chere.model.CredentialHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NativeVideo {

	/**
	 * Passed as playerIndex to requestRender. All three values reach the live view listener,
	 * because only -1 and -2 are routed elsewhere.
	 */
	public static final int LIVE_RENDER_TYPE = 0;
	public static final int PLAYBACK_RENDER_TYPE = 1;
	public static final int LOCAL_RENDER_TYPE = 2;
	
	private static final int PTZ_CMD_RESET = 240;
	
    private static RenderListener mOnRender;
    private static PlaybackTimeListener mOnUpdatePbTime;
    private static RenderListener mOnRemoteRender;
    private static RenderListener mOnLocalRender;
    
    private static Map<Integer,RenderListener> mRenderMap = new HashMap<Integer, RenderListener>();
    
    private static String TAG = "NativeVideo";
    
    
    static {
    	// Loading happens during class initialisation, before any native method can run. A library
    	// that cannot be found throws UnsatisfiedLinkError on first use of the class.
    	System.loadLibrary("IOTCAPIs");
    	System.loadLibrary("RDTAPIs");
    	System.loadLibrary("ktsdk");
    }
    
    /**
     * Does nothing when no playback-time listener is set.
     */
    public static void updatePbTime(long value)
    {
    	if (mOnUpdatePbTime != null)
        {
    		mOnUpdatePbTime.onPlaybackTimeUpdate(value);
        }    	
    }
    
    // -1 goes to the remote playback listener, -2 to the local player listener,
    // any other value to the live view listener
    public static void requestRender(int playerIndex, long playerTime )
    {
    	if (playerIndex == -1)
    	{
	        if (mOnRemoteRender != null)
	        {
	        	
	        	mOnRemoteRender.onRenderEvent(playerIndex);
	        	// Time is forwarded only when it is positive and a time listener is set. For
	        	// example, requestRender(-1, 0) triggers a redraw with no time update.
	        	if (playerTime > 0 && mOnUpdatePbTime != null)
	        		mOnUpdatePbTime.onPlaybackTimeUpdate(playerTime);
	        }	        
    	}
    	else if (playerIndex == -2)
    	{
    		if (mOnLocalRender != null)
	        {
    			mOnLocalRender.onRenderEvent(playerIndex);
    			// The local player receives the time through its own render listener, not through
    			// the time listener.
    			if (playerTime > 0)
    				mOnLocalRender.onPlaybackTime(playerTime);
	        }
    	}
    	else
    	{
    		if (mOnRender != null)
    		{
    			mOnRender.onRenderEvent(playerIndex);
    		}
    			
    	}
    	
    }
    
    public static void audioWrite(byte[] buffer, int length)
    {
    	Log.v(TAG, "audioWrite:"+length);
    }
    
    /**
     * Passing null turns off live render callbacks, because requestRender checks for null.
     */
    public static void setOnRender(RenderListener listener) {
        mOnRender = listener;
    }
    
    public static void setOnUpdatePbTime(PlaybackTimeListener listener) {
        mOnUpdatePbTime = listener;
    }
    
    public static void setOnRemoteRender(RenderListener listener){
    	mOnRemoteRender = listener;
    }
    
    public static void setOnLocalRender(RenderListener listener){
    	mOnLocalRender = listener;
    }
    
    // A port of 0 means the address is passed through CredentialHelper first
    public static int login(Device device)
    {
    	int port = device.getPort();
    	String address = device.getAddress();
    	String target = port == 0 ? CredentialHelper.decode(device.getAddress()) : address;
    	// The native serverId argument receives the device port, and its port argument receives
    	// the HTTP port.
    	return login(device.getUsername(), device.getPassword(), port, target, device.getHttpPort());
    }
    
    /**
     * onRenderEvent receives the player index passed to requestRender. onPlaybackTime is called
     * only for the local player, index -2.
     */
    public interface RenderListener {
        void onRenderEvent(int renderType);
        void onPlaybackTime(long playerTime);
    }
    
    public interface PlaybackTimeListener{
    	void onPlaybackTimeUpdate(long playerTime);
    }
    
    public native static  void     glInit(int index);
    public native static  void     glUnInit(int index);
    public native static  void     glRender(int index);
    public native static  void     glSetTextureId(int index, int TextureId, int type);    
    public native static  void     setViewMode(int index, int mode, int value);
    
    public native static  int      initCount(int channelCount);
    public native static  int      fini();
    
        
    public native static  void     glDrawBorder(int index, boolean status);
    public native static  void     setSelectedView(int index, int cmdType);
    public native static  int      setCurSelected(int UseTerminal);
    public native static  void     setWindowCount(int type, int count, int[] data);
    public native static  void     setNioBuffer(ByteBuffer buffer, int count);
    
	public native static  int      startRecord(String filePath, int videoFormat);
	public native static  int      stopRecord(int remoteControlId);
	public native static  int      snapshot(String filePath, int format);
	public native static  int      startVoice(int isz); 
	public native static  boolean  stopVoice(int remoteControlId); 
	public native static  void     setMute(boolean value);
	
	public native        int   changeCH(int pos);

	public native static  void     glSurfaceCreated(int index);
	public native static  void     glSurfaceChange(int index, int w, int h);
	
	public native static  long     localPlayerStart(String path);
	public native static  int      localPlayerPause();
	public native static  int      localPlayerStop();
	public native static  void     localPlayerGlUnInit(int selectView);
	public native static  void     localPlayerSeek(int seektime);
	public native static  void     localPlayerGlRender(int selectView);
	public native static  void     localPlayerGlInit(int selectView);
	public native static  int 		localPlayerInit();
	
	public native static  void     setTransLationX(int RemoteControl, int value);
	public native static  int      pauseCapture(boolean value);
	public native static  int      playCapture(String path);
	public native static  int 	   seekCapture(int timestamp);
	public native static  int 		stopCapture();
	
    public native static  int           recSearch(int nVendorSN, int nChannelID, int nBeginStamp, int nEndStamp);    
    public native static boolean setVoiceClientVolume(int RemoteControl, int half);
    
    public native static  int           playbackByTimePlay( int vendorSN,int channelId,
    		int stampYy, int stampMm, int stampDd, 
    			int stampHh, int stampMi, int stampSs, 
    				int timeLean, int type, int IsOssSwitch, int IsOriginalVideo);   
    
    public native static boolean         playbackSeek( int vendorSN, int channelId ,int hour, int minute,int second); 
    
	public native static int 	     playbackControl( int vendorSN,int channelId,int ctrlCode); 
	
	public native static void closePlaybackStream();
	
	public native static int getLocalPlayerState();
	public native static int getLocalPlayerTime();

	public native static int getDeviceChannelNum(String ipaddr, String account,
			int server_port, String pwd, int channelId);

	public native static boolean remotePushRegist(int locId, String token, String tunnel, String user, String pwd, int locPort, int channelId);

	public native static boolean remotePushUnRegist(int locId, String token, String user, String pwd, int locPort, int channelId);

	public native static boolean remotePushIsRegisted(int locId, String token, String user, String pwd, int locPort, int channelId);

	public native int init();
	public native int logout(int mVendorSN);
	/**
	 * LiveStreamManager treats 0 as started and 9 as a connection failure. index is its view slot,
	 * 0 to 15.
	 */
	public native int start(int mVendorSN, int channelId, int index, int mVideoMode);
	/**
	 * stopSlot disables the channel and considers logout only when this returns a value above 1.
	 */
	public native int stop(int index);
	public native int setDefChannel(int channelID);
	public native int setResolution(int mVendorSN, int mResolution);
	/**
	 * The result list is filled in place; searchPlaybackList clears it before calling.
	 */
	public native static int playbackSearch(int mVendorSN, int nChannelID, int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond, int nEYear, int nEMonth, int nEDay, int nEHour, ArrayList<String> files);
	
	public native static int ptzControl(int mVendorSN, int channelId, int cmdID, int value);
	/**
	 * Returns a session handle. loginDevice treats only 0 as failure, while searchPlaybackList
	 * treats any value up to 0 as failure.
	 */
	public native static int login(String name, String password, int serverId, String ip,int port);
}
