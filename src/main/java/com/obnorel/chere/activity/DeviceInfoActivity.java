/*
 * Form screen for adding a video device. It binds to VideoService and, only once connected, gets
 * the device manager and wires up the input fields. Pressing login validates the form, then
 * DeviceCountTask shows a progress dialog and queries the channel count natively in the
 * background. On a positive count it adds a new device, or updates deviceConfig if set, through
 * the service and closes with RESULT_OK. The previous button closes with RESULT_CANCELED.
 */
package com.obnorel.chere.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obnorel.chere.R;
import com.obnorel.chere.model.CredentialHelper;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;
import com.obnorel.chere.widget.ProgressDialogFragment;

/**

 * 添加设备界面
 */
public class DeviceInfoActivity extends FragmentActivity implements
		View.OnClickListener
  {
	private boolean bound;
	private ServiceConnectAdapter remoteService;
	private DeviceManager channelService;
	private VideoServiceConnection serviceConnection;
	/**
	 * The indexes are parallel with emptyMessageIds: 0 alias, 1 domain, 2 port, 3 username, 4
	 * password.
	 */
	private int fieldIds[] = { R.id.device_aliasEdit,
			R.id.device_domainEdit, R.id.device_portEdit,
			R.id.device_usernameEdit, R.id.device_pwdEdit };
	private int emptyMessageIds[] = {
			R.string.device_name_empty, R.string.device_domain_empty,
			R.string.device_port_empty, R.string.device_username_empty,
			R.string.device_pwd_empty };
	/**
	 * When deviceType is not 0, validation skips the domain and port fields.
	 */
	private int[] optionalFieldIndexes = { 1, 2 };
    private EditText inputFields[];
	private int deviceType;
	private long devicePos;

	private int deviceNum;
	private boolean initialized;
	private Device deviceConfig;

	/**
	 * An explicit component names the service inside this same package.
	 */
	public static final Intent serviceIntent;
	static {
		serviceIntent = new Intent();
		serviceIntent.setComponent(new ComponentName(
				"com.obnorel.chere",
				"com.obnorel.chere.service.VideoService"));

	}

	/**
	 * A raw AsyncTask, so doInBackground and onPostExecute take Object and cast to String[] and
	 * Integer.
	 */
	private class DeviceCountTask extends AsyncTask {
		ProgressDialogFragment dialog;
		Device config;
		Activity activity;

		public DeviceCountTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * The params are ignored. Every value comes from the config snapshot taken in
		 * onPreExecute.
		 */
		protected Integer queryChannelCount(String... params) {
			String address = CredentialHelper.convertAddress(config.getAddress());
			Integer count = NativeVideo.getDeviceChannelNum(
					config.getUsername(), config.getPassword(),
					config.getPort(), address,
					config.getHttpPort());
			return count;
		}

		protected void onChannelCountReady(Integer count) {
			dialog.dismiss();
				if (count > 0) {

					// The form is validated again before saving, since it is read afresh by
					// fillServiceConfig here.
					if (validateInput(1)) {
						Toast.makeText(
								DeviceInfoActivity.this,
								String.format(
										getResources().getString(
												R.string.connecting_device_channel),
										count), Toast.LENGTH_LONG).show();
						if (deviceConfig == null) {
							deviceConfig = new Device();
							deviceConfig.setChannelCount(count);
							fillServiceConfig(deviceConfig);
							NativeVideo.initCount(count);
							try {
								channelService.addDevice(deviceConfig);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							fillServiceConfig(deviceConfig);
							deviceConfig.setChannelCount(count);
							try {
								channelService.updateDevice(deviceConfig);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						if (initialized) {

						}
						setResult(Activity.RESULT_OK);
						finish();

						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				} else {
					Toast.makeText(
							DeviceInfoActivity.this,
							getResources().getString(
									R.string.connecting_device_error),
							Toast.LENGTH_LONG).show();
                  }
			super.onPostExecute(count);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return queryChannelCount((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onChannelCountReady((Integer) result);
			return;
		}

		/**
		 * Runs on the UI thread before the background query. It copies the form into config so the
		 * background thread never touches the views.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v("DeviceInfoActivity",
					"AsyncGetDevCountTask onPreExecute");
			dialog = new ProgressDialogFragment();
			dialog.setTitle(getResources().getString(
					R.string.connecting_device));
			dialog.setMessage(getResources().getString(
					R.string.connecting_device_content));
			dialog.show(getSupportFragmentManager(), "DoingDialog");
			dialog.setCancelable(false);
			config = new Device();
			fillServiceConfig(config);
		}
	}

	public void fillServiceConfig(Device config) {
		config.setPort(deviceType);
		String alias = inputFields[0].getText()
				.toString();
		// An empty alias uses the address config already holds, read before this method sets the
		// new address.
		config.setName((alias.equals("") ? config.getAddress() : alias));
		if (deviceType == 0) {
			config.setAddress(inputFields[1].getText()
					.toString());
			String sHttpPort = inputFields[2].getText()
					.toString();
			if (sHttpPort == "") {
				config.setHttpPort(9000);
			}
			try {
				// NumberFormatException is an IllegalArgumentException, so an unparsable port is
				// logged and leaves the earlier value in place.
				config.setHttpPort(Integer.parseInt(sHttpPort));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			config.setAddress(inputFields[6].getText()
					.toString());
		}
		config.setUsername(inputFields[3].getText()
				.toString());
		config.setPassword(inputFields[4].getText()
				.toString());
	}

	/**
	 * Accepts digits with an optional dot and more digits, then requires an int from 0 to 65535.
	 * For example, "8080" gives true. "80.5" passes the pattern but Integer.valueOf throws, so it
	 * gives false, and "70000" gives false.
	 */
	public static boolean isValidPort(String port) {
		if (port.matches("\\d+\\.{0,1}\\d*")) {
			try {
				if (Integer.valueOf(port).intValue() >= 0
						&& Integer.valueOf(port).intValue() <= 65535)
					return true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public boolean validateInput(int mode) {
		boolean valid = false;
		// A non-zero type requires a non-empty password. Type 0 instead requires a valid port.
		if (deviceType != 0) {
			if (inputFields[fieldIds.length - 1].getText().toString()
					.equals("")) {
				Toast.makeText(this,
						getResources()
								.getString(
										emptyMessageIds[fieldIds.length - 1]),
						Toast.LENGTH_LONG).show();
				return valid;
			}
		} else {
			if (!isValidPort(inputFields[2].getText().toString())) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.device_port_format_error),
						Toast.LENGTH_LONG).show();
				return valid;
			}
		}
		// The loop covers indexes 0 to 3. The password at index 4 is checked only in the non-zero
		// branch above.
		for (int i = 0; i < fieldIds.length - 1; i++) {
			boolean skip = false;

			if (deviceType != 0) {
				for (int optionalIndex : optionalFieldIndexes) {
					if (optionalIndex == i) {
						skip = true;
					}
				}
			}
			if (skip)
				continue;
			if (2 == mode && i == 5) {
				continue;
			}
			if (inputFields[i].getText().toString().equals("")) {
				Toast.makeText(this,
						getResources().getString(emptyMessageIds[i]),
						Toast.LENGTH_LONG).show();
				return valid;
			}
		}

		return true;
	}

	/**
	 * Called from onServiceConnected. Button listeners are attached only here, so the form cannot
	 * be submitted before the service connects.
	 */
	public void initViews() {
		for (int i = 0; i < fieldIds.length; i++) {
			inputFields[i] = (EditText) findViewById(fieldIds[i]);
		}
		findViewById(R.id.previous).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		deviceNum = CredentialHelper.getDeviceCount(this);
		// The default alias is the device string followed by the stored device count. For example,
		// a count of 3 puts that string plus "3" in the field.
		inputFields[0].setText(getResources().getString(
				R.string.device)
				+ deviceNum);

		initialized = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous:
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.login:
			if (validateInput(1)) {
				new DeviceCountTask(this).execute(new String[] { null, null, null });
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputFields = new EditText[fieldIds.length];
		serviceConnection = new VideoServiceConnection();
		deviceType = 0;
		initialized = false;
		requestWindowFeature(1);
		setContentView(R.layout.device_info_layout);
		// Reads the device position, or -1 when the extra is absent.
		devicePos = getIntent().getIntExtra(
				"device_pos", -1);
		bound = bindService(serviceIntent, serviceConnection,
				1);
		if (!bound) {
			Log.v("DeviceInfoActivity", "bindService failed");
		}
		Log.i("DeviceInfoActivity", "onCreate = " + this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("DeviceInfoActivity", "onDestroy");
		// Unbinds only if the bind succeeded, and clears the flag so it is not unbound twice.
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public class VideoServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v("DeviceInfoActivity", "serviceConnection");
			// Converts the binder into the service interface. If getDeviceManager throws,
			// initViews is not called and the form stays inactive.
			remoteService = ServiceConnectAdapter.Stub.asInterface(service);
			try {
				channelService = remoteService.getDeviceManager();
				initViews();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
