/*
 * Robolectric tests of app-wide services: the crash handler's report file and hand-off,
 * headset-driven speaker routing and audio mode, the invite receiver opening the main screen, the
 * two executors and the root command runner. Each test drives the app through AppRunner and checks
 * visible effects such as files, AudioManager state and started intents.
 */
package com.obnorel.chere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.service.UAStateReceive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	static File[] reports() {
		return new File(BaseApplication.getCrashDir()).listFiles();
	}

	@Test
	public void crashLeavesAReportAndHandsOnToTheDefaultHandler() throws Exception {
		AppRunner.connect();
		CrashHandler handler = CrashHandler.getInstance();
		final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		AppRunner.handCrashesOnTo(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) { handedOn.set(e); }
		});
		RuntimeException crash = new RuntimeException("main screen broke", new IllegalStateException("cause"));
		// Goes through whatever handler is installed process-wide, which is expected to be
		// CrashHandler, as a real uncaught exception would.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn.get());

		// Sleeps so a report written off the calling thread has time to appear; the same wait
		// follows clearCrashFiles.
		Thread.sleep(300);
		File[] files = reports();
		assertEquals(1, files.length);
		assertEquals(new File(BaseApplication.storageRoot, "crash"), files[0].getParentFile());
		// The pattern expects an 8-digit date, a 6-digit time and admin, the user name
		// AppRunner.connect stores.
		assertTrue(files[0].getName(), files[0].getName().matches("crash-.*-\\d{8}_\\d{6}-admin-\\.txt"));
		String text = new Scanner(files[0]).useDelimiter("\\A").next();
		assertTrue(text.contains("versionName=1.0"));
		assertTrue(text.contains("java.lang.RuntimeException: main screen broke"));
		assertTrue(text.contains("java.lang.IllegalStateException: cause"));

		handler.clearCrashFiles();
		Thread.sleep(300);
		assertEquals(0, reports().length);
	}

	@Test
	public void headsetPlugSwitchesTheSpeakerAndResumeUsesCommunicationMode() throws Exception {
		MainActivity main = AppRunner.connect();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		// Each pair is a headset state extra and the expected speaker state, with 1 for on. States
		// 0 and 2 expect it on, 1 and 7 off, and the second 1 checks that the speaker switches
		// back off after being on.
		int[][] cases = { { 1, 0 }, { 0, 1 }, { 2, 1 }, { 1, 0 }, { 7, 0 } };
		for (int[] c : cases) {
			main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", c[0]));
			AppRunner.idle();
			assertEquals("state " + c[0], c[1] == 1, audio.isSpeakerphoneOn());
		}

		main.routeAudioToSpeaker();
		assertTrue(audio.isSpeakerphoneOn());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void inviteOpensTheMainScreen() {
		new UAStateReceive(AppRunner.app()).receiveInvite("call", 1);
		AppRunner.idle();
		Intent next = shadowOf(AppRunner.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void executorsRunTasksAndRootCommandsRunInAShell() throws Exception {
		final CountDownLatch ran = new CountDownLatch(2);
		Runnable task = new Runnable() {
			public void run() { ran.countDown(); }
		};
		TaskExecutor.execute(task);
		ShareExecutorService.execute(task);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// Submits a task after stop to check that the shared executor still accepts work.
		ShareExecutorService.stop();
		final CountDownLatch again = new CountDownLatch(1);
		ShareExecutorService.execute(new Runnable() {
			public void run() { again.countDown(); }
		});
		assertTrue(again.await(5, TimeUnit.SECONDS));

		File made = new File("target/tmp/root-command");
		made.delete();
		// The file is deleted first so a leftover from an earlier run can't pass the existence
		// check.
		assertTrue(CommandManager.RootCommand("touch " + made.getAbsolutePath(), null));
		assertTrue(made.exists());
	}
}
