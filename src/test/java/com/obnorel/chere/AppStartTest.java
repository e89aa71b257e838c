/*
 * Checks a first start under Robolectric. The application must have created each storage folder,
 * installed CrashHandler as the default handler and obtained a 32-character push registration id,
 * and with no stored device the launcher ends on DeviceInfoActivity.
 */
package com.obnorel.chere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnorel.chere.activity.DeviceInfoActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartPreparesTheAppAndAsksForADevice() {
		for (String name : BaseApplication.folderNames) {
			assertTrue(name, new File(BaseApplication.storageRoot, name).isDirectory());
		}
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals(32, JPushInterface.getRegistrationID(AppRunner.app()).length());

		AppRunner.hostService();
		Activity screen = AppRunner.launch();
		assertEquals(DeviceInfoActivity.class, screen.getClass());
	}
}
