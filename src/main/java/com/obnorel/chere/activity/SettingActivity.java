/*
 * Shows a switch for remote push on the first device of the bound video service. Once the service
 * connects, setupRemoteSwitch starts a PushRegistTask that asks natively whether this app's push
 * registration ID is registered with the device, and the answer sets the switch. Toggling the
 * switch then runs a task that registers or unregisters that ID. showingState keeps the
 * programmatic set from triggering those calls.
 */
package com.obnorel.chere.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.chere.R;
import com.obnorel.chere.model.AppKeyReader;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;

public class SettingActivity extends Activity {

	/**
	 * Targets the same VideoService component that MainActivity binds.
	 */
	public final static Intent serviceIntent = new Intent();
	protected static final String TAG = SettingActivity.class.getSimpleName();
	static {
		serviceIntent
				.setComponent(new ComponentName("com.obnorel.chere",
						"com.obnorel.chere.service.VideoService"));
	}
	private ServiceConnectAdapter deviceService;
	public DeviceManager deviceManager;
	private SettingServiceConnection serviceConnection = new SettingServiceConnection();
	/**
	 * First device from the service's device manager; every PushRegistTask reads its handle,
	 * password and port.
	 */
	private Device device;
	private boolean serviceBound = false;
	/**
	 * True while the query's answer sets the switch, so that setting it registers nothing.
	 */
	private boolean showingState = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// SettingServiceConnection continues setup once the binding connects.
		if (!serviceBound) {
			serviceBound = bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public class SettingServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {

			Log.v("LoginServerConnect", "serviceConnection");
			deviceService = ServiceConnectAdapter.Stub.asInterface(service);
			try {
				SettingActivity.this.deviceManager = deviceService.getDeviceManager();
				// An empty device list throws here, and the catch then stops the service and
				// finishes.
				device = deviceManager.getDevices().get(0);
				setupRemoteSwitch();
				
			} catch (Exception e) {
				// if an exception occurred, we cannot initialize, so just bail
				// out.
				e.printStackTrace();
				stopService(serviceIntent);
				finish();
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};
/**
 * Starts the state query before attaching the listener; the query result is applied with
 * showingState set, so it never fires a registration.
 */
private void setupRemoteSwitch(){
	new PushRegistTask().execute(0);
	final Switch remoteSwitch = (Switch) findViewById(R.id.remote_switch);
	remoteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Skips the change that onPostExecute makes for the query.
			if (showingState) {
				return;
			}
			Log.v(TAG,
					"login mId:"
							+ device.getHandle()
							+ " isChecked:" + isChecked);
			// Checking registers the push ID (action 1); unchecking unregisters it (action 2).
			if (isChecked) {
				
				new PushRegistTask().execute(1);
			} else {
				new PushRegistTask().execute(2);
			}
		}
	});
}
	
	/**
	 * Runs one push action on a background thread behind a spinner dialog: 0 queries, 1 registers,
	 * 2 unregisters. The action is kept so that onPostExecute knows which one ran.
	 */
	private final class PushRegistTask extends
			AsyncTask<Integer, Integer, Boolean> {

		int action = -1;
		ProgressDialog progressDialog;

		@Override
		protected Boolean doInBackground(Integer... args) {
			action = args[0];
			String registrationId = JPushInterface
					.getRegistrationID(SettingActivity.this);

			// An empty registration ID ends the task with false, which for the query leaves the
			// switch unchecked.
			if (registrationId.equals("")) {
				Log.e(TAG, "registID is null");
				return false;
			} else {
				Log.i(TAG, "registID = " + registrationId);
			}

			boolean result = false;
			switch (action) {
			case 0:
				return NativeVideo.remotePushIsRegisted(device.getHandle(),
						AppKeyReader.readAppKey(SettingActivity.this),
						device.getPassword(), registrationId,
						0, device.getPort());
			case 1:
				// The device model name is sent as the identifier for this phone.
				String uuid = Build.MODEL;
				result = NativeVideo.remotePushRegist(device.getHandle(),
						uuid, AppKeyReader.readAppKey(SettingActivity.this),
						device.getPassword(), registrationId,
						0, device.getPort());
				Log.v(TAG, "remotePushRegist:" + result);
				break;
			case 2:
				result = NativeVideo.remotePushUnRegist(device.getHandle(),
						AppKeyReader.readAppKey(SettingActivity.this), 
						device.getPassword(), registrationId,
						0, device.getPort());
				Log.v(TAG, "remotePushUnRegist:" + result);
				break;
			}

			// Register and unregister outcomes are only logged; the task returns false for them,
			// and onPostExecute uses the result only for the query.
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setMessage(getResources().getString(
					R.string.please_wait));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before the result is used.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
			if (action == 0) {
				final Switch remoteSwitch = (Switch) findViewById(R.id.remote_switch);
				showingState = true;
				remoteSwitch.setChecked(result);
				showingState = false;
			}

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when bindService succeeded in onCreate.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

}
