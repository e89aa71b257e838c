/*
 * Android service that returns the VideoServiceStub binder, which owns the live and device
 * managers. onCreate builds the stub before any client can bind. onDestroy stops all views, logs
 * out, releases device state and then shuts the native layer down.
 */
package com.obnorel.chere.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obnorel.chere.service.binder.ServiceConnectAdapter;

public class VideoService extends Service {
    
	private ServiceConnectAdapter.Stub binder;
	private VideoServiceStub serviceStub;
   
    @Override
    public  void onStart(Intent intent, int startId) {
        Log.d("VideoService", "onStart");
    }

   @Override
    public IBinder onBind(Intent intent) {
       Log.d("VideoService", "onBind()");
       return binder;
   }
    
    @Override
    public boolean onUnbind(Intent intent) { 
        Log.d("VideoService", "ONUNBIND()");
        // Returning true asks the system to call onRebind when a client binds again after all
        // clients have unbound.
        return true;
    } 
    
    @Override
    public void onCreate() {
    	Log.d("VideoService", "onCreate");
    	serviceStub=new VideoServiceStub(this);
      	binder = serviceStub;
   }
   
   @Override
   public void onDestroy() {
	   Log.d("VideoService", "onDestroy");
       try {
       	// Stopping views must come before disconnect, because stop reads the device list that
       	// disconnect clears.
       	serviceStub.getLiveManager().stop();
       	serviceStub.getDeviceManager().disconnect();
       } catch (RemoteException e) {
           e.printStackTrace();
       }
       
       // fini also runs when one of the calls above throws RemoteException, since the exception is
       // caught.
       NativeVideo.fini();
   }
   
   

}
