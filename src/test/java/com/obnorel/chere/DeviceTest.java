/*
 * Robolectric tests of device setup and storage: form validation and login, launcher routing after
 * success or a failed login, saving a changed channel count, the image content provider, snapshot
 * and record storage, login over a service binding, and ending playback with the service. Most
 * tests host VideoService first and restart it to read stored data through a fresh service.
 */
package com.obnorel.chere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.obnorel.chere.activity.DeviceInfoActivity;
import com.obnorel.chere.Util.LoginServerConnect;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.service.Channel;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.providers.UserDataContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * Fills the four connection fields; the alias field keeps whatever it holds unless a test sets
	 * it.
	 */
	static void fill(Activity form, String address, String port, String user, String password) {
		((EditText) form.findViewById(R.id.device_domainEdit)).setText(address);
		((EditText) form.findViewById(R.id.device_portEdit)).setText(port);
		((EditText) form.findViewById(R.id.device_usernameEdit)).setText(user);
		((EditText) form.findViewById(R.id.device_pwdEdit)).setText(password);
	}

	/**
	 * A condition for AppRunner.waitFor that holds once a toast with exactly this text has been
	 * shown.
	 */
	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() { return ShadowToast.showedToast(text); }
		};
	}

	@Test
	public void addedDeviceIsStoredAndOpensTheMainScreen() throws Exception {
		AppRunner.hostService();
		// Built directly rather than through AppRunner.launch, so the test keeps the launcher and
		// can later hand the form's result back to it.
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		final Activity form = AppRunner.follow(launcher);
		assertEquals(DeviceInfoActivity.class, form.getClass());
		fill(form, "localhost", "9000", "admin", "admin");
		form.findViewById(R.id.login).performClick();
		// The form finishes asynchronously after the click, so the test polls the main looper
		// before reading its result code.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return form.isFinishing(); }
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Device device = AppRunner.devices().getDevices().get(0);
		assertEquals("localhost", device.getAddress());
		// Channel positions are expected to match their list indices 0 to 3.
		for (int i = 0; i < 4; i++) {
			assertEquals(i, device.getChannels().get(i).getPosition());
		}

		// The launcher answers RESULT_OK by starting MainActivity, which follow then builds.
		Activity main = AppRunner.returnResult(form, launcher);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(AppRunner.waitFor(toast("Connected: 4")));
		assertNotNull(main.findViewById(R.id.videoView));
	}

	@Test
	public void formShowsWhatIsWrongAndStays() throws Exception {
		AppRunner.hostService();
		Activity form = AppRunner.launch();
		// Each row holds alias, address, port, user name and the toast expected on submit, with
		// one field wrong per row. 70000 and an empty port both fail the 0 to 65535 check.
		String[][] cases = {
				{ "", "localhost", "9000", "admin", "Enter a device name" },
				{ "Door", "", "9000", "admin", "Enter the device address" },
				{ "Door", "localhost", "70000", "admin", "The port must be a number from 0 to 65535" },
				{ "Door", "localhost", "", "admin", "The port must be a number from 0 to 65535" },
				{ "Door", "localhost", "9000", "", "Enter the user name" } };
		for (String[] c : cases) {
			((EditText) form.findViewById(R.id.device_aliasEdit)).setText(c[0]);
			fill(form, c[1], c[2], c[3], "admin");
			form.findViewById(R.id.login).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Every field is valid here (the alias keeps Door from the last case) but the password is
		// wrong, so the form must stay open and store nothing.
		fill(form, "localhost", "9000", "admin", "wrong");
		form.findViewById(R.id.login).performClick();
		assertTrue(AppRunner.waitFor(toast("Could not connect to the device")));
		assertFalse(form.isFinishing());
		assertEquals(0, AppRunner.devices().getDevices().size());

		// RESULT_CANCELED makes LauncherActivity finish without opening the main screen.
		form.findViewById(R.id.previous).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	@Test
	public void failedLoginOffersRetryAndCancelReturnsToTheForm() throws Exception {
		AppRunner.hostService();
		// With a device already stored, the launcher goes straight to MainActivity, where this
		// password's login is expected to fail.
		AppRunner.addDevice("wrong", 4);
		final Activity main = AppRunner.launch();
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(AppRunner.waitFor(toast("Login to Door failed")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection failed", shadowOf(dialog).getTitle());

		final AlertDialog first = dialog;
		// The positive button retries. The wait looks for a new dialog instance with the same
		// title, not the first one still showing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != first && "Connection failed".equals(shadowOf(latest).getTitle());
			}
		}));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();

		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.idle();
		assertTrue(main.isFinishing());
		// Following what the finished main screen started is expected to end on the device form.
		Activity form = AppRunner.follow(main);
		assertEquals(DeviceInfoActivity.class, form.getClass());
	}

	@Test
	public void changedChannelCountIsSavedWithItsChannels() throws Exception {
		AppRunner.hostService();
		// Stored with two channels, while the connection reports 4. After the service restarts,
		// the stored device must have four channels, the last at position 3.
		AppRunner.addDevice("admin", 2);
		AppRunner.launch();
		assertTrue(AppRunner.waitFor(toast("Connected: 4")));

		AppRunner.stopService();
		AppRunner.hostService();
		Device stored = AppRunner.devices().getDevices().get(0);
		assertEquals(4, stored.getChannelCount());
		List<Channel> channels = stored.getChannels();
		assertEquals(4, channels.size());
		assertEquals(3, channels.get(3).getPosition());
	}

	@Test
	public void providerAnswersEachTableByUriAndId() {
		// Two rows for device 7 that differ only in image path; the uri returned for the first
		// addresses that row by id.
		ContentValues values = new ContentValues();
		values.put("device_id", 7);
		values.put("image_abs_path", "/a.png");
		Uri uri = AppRunner.app().getContentResolver().insert(UserDataContract.ImageTable.imageTableUri, values);
		values.put("image_abs_path", "/b.png");
		AppRunner.app().getContentResolver().insert(UserDataContract.ImageTable.imageTableUri, values);

		Cursor one = AppRunner.app().getContentResolver().query(uri, null, null, null, null);
		assertEquals(1, one.getCount());
		one.moveToFirst();
		assertEquals("/a.png", one.getString(one.getColumnIndex("image_abs_path")));
		one.close();
		Cursor all = AppRunner.app().getContentResolver().query(UserDataContract.ImageTable.imageTableUri, null, null, null, null);
		assertEquals(2, all.getCount());
		all.close();

		// an item uri updates and deletes its own row alone
		values.put("image_abs_path", "/c.png");
		assertEquals(1, AppRunner.app().getContentResolver().update(uri, values, null, null));
		assertEquals(1, AppRunner.app().getContentResolver().delete(uri, null, null));
		// a bulk insert with a row that can't be stored leaves the table as it was
		ContentValues noDevice = new ContentValues();
		noDevice.put("image_abs_path", "/d.png");
		try {
			AppRunner.app().getContentResolver().bulkInsert(UserDataContract.ImageTable.imageTableUri,
					new ContentValues[] {values, noDevice});
			fail();
		} catch (android.database.SQLException expected) {
		}
		Cursor rest = AppRunner.app().getContentResolver().query(UserDataContract.ImageTable.imageTableUri, null, null, null, null);
		assertEquals(1, rest.getCount());
		rest.moveToFirst();
		assertEquals("/b.png", rest.getString(rest.getColumnIndex("image_abs_path")));
		rest.close();
	}

	@Test
	public void snapshotsAndRecordsKeepTheirDeviceAndFiles() throws Exception {
		AppRunner.hostService();
		Device device = AppRunner.addDevice("admin", 4);
		java.io.File picture = new java.io.File(AppRunner.app().getFilesDir(), "snap.png");
		picture.createNewFile();
		// The picture is a real file because deleteImage must remove it from disk as well as its
		// row.
		AppRunner.devices().addImage(device, picture.getPath());
		AppRunner.devices().addRecord(device, "/clip.mp4", "/clip.png");

		AppRunner.stopService();
		AppRunner.hostService();
		com.obnorel.chere.service.DeviceGroup image = AppRunner.devices().reloadImages().get(0);
		assertEquals("Door", image.getDeviceName());
		assertEquals(picture.getPath(), image.getImagePath());
		// A reloaded record's getFileType is expected to equal the device's id.
		assertEquals(device.getId(), AppRunner.devices().reloadRecords().get(0).getFileType());

		AppRunner.devices().deleteImage(image.getId());
		assertFalse(picture.exists());
		assertEquals(0, AppRunner.devices().reloadImages().size());
	}

	@Test
	public void aConnectionToTheServiceLogsInWithEachCredential() throws Exception {
		AppRunner.hostService();
		LoginServerConnect connection = new LoginServerConnect();
		// Hands the hosted service's binder straight to onServiceConnected in place of a system
		// bind; a positive login result counts as success.
		connection.onServiceConnected(null, AppRunner.service.get().onBind(null));
		assertTrue(connection.getLiveManager().login("127.0.0.1", "admin", 9000, "admin", 0) > 0);
	}

	@Test
	public void stoppingTheServiceEndsStreamsAndLogsOut() throws Exception {
		AppRunner.hostService();
		Device device = AppRunner.addDevice("admin", 4);
		assertEquals(1, AppRunner.live().play(0, 0, 0));
		assertTrue(device.isLoggedIn());
		final int[] frames = new int[1];
		// Counts render callbacks to show the stream started by play is being drawn.
		NativeVideo.setOnRender(new NativeVideo.RenderListener() {
			public void onRenderEvent(int index) { frames[0]++; }
			public void onPlaybackTime(long time) { }
		});
		Thread.sleep(200);
		assertTrue(frames[0] > 0);

		// Once the service is destroyed, the frame count must stop growing, and a start on the old
		// handle is expected to return 9.
		AppRunner.stopService();
		int after = frames[0];
		Thread.sleep(200);
		assertEquals(after, frames[0]);
		assertEquals(9, new NativeVideo().start(device.getHandle(), 0, 0, 1));
	}
}
