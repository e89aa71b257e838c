/*
 * Hosts the main screen, with a live tab and a playback tab, on top of a bound video service.
 * onCreate binds the service. When it connects, MainServiceConnection takes the first device from
 * the service's device manager. It then either builds the tabs at once, when the intent marks the
 * device as logged in, or first runs AsyncGetDevCountTask to fetch the channel count natively.
 * RecreateAppTask tears down fragments, native streams and the binding, then rebinds so the same
 * connect path runs again. While resumed, the activity keeps the screen awake and audio in
 * communication mode.
 */
package com.obnorel.chere.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.chere.HeadsetPlugReceiver;
import com.obnorel.chere.LauncherActivity;
import com.obnorel.chere.R;
import com.obnorel.chere.activity.live.LiveFragment;
import com.obnorel.chere.activity.live.PlaybackFragment;
import com.obnorel.chere.model.AppKeyReader;
import com.obnorel.chere.model.CredentialHelper;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.InviteReceiver;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;
import com.obnorel.chere.widget.FragmentTab;
import com.obnorel.chere.widget.ProgressDialogFragment;

public class MainActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The order sets the tab indices: index 0 is the live fragment and index 1 the playback
     * fragment, which onClick passes to changeTab.
     */
    private Class<?>[] fragmentClasses = { LiveFragment.class,
            PlaybackFragment.class };
    private Button liveButton, playbackButton, menuButton;
    private FragmentTab contentSwitcher;
    private ServiceConnectAdapter deviceService;
    /**
     * First device from the service's device manager, set in onServiceConnected; the channel task,
     * the playback check and the exit path all read it.
     */
    private Device currentDevice;
    public DeviceManager deviceManager;
    private Handler handler = new Handler();
    /**
     * Set in onSaveInstanceState and onDestroy, cleared in onCreate and onResume; once state is
     * saved, the async tasks check it and only make their dialogs cancelable instead of touching
     * fragments or showing results.
     */
    private boolean destroyed = false;
    /**
     * Tab passed to initTabs; nothing in this class changes it from 0.
     */
    private int selectedTab = 0;
    private PopupWindow menuPopup;
    private PowerManager pm;
    private WakeLock mWakeLock = null;
    private AudioManager am;
    public final static Intent serviceIntent = new Intent();
    static {
        // Names the VideoService component explicitly; the same intent is used to bind, start and
        // stop the service.
        serviceIntent
                .setComponent(new ComponentName("com.obnorel.chere",
                        "com.obnorel.chere.service.VideoService"));
    }
    private MainServiceConnection serviceConnection = new MainServiceConnection();
    /**
     * Records whether bindService succeeded, so that unbindService runs only once per binding,
     * whether from onDestroy or from RecreateAppTask.
     */
    private boolean serviceBound = false;
    private HeadsetPlugReceiver headsetReceiver;
    private InviteReceiver pushHelper;

    /**
     * Asks the device natively for its channel count off the UI thread while a non-cancelable
     * progress dialog is shown. A positive count opens the tabs; anything else offers a retry or a
     * return to the launcher.
     */
    private final class AsyncGetDevCountTask extends
            AsyncTask<String, Integer, Integer> {

        ProgressDialogFragment loadingDialog;

        @Override
        protected Integer doInBackground(String... params) {
            return getChannelNum(currentDevice);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "Main AsyncGetDevCountTask onPreExecute");
            loadingDialog = new ProgressDialogFragment();
            loadingDialog
                    .setTitle(getResources().getString(R.string.connecting_device));
            loadingDialog
                    .setMessage(getResources().getString(R.string.connecting_device_content));
            loadingDialog.show(getSupportFragmentManager(), "DoingDialog");
            loadingDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (!isFinishing() && !destroyed) {
                FragmentManager fm = getSupportFragmentManager();
                // Removes the dialog through the fragment manager by the tag used in onPreExecute;
                // commitAllowingStateLoss lets the removal go ahead even after the state has been
                // saved.
                Fragment frag = fm.findFragmentByTag("DoingDialog");
                if (frag != null) {
                    fm.beginTransaction().remove(frag).commitAllowingStateLoss();
                }
                if (result > 0) {

                    Toast.makeText(
							MainActivity.this,
							String.format(
									getResources().getString(
											R.string.device_connection_success),
									result), Toast.LENGTH_LONG).show();

                    // Only a changed count is written back: a stored count of 0 and a result of 4
                    // sets 4 and saves it through updateDevice, while a matching count skips the
                    // remote call.
                    if(currentDevice.getChannelCount() != result){
                    	currentDevice.setChannelCount(result);
                    	try {
							deviceManager.updateDevice(currentDevice);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
                    }

                    // Tabs are built only here, or in onServiceConnected when the intent marks the
                    // device as logged in.
                    initTabs(selectedTab, false);
                } else {

                    // A count of zero or less is treated as a failed login.
                    Toast.makeText(
							MainActivity.this,
							String.format(
									getResources().getString(
											R.string.device_login_failed),
									currentDevice.getName()), Toast.LENGTH_LONG)
                            .show();
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(
                                    getResources().getString(
                                            R.string.device_connection_failed))
                            .setMessage(
                                    getResources().getString(
                                            R.string.connect_failed_content))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // An AsyncTask instance can run only once, so a retry
                                            // creates a new task.
                                            new AsyncGetDevCountTask()
                                                    .execute(null, null, null);
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            // Cancelling returns to the launcher with the
                                            // loginFailed flag set and closes this activity.
                                            Intent intent = new Intent(
                                                    MainActivity.this,
                                                    LauncherActivity.class);
                                            intent.putExtra("loginFailed", true);
                                            MainActivity.this
                                                    .startActivity(intent);
                                            MainActivity.this.finish();
                                        }
                                    }).show();
                }
            } else {
                // When the activity is finishing or its state is saved, the dialog stays but
                // becomes cancelable so the user can dismiss it.
                if (loadingDialog != null) {
                    loadingDialog.setCancelable(true);
                }
            }
        }

    }

    /**
     * Creates the tab switcher on first use and shows the given tab unless only the orientation
     * changed. It then wires the three bottom buttons to onClick and marks the live button
     * selected. A repeat call keeps the existing switcher.
     */
    private void initTabs(int index, boolean oritentationChanged) {
        if (contentSwitcher == null) {
            contentSwitcher = new FragmentTab(this,
                    findViewById(R.id.layout_base_parent), R.id.content_frame,
                    fragmentClasses);
        }
        if (!oritentationChanged) {
            contentSwitcher.showTab(index);
        }

        liveButton = (Button) findViewById(R.id.btn_live);
        liveButton.setOnClickListener(this);

        playbackButton = (Button) findViewById(R.id.btn_playback);
        playbackButton.setOnClickListener(this);

        menuButton = (Button) findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);

        liveButton.setSelected(true);
        playbackButton.setTextColor(0xFF686868);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so these two calls must stay paired.
     */
    private void registerHeadsetReceiver(){
    	headsetReceiver = new HeadsetPlugReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_HEADSET_PLUG);
    	this.registerReceiver(headsetReceiver, filter);
    }
    /**
     * Resets the device connection. The UI-thread steps remove every fragment and drop the tab
     * switcher. The background steps close native streams, log out and unbind the service.
     * onPostExecute then rebinds, so onServiceConnected runs again and fetches a fresh channel
     * count.
     */
    private final class RecreateAppTask extends
            AsyncTask<Integer, Integer, Integer> {

        ProgressDialogFragment loadingDialog;

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // Sleeps 500 ms before closing the native streams and again after unbinding; an
                // interrupt only cuts that wait short.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            NativeVideo.closePlaybackStream();
            try {
                if (deviceManager.getDevices().size() > 0) {
                    Device mDevice = deviceManager.getDevices().get(0);
                    deviceService.getLiveManager().stopAll();
                    // Logout is attempted only for a device with a non-zero handle.
                    if (mDevice != null && mDevice.getHandle() != 0) {
                        deviceService.getLiveManager().logout(
                                mDevice.getHandle());
                    }
                    // Empties the list returned by getDevices, after live streams have been
                    // stopped.
                    deviceManager.getDevices().clear();
                } else {
                    Log.w(TAG, "RecreateAppTask device list is empty");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Releases native GL state for both -1 and 0, as onDestroy also does.
            NativeVideo.glUnInit(-1);
            NativeVideo.glUnInit(0);

            // Stops the started service, then drops the binding and clears serviceBound so that
            // onPostExecute binds again.
            stopService(serviceIntent);
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "Main RecreateAppTask onPreExecute");
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> frags = fm
                    .getFragments();
            for (Fragment frag : frags) {
                if (frag != null) {
                    // Each fragment is paused by hand before removal; null entries in the fragment
                    // list are skipped with a warning.
                    frag.onPause();
                    fm.beginTransaction().remove(frag).commitAllowingStateLoss();
                } else {
                    Log.w(TAG,
                            "RecreateAppTask:onPreExecute: fragment is null");
                }

            }
            if (contentSwitcher != null) {
                // Dropping the switcher makes the next initTabs build a new one over the emptied
                // container.
                contentSwitcher = null;
            }
            loadingDialog = new ProgressDialogFragment();
            loadingDialog
                    .setTitle(getResources().getString(R.string.connecting_device));
            loadingDialog
                    .setMessage(getResources().getString(R.string.please_wait));
            loadingDialog.show(getSupportFragmentManager(), "ReceateDialog");
            loadingDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.v(TAG, "Main RecreateAppTask onPostExecute");
            super.onPostExecute(result);
            if (!isFinishing() && !destroyed) {
                // Clearing isLogined makes onServiceConnected run AsyncGetDevCountTask after the
                // rebind instead of showing the tabs at once.
                getIntent().putExtra("isLogined", false);
                if (!serviceBound) {
                    serviceBound = bindService(serviceIntent, serviceConnection,
                            Context.BIND_AUTO_CREATE);
                }
                FragmentManager fm = getSupportFragmentManager();
                Fragment frag = fm.findFragmentByTag("ReceateDialog");
                if (frag != null) {
                    fm.beginTransaction().remove(frag).commitAllowingStateLoss();
                }
            } else {
                if (loadingDialog != null) {
                    loadingDialog.setCancelable(true);
                }
            }
        }

    };

    /**
     * Valid only after initTabs has created the switcher; before that, contentSwitcher is null.
     */
    public int getCurrentTab() {
        return contentSwitcher.currentTab;
    }

    /**
     * Reads the address, credentials and ports from currentDevice rather than from the argument.
     * When the port is 0, the address first goes through CredentialHelper.convertAddress. Runs on
     * the background thread of AsyncGetDevCountTask.
     */
    public int getChannelNum(Device dev) {
        String address = currentDevice.getAddress();
        if (currentDevice.getPort() == 0) {
            address = CredentialHelper.convertAddress(address);
        }
        return NativeVideo.getDeviceChannelNum(currentDevice.getUsername(),
                currentDevice.getPassword(), currentDevice.getPort(), address,
                currentDevice.getHttpPort());
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public ServiceConnectAdapter getDeviceService() {
        return deviceService;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        finish();
    }

    /**
     * Handles the bottom tab buttons and the popup menu items, which initPopupMenu also routes
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_live:
            contentSwitcher.changeTab(0);
            liveButton.setSelected(true);
            liveButton.setTextColor(Color.WHITE);
            playbackButton.setSelected(false);
            playbackButton.setTextColor(0xFF686868);
            break;
        case R.id.btn_playback:
            // Playback opens only when a current device exists and reports being logged in;
            // otherwise a please-wait toast is shown and the tab stays as it is.
            if (currentDevice == null || !currentDevice.isLoggedIn()) {
                Toast.makeText(this,
                        getResources().getString(R.string.please_wait),
                        Toast.LENGTH_LONG).show();
            } else {
                contentSwitcher.changeTab(1);
                playbackButton.setSelected(true);
                playbackButton.setTextColor(Color.WHITE);
                liveButton.setSelected(false);
                liveButton.setTextColor(0xFF686868);
            }
            break;
        case R.id.btn_menu: {

            // The menu button toggles the popup, anchoring it below the button.
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            } else {
                menuPopup.showAsDropDown(findViewById(R.id.btn_menu));
            }
        }
            break;
        case R.id.setting:
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
            break;
        // Exit dismisses the popup and unregisters this app's push ID from the device. It then
        // stops live viewing, deletes the device through the manager, stops push, clears the
        // is_init flag and finishes.
        case R.id.exit:
            // exit app;
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            }

            String registrationId = JPushInterface
                    .getRegistrationID(MainActivity.this);
            // A null or empty registration ID means there is nothing to unregister, and the call
            // is also skipped when there is no current device.
            if (registrationId != null && registrationId.length() > 0) {
                if (currentDevice != null) {
                    NativeVideo.remotePushUnRegist(currentDevice.getHandle(),
                            AppKeyReader.readAppKey(this),
                            currentDevice.getPassword(), registrationId, 0,
                            currentDevice.getPort());
                }
            }

            try {
                deviceService.getLiveManager().stop();
                deviceManager.deleteDevice(-1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            JPushInterface.stopPush(getApplicationContext());
            CredentialHelper.putBoolean(this, "is_init", false);
            finish();

            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // On restore, removes every fragment the framework recreated and drops the switcher, so
        // the tabs are rebuilt only after the service connects.
        if (savedInstanceState != null) {
            {
                FragmentManager fm = getSupportFragmentManager();
                List<Fragment> r = fm
                        .getFragments();
                for (Fragment frag : r) {
                    fm.beginTransaction().remove(frag).commitAllowingStateLoss();
                }
                if (contentSwitcher != null) {
                    contentSwitcher = null;
                }
            }
            
        }
        // A result message passed by the caller is shown once as a toast.
        if (getIntent().hasExtra("result")) {
            showToast(getIntent().getStringExtra("result"));
        }
        destroyed = false;

        initPopupMenu();

        pushHelper = new InviteReceiver(this);

        // Binding triggers MainServiceConnection, which continues setup once the service is up.
        if (!serviceBound) {
            serviceBound = bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock turns the screen on and keeps it bright. It is acquired in onResume and
        // released in onPause, and ON_AFTER_RELEASE keeps the screen on a little longer after
        // release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE,
                "com.obnorel.chere.activity.MainActivity");
        // The audio mode switches to in-communication while resumed and back to normal while
        // paused.
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        registerHeadsetReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        destroyed = true;
        // Tears down native playback and GL state before unbinding; the service is stopped only if
        // it ever connected.
        NativeVideo.closePlaybackStream();
        NativeVideo.glUnInit(-1);
        NativeVideo.glUnInit(0);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        this.unregisterReceiver(headsetReceiver);
        if (deviceService != null) {
            stopService(serviceIntent);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings action is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        // Releasing only a held lock avoids the runtime exception PowerManager throws when an
        // unheld lock is released.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        am.setMode(AudioManager.MODE_NORMAL);

        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Clears the flag set by onSaveInstanceState so that pending tasks may update the UI
        // again.
        destroyed = false;
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        routeAudioToSpeaker();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the activity as unable to take fragment changes once its state is saved; the async
        // tasks' onPostExecute checks this.
        destroyed = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Receives the service binder, wraps it in the AIDL interface and drives the rest of setup.
     */
    public class MainServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {

            Log.v("LoginServerConnect", "serviceConnection");
            deviceService = ServiceConnectAdapter.Stub.asInterface(service);

            try {
                MainActivity.this.deviceManager = deviceService.getDeviceManager();
                // Without any device there is nothing to show, so the activity finishes and
                // returns before starting the service.
                if(deviceManager.getDevices().size() > 0 ){
                currentDevice = deviceManager.getDevices().get(0);
                }else{
                    Log.w("LoginServerConnect", "onServiceConnected: No device. finish." );
                    MainActivity.this.finish();
                    return;
                }

                // A caller that already logged in sets isLogined, so the tabs appear without
                // querying the channel count again.
                if (getIntent().getBooleanExtra("isLogined", false)) {
                    initTabs(selectedTab, false);
                } else {
                    new AsyncGetDevCountTask().execute(null, null, null);
                }
                // Push delivery is resumed if it was stopped, as the exit menu item does.
                if (JPushInterface.isPushStopped(getApplicationContext())) {
                    JPushInterface.resumePush(getApplicationContext());
                }

            } catch (Exception e) {
                // if an exception occurred, we cannot initialize, so just bail
                // out.
                e.printStackTrace();
                // Any failure during setup stops the service and finishes the activity.
                stopService(serviceIntent);
                finish();
            }
            // The service is started as well as bound, so it keeps running past unbinding until
            // stopService is called.
            startService(serviceIntent);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is dropped; deviceManager and currentDevice keep their
            // last values.
            MainActivity.this.deviceService = null;
        }

    };

    public Device getCurrentDevice() {
        return currentDevice;
    }

    /**
     * May be called from any thread; AsyncTask.execute must run on the UI thread, so the call is
     * posted there.
     */
    public void recreateApp() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new RecreateAppTask().execute(0);
            }
        });
    }

    /**
     * Turns on the speakerphone only when no Bluetooth A2DP, speakerphone or wired headset output
     * is active, so a connected headset keeps the audio.
     */
    public void routeAudioToSpeaker() {
        // route audio to the speaker when no other output is in use
        if (!am.isBluetoothA2dpOn() && !am.isSpeakerphoneOn()
                && !am.isWiredHeadsetOn()) {
            am.setSpeakerphoneOn(true);
        }
    }

    /**
     * Built once in onCreate; onClick relies on menuPopup being set.
     */
    public void initPopupMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_layout,
                null);
        view.findViewById(R.id.exit).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);

        TextView version = (TextView) view.findViewById(R.id.version);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // The popup shows the app's versionName; a failed lookup leaves the text unchanged.
            version.setText(info.versionName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        menuPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // An empty background drawable lets outside touches dismiss the popup, and focusability
        // lets it take key events such as back.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
    }
}
