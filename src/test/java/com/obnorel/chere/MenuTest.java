/*
 * Tests for the main screen's popup menu and the settings screen. They cover the version label and
 * the remote push switch, which registers and unregisters the JPush registration id through
 * NativeVideo. They also cover the exit item, which clears devices, credentials and push, and a
 * screen that rebuilds itself after the native layer is shut down. menu opens the popup with the
 * menu button and reads the private menuPopup field. openSettings follows the started activity and
 * waits until no shown dialog is still open, so later dialog counts start from a quiet state.
 */
package com.obnorel.chere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.obnorel.chere.activity.DeviceInfoActivity;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.activity.SettingActivity;
import com.obnorel.chere.model.AppKeyReader;
import com.obnorel.chere.service.NativeVideo;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	static PopupWindow menu(MainActivity main) throws Exception {
		main.findViewById(R.id.btn_menu).performClick();
		// menuPopup is read by reflection; renaming the field breaks every menu-based test.
		PopupWindow popup = AppRunner.field(main, "menuPopup");
		assertTrue(popup.isShowing());
		return popup;
	}

	static Activity openSettings(MainActivity main) throws Exception {
		menu(main).getContentView().findViewById(R.id.setting).performClick();
		// AppRunner.follow returns the activity that main started, which must be SettingActivity.
		final Activity settings = AppRunner.follow(main);
		assertEquals(SettingActivity.class, settings.getClass());
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait succeeds only when every dialog shown so far has closed, including any
				// loading dialog the settings screen opened.
				for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
				return true;
			}
		}));
		return settings;
	}

	static int progressDialogs() {
		int n = 0;
		// The count covers every ProgressDialog shown during the test, whether closed or not, so
		// callers compare totals before and after an action.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) n++;
		return n;
	}

	static boolean registered(String id) {
		// The registration state of an id is asked for the user "admin" with the app key read from
		// the app.
		return NativeVideo.remotePushIsRegisted(0, AppKeyReader.readAppKey(AppRunner.app()), "admin", id, 0, 0);
	}

	@Test
	public void menuShowsTheVersionAndSettingsSwitchRemotePush() throws Exception {
		MainActivity main = AppRunner.connect();
		PopupWindow popup = menu(main);
		assertEquals("1.0", ((TextView) popup.getContentView().findViewById(R.id.version)).getText().toString());
		// A second click on the menu button closes the same popup.
		main.findViewById(R.id.btn_menu).performClick();
		assertFalse(popup.isShowing());

		String id = JPushInterface.getRegistrationID(AppRunner.app());
		Activity settings = openSettings(main);
		Switch remote = (Switch) settings.findViewById(R.id.remote_switch);
		assertFalse(remote.isChecked());
		remote.performClick();
		// The test waits until two progress dialogs in total have been shown and the latest one
		// has closed. Only then is the id checked as registered.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return progressDialogs() == 2 && !ShadowDialog.getLatestDialog().isShowing(); }
		}));
		assertTrue(registered(id));
		settings.finish();

		// Opening settings again shows exactly one more progress dialog, and the switch then reads
		// checked, so the screen queries the registration state when it opens.
		int before = progressDialogs();
		settings = openSettings(main);
		assertTrue(((Switch) settings.findViewById(R.id.remote_switch)).isChecked());
		assertEquals(before + 1, progressDialogs());

		((Switch) settings.findViewById(R.id.remote_switch)).performClick();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return !ShadowDialog.getLatestDialog().isShowing(); }
		}));
		assertFalse(registered(id));
	}

	@Test
	public void withoutARegistrationIdTheSwitchAsksNothing() throws Exception {
		MainActivity main = AppRunner.connect();
		// Clearing the push_client preferences leaves no registration id. The switch then starts
		// off, and clicking it leaves even the empty id unregistered.
		AppRunner.app().getSharedPreferences("push_client", 0).edit().clear().commit();
		Activity settings = openSettings(main);
		assertFalse(((Switch) settings.findViewById(R.id.remote_switch)).isChecked());
		((Switch) settings.findViewById(R.id.remote_switch)).performClick();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return !ShadowDialog.getLatestDialog().isShowing(); }
		}));
		assertFalse(registered(""));
	}

	@Test
	public void exitUnregistersClearsTheDeviceAndStopsPush() throws Exception {
		MainActivity main = AppRunner.connect();
		String id = JPushInterface.getRegistrationID(AppRunner.app());
		// The id is registered first so that exit has something to unregister.
		NativeVideo.remotePushRegist(0, "phone", AppKeyReader.readAppKey(AppRunner.app()), "admin", id, 0, 0);
		menu(main).getContentView().findViewById(R.id.exit).performClick();
		assertTrue(main.isFinishing());
		assertFalse(registered(id));
		assertEquals(0, AppRunner.devices().getDevices().size());
		assertEquals(0, com.obnorel.chere.model.CredentialHelper.getDeviceCount(main));
		assertTrue(JPushInterface.isPushStopped(main));
		// The default true means the false result shows exit actually wrote is_init.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("is_init", true));

		// With no device left, the next launch opens DeviceInfoActivity.
		assertEquals(DeviceInfoActivity.class, AppRunner.launch().getClass());
	}

	@Test
	public void exitWithoutARegistrationIdStillClearsTheDevice() throws Exception {
		MainActivity main = AppRunner.connect();
		AppRunner.app().getSharedPreferences("push_client", 0).edit().clear().commit();
		menu(main).getContentView().findViewById(R.id.exit).performClick();
		assertTrue(main.isFinishing());
		assertEquals(0, com.obnorel.chere.model.CredentialHelper.getDeviceCount(main));
		assertTrue(JPushInterface.isPushStopped(main));
	}

	@Test
	public void lostConnectionRebuildsTheScreenAndConnectsAgain() throws Exception {
		final MainActivity main = AppRunner.connect();
		assertTrue(AppRunner.waitFor(DeviceTest.toast("Connected: Door")));
		int firstHandle = main.getCurrentDevice().getHandle();
		// Shutting the native layer down, then switching to playback and back, makes the live
		// screen meet a lost connection.
		NativeVideo.fini();
		main.findViewById(R.id.btn_playback).performClick();
		AppRunner.idle();
		main.findViewById(R.id.btn_live).performClick();
		AppRunner.idle();

		// This polls until the app stops a service and has no timeout, so a stop that never comes
		// hangs the test.
		while (shadowOf(AppRunner.app()).getNextStoppedService() == null) {
			Thread.sleep(10);
		}
		// Stopping and hosting the service again lets the screen reconnect. A different handle
		// afterwards shows a fresh login.
		AppRunner.stopService();
		AppRunner.hostService();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return main.getCurrentDevice().isLoggedIn() && main.findViewById(R.id.videoView) != null;
			}
		}));
		assertTrue(main.getCurrentDevice().getHandle() != firstHandle);
		assertFalse(main.isFinishing());
	}
}
