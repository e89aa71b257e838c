package com.obnorel.chere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.obnorel.chere.activity.DeviceInfoActivity;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.service.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	static void fill(Activity form, String address, String port, String user, String password) {
		((EditText) form.findViewById(R.id.device_domainEdit)).setText(address);
		((EditText) form.findViewById(R.id.device_portEdit)).setText(port);
		((EditText) form.findViewById(R.id.device_usernameEdit)).setText(user);
		((EditText) form.findViewById(R.id.device_pwdEdit)).setText(password);
	}

	@Test
	public void addedDeviceIsStoredAndOpensTheMainScreen() throws Exception {
org.robolectric.shadows.ShadowLog.stream = System.out;
		AppRunner.hostService();
		final Activity launcher = org.robolectric.Robolectric.buildActivity(LauncherActivity.class).setup().get();
		final Activity form = AppRunner.follow(launcher);
		assertEquals(DeviceInfoActivity.class, form.getClass());
		fill(form, "localhost", "9000", "admin", "admin");
		form.findViewById(R.id.login).performClick();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return form.isFinishing(); }
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Device device = AppRunner.service.get().onBind(null) == null ? null
				: com.obnorel.chere.service.binder.ServiceConnectAdapter.Stub.asInterface(
						AppRunner.service.get().onBind(null)).getAdapter().getDevices().get(0);
		assertEquals(4, device.getChannels().size());

		final Activity main = AppRunner.returnResult(form, launcher);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowToast.showedToast("Connected: 4"); }
		}));
	}
}
