/*
 * Robolectric tests for the live video screen, each reached through AppRunner.connect or, in the
 * last test, by adding devices directly. They check that every grid cell gets a device and that
 * taps, a double tap and a swipe change the selection, full view and the dots frame. They also
 * check how channels are laid out on pages, that mute, snapshot and quality buttons answer with
 * toasts, and that the live player's play call returns distinct codes when login, opening or the
 * connection fails. The static helpers build touch events and read private fields by name through
 * AppRunner.field, and PlaybackTest reuses touch.
 */
package com.obnorel.chere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.widget.DeviceCell;
import com.obnorel.chere.widget.DotCell;
import com.obnorel.chere.widget.GLVideoDisplayView;
import com.obnorel.chere.widget.VideoDotsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Reflection goes two levels deep: the view's "renderer" field, then that object's "cells"
	 * array. Renaming either field breaks every caller.
	 */
	static DeviceCell[] cells(GLVideoDisplayView view) throws Exception {
		return AppRunner.field(AppRunner.field(view, "renderer"), "cells");
	}

	static void touch(View view, int action, float x, float y, long time) {
		// Down time and event time are both set to time, so each event in a gesture carries its
		// own timestamp; callers pass increasing times. Meta state is 0.
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycling returns the event to the pool, so it must not be used after dispatch.
		event.recycle();
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, x, y, now);
		// DOWN then UP 10 ms later at one point is a short tap. Two calls in quick succession are
		// what the zoom test relies on as a double tap.
		touch(view, MotionEvent.ACTION_UP, x, y, now + 10);
	}

	/** The green frame of the dots view: the last dot cell. */
	static int frameLeft(VideoDotsView dots) throws Exception {
		DotCell[] cells = AppRunner.field(dots, "mCell");
		// The last element of mCell is compared by its left edge with a dot cell's left edge to
		// tell which dot the frame sits on.
		return cells[cells.length - 1].getBounds().left;
	}

	@Test
	public void everyChannelPlaysInItsCell() throws Exception {
		final MainActivity main = AppRunner.connect();
		final GLVideoDisplayView video = (GLVideoDisplayView) main.findViewById(R.id.videoView);
		// The condition is true only once no cell has a null device, that is, after every channel
		// has been assigned.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (DeviceCell cell : cells(video)) {
					if (cell.getDevice() == null) return false;
				}
				return true;
			}
		}));
		String channels = System.getenv("CHERE_CAMERA_CHANNELS");
		// The expected count comes from CHERE_CAMERA_CHANNELS, or 4 when it is unset. A
		// non-numeric value makes parseInt throw.
		assertEquals(channels == null ? 4 : Integer.parseInt(channels), video.getCount());
		assertTrue(AppRunner.devices().getDevices().get(0).isLoggedIn());
	}

	@Test
	public void tapDoubleTapZoomAndSwipeMoveSelectionModeAndDots() throws Exception {
		MainActivity main = AppRunner.connect();
		GLVideoDisplayView video = (GLVideoDisplayView) main.findViewById(R.id.videoView);
		VideoDotsView dots = (VideoDotsView) main.findViewById(R.id.dotView);
		int w = video.getWidth(), h = video.getHeight();
		assertTrue(w > 0);

		// The point (3w/4, 3h/4) falls in the bottom-right quarter, which on a 2x2 page is index 3
		// (row 1 × 2 + column 1).
		tap(video, w * 3 / 4, h * 3 / 4);
		assertEquals(3, video.getSelectedIndex());
		assertFalse(video.isFullView());

		// The same spot tapped again right away counts as a double tap and opens full view.
		tap(video, w * 3 / 4, h * 3 / 4);
		assertTrue(video.isFullView());
		assertTrue(main.findViewById(R.id.btn_zoom).isSelected());
		// Subtracting offsetPosition from the current screen gives the zoomed channel, which must
		// be the tapped index 3.
		assertEquals(3, video.getCurrentScreen() - (Integer) AppRunner.field(video, "offsetPosition"));

		long now = SystemClock.uptimeMillis();
		// The swipe runs left to right from x=20 to x=300 and moves the selection back one
		// channel, from 3 to 2.
		touch(video, MotionEvent.ACTION_DOWN, 20, h / 2, now);
		touch(video, MotionEvent.ACTION_MOVE, 150, h / 2, now + 10);
		touch(video, MotionEvent.ACTION_UP, 300, h / 2, now + 20);
		assertEquals(2, video.getSelectedIndex());
		// Idling, sleeping and idling again lets the dots view's move finish before the frame
		// bounds are read.
		AppRunner.idle();
		Thread.sleep(300);
		AppRunner.idle();
		DotCell[] dotCells = AppRunner.field(dots, "mCell");
		assertEquals(dotCells[2].getBounds().left, frameLeft(dots));

		// A second click on zoom leaves full view, clears its selected state and returns to screen
		// 0.
		main.findViewById(R.id.btn_zoom).performClick();
		assertFalse(video.isFullView());
		assertFalse(main.findViewById(R.id.btn_zoom).isSelected());
		assertEquals(0, video.getCurrentScreen());
	}

	@Test
	public void gridPagesHoldFourChannelsAndTheLastPageTheRest() throws Exception {
		MainActivity main = AppRunner.connect();
		// A detached view is built so the layout maths can be checked at a chosen size.
		GLVideoDisplayView video = new GLVideoDisplayView(main, null);
		// With six channels at 400x300, each cell is 200x150. Cell 3 is at (200,150). Cell 5 is on
		// the second page, which begins at x=400, in column 1, so left=600 and top=0.
		video.init2(6);
		video.layout(0, 0, 400, 300);
		DeviceCell[] cells = cells(video);
		assertEquals(6, cells.length);
		assertEquals(1, cells[5].getState());
		assertEquals(600, cells[5].getBounds().left);
		assertEquals(0, cells[5].getBounds().top);
		assertEquals(200, cells[3].getBounds().left);
		assertEquals(150, cells[3].getBounds().top);

		// With a single channel the cell is still one column wide: its right edge is 200 at width
		// 400.
		video.init2(1);
		video.layout(0, 0, 400, 301);
		assertEquals(200, cells(video)[0].getBounds().right);
	}

	@Test
	public void muteSnapshotAndQualityReachTheCamera() throws Exception {
		MainActivity main = AppRunner.connect();
		final View mute = main.findViewById(R.id.btn_mute);
		mute.performClick();
		assertTrue(mute.isSelected());
		assertEquals("Sound on", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		mute.performClick();
		assertEquals("Sound off", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		File images = new File(BaseApplication.getImageDir());
		// Counting files before and after the snapshot shows exactly one new image. list() returns
		// null when the folder is missing, which would throw here.
		int before = images.list().length;
		main.findViewById(R.id.btn_camera).performClick();
		assertEquals(before + 1, images.list().length);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Picture saved to ktplayer/image/"));

		main.findViewById(R.id.btn_low_speed).performClick();
		// The quality change completes asynchronously, so the test waits for the result toast. A
		// progress toast must also have been shown.
		assertTrue(AppRunner.waitFor(DeviceTest.toast("Picture quality: low")));
		assertTrue(ShadowToast.showedToast("Changing the picture quality…"));

		main.findViewById(R.id.btn_high_speed).performClick();
		assertTrue(AppRunner.waitFor(DeviceTest.toast("Picture quality: high")));
		Device device = main.getCurrentDevice();
		assertEquals(0, device.getChannels().get(3).getMode());

		// leaving the screen while the streams switch ends the change quietly
		final AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// Exceptions from other threads are collected instead of ending the run, so a crash after
		// destroy shows up as a non-null crash.
		AppRunner.handCrashesOnTo(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) { crash.set(e); }
		});
		ShadowToast.reset();
		main.findViewById(R.id.btn_low_speed).performClick();
		assertTrue(AppRunner.waitFor(DeviceTest.toast("Changing the picture quality…")));
		// The activity is destroyed while the quality change is in progress. The 4 s sleep gives
		// background work time to run before the check.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		Thread.sleep(4000);
		assertNull(crash.get());
	}

	@Test
	public void startAnswersLoginOpenAndConnectionFailures() throws Exception {
		// The service is hosted without connecting the activity; devices are added and played
		// directly.
		AppRunner.hostService();
		Device wrong = AppRunner.addDevice("wrong", 4);
		// A device added with the user "wrong" gets -1 from play and stays logged out.
		assertEquals(-1, AppRunner.live().play(0, 0, 0));
		assertFalse(wrong.isLoggedIn());

		Device device = AppRunner.addDevice("admin", 6);
		// Streams left from earlier calls are stopped first, so play(0, 0, 0) on the six-channel
		// device returns 1.
		AppRunner.live().stopAll();
		assertEquals(1, AppRunner.live().play(0, 0, 0));
		// play(0, 5, 5) returns -2, a code distinct from the login failure.
		assertEquals(-2, AppRunner.live().play(0, 5, 5));
		// Shifting the handle by 100 leaves one the connection does not know, and play then
		// returns -9.
		device.setHandle(device.getHandle() + 100);
		assertEquals(-9, AppRunner.live().play(0, 1, 1));
	}
}
