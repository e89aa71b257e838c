/*
 * Robolectric tests build the library's custom views outside any layout file, giving them
 * attributes in code, sizes through layout calls and drawing onto an offscreen bitmap. State is
 * checked through public calls and, where none exists, by reading fields by name through
 * AppRunner.field, so renaming such a field breaks these tests. Animations are driven by advancing
 * the main looper, and the PTZ controller by waiting on a latch counted down from its render
 * callback.
 */
package com.obnorel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnorel.chere.AppRunner;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.PtzController;
import com.obnorel.library.widget.Cude;
import com.obnorel.library.widget.DotsLayout;
import com.obnorel.library.widget.SwitchView;
import com.obnorel.library.widget.VideoDisplayView;
import com.obnorel.library.widget.VideoDotsView;
import com.obnorel.library.widget.WaterView;
import com.obnorel.library.widget.anim.scene.BallSurfaceView;
import com.obnorel.library.widget.footbar.FootBarBtn;
import com.obnorel.library.widget.footbar.FootBarTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Takes attribute ids and string values in alternating order; an odd number of arguments
	 * throws when the last id has no value after it.
	 */
	static AttributeSet attrs(Object... pairs) {
		org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
		for (int i = 0; i < pairs.length; i += 2) {
			builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
		}
		return builder.build();
	}

	static void draw(View view) {
		// A 400 by 300 bitmap gives the draw code a real canvas; the tests only require that
		// drawing does not throw.
		view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void dotsAndSwitchFollowTheirAttributesAndSelection() throws Exception {
		Activity activity = activity();
		// dotNumber 3 makes three child dots; setSelected(2) gives the selected dot one color and
		// the others a different one.
		DotsLayout dots = new DotsLayout(activity, attrs(R.attr.dotNumber, "3"));
		assertEquals(3, dots.getChildCount());
		dots.setSelected(2);
		assertEquals(0xff009900, ((ColorDrawable) dots.getChildAt(2).getBackground()).getColor());
		assertEquals(0xff990000, ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor());
		// fewer dots than the selected one: the selection goes on from the first dot
		dots.setDots(2);
		dots.setSelected(1);
		assertEquals(0xff009900, ((ColorDrawable) dots.getChildAt(1).getBackground()).getColor());

		SwitchView switchView = new SwitchView(activity, attrs(
				R.attr.ibFocusImage, "@drawable/football", R.attr.ibLoseImage, "@drawable/more"));
		// Laid out at 210 by 40 so drawing has bounds to work in.
		switchView.layout(0, 0, 210, 40);
		switchView.setFocus(1);
		// mIcon holds one flag per position; after setFocus(1) only index 1 is true.
		boolean[] focus = AppRunner.field(switchView, "mIcon");
		assertFalse(focus[0]);
		assertTrue(focus[1]);
		draw(switchView);
		// one made in code has no images to draw
		SwitchView plain = new SwitchView(activity);
		plain.layout(0, 0, 210, 40);
		draw(plain);
	}

	@Test
	public void footBarShowsTitlesWithAMoreMenuAndReportsClicks() throws Exception {
		Activity activity = activity();
		FootBarTool bar = new FootBarTool(activity, attrs(
				R.attr.barMaxCount, "5", R.attr.barTitles, "@android:array/phoneTypes"));
		assertEquals(5, bar.getChildCount());
		FootBarBtn first = (FootBarBtn) bar.getButtonView(0);
		assertEquals("Home", ((android.widget.TextView) first.findViewById(R.id.btn_txt)).getText().toString());
		FootBarBtn more = (FootBarBtn) bar.getButtonView(4);
		assertEquals("More", ((android.widget.TextView) more.findViewById(R.id.btn_txt)).getText().toString());
		final String[] clicked = new String[1];
		// The listener receives the clicked button's title rather than its position.
		bar.setOnClickListener(new FootBarTool.OnClickListener() {
			public void onClick(String title) { clicked[0] = title; }
		});
		first.performClick();
		assertEquals("Home", clicked[0]);
		android.widget.PopupMenu menu = AppRunner.field(bar, "mMoreMenu");
		assertEquals(4, menu.getMenu().size());
		assertEquals("Pager", menu.getMenu().getItem(1).getTitle().toString());

		// disable and enable switch whether the button takes clicks.
		first.disable();
		assertFalse(first.isClickable());
		first.enable();
		assertTrue(first.isClickable());
	}

	@Test
	public void rippleBallsAndPtzRunAndStop() throws Exception {
		Activity activity = activity();
		WaterView water = new WaterView(activity, null);
		activity.setContentView(water);
		AppRunner.idle();
		// A touch starts the ripple, three seconds of looper time let it reach its end, and
		// statAnim starts it again without a touch.
		water.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertFalse((Boolean) AppRunner.field(water, "mIsAnimEnd"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue((Boolean) AppRunner.field(water, "mIsAnimEnd"));
		water.statAnim();
		assertFalse((Boolean) AppRunner.field(water, "mIsAnimEnd"));

		BallSurfaceView balls = new BallSurfaceView(activity, null);
		balls.setBitMap(R.drawable.football);
		balls.start();
		assertTrue(balls.isRunning());
		// surfaceDestroyed stops the drawing and surfaceCreated starts it again, so running
		// follows the surface's life; stop ends it.
		balls.surfaceDestroyed(balls.getHolder());
		assertFalse(balls.isRunning());
		balls.surfaceCreated(balls.getHolder());
		assertTrue(balls.isRunning());
		balls.stop();
		assertFalse(balls.isRunning());

		// Window 2 must report one render event within five seconds.
		assertTrue(ptz(com.obnorel.library.Util.Constants.PTZ_CMD_UP, 2, 1).await(5, TimeUnit.SECONDS));
		// sent while the first command still runs: it is taken next and animates its own window
		assertTrue(ptz(com.obnorel.library.Util.Constants.PTZ_CMD_DOWN, 3, 13).await(5, TimeUnit.SECONDS));
	}

	/** Sends a PTZ command for a window; the latch counts down that window's render events. */
	static CountDownLatch ptz(int command, final int window, int frames) {
		final CountDownLatch latch = new CountDownLatch(frames);
		PtzController.getInstance().sendSignal(command, window, new NativeVideo.RenderListener() {
			// Render events for other windows are ignored, so the frames of two commands are never
			// counted together.
			public void onRenderEvent(int index) { if (index == window) latch.countDown(); }
			public void onPlaybackTime(long time) { }
		});
		return latch;
	}

	@Test
	public void videoGridPagesAnyChannelCountAndSwitchesMode() throws Exception {
		Activity activity = activity();
		VideoDisplayView video = new VideoDisplayView(activity, null);
		VideoDotsView dots = new VideoDotsView(activity, null);
		video.setDotsView(dots);
		// init(6) makes one cell per channel, six here, before the views have a size.
		video.init(6);
		dots.layout(0, 0, 400, 80);
		video.layout(0, 0, 400, 300);
		Cude[] cells = AppRunner.field(video, "mCude");
		assertEquals(6, cells.length);
		// switch4 leaves full view; one second of looper time lets the change complete.
		video.switch4();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse((Boolean) AppRunner.field(video, "mIsFullView"));
		// a drag to the left reaches the second page and turns back within the same gesture
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// Moving from x 300 to 100 scrolls by a positive amount, and moving back to 150 takes
		// exactly 50 pixels off, so the scroll follows the finger one to one.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		int dragged = video.getScrollX();
		assertTrue(dragged > 0);
		video.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		assertEquals(dragged - 50, video.getScrollX());
		video.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 150, 100, 0));
		// one that has its size before init pages its cells at once
		VideoDisplayView sized = new VideoDisplayView(activity, null);
		sized.layout(0, 0, 400, 300);
		// With its size known before init, eight cells are paged at once into two pages.
		sized.init(8);
		assertEquals(2, (int) (Integer) AppRunner.field(sized, "mPageCount"));
		// switchViewMode turns full view back on after switch4 turned it off.
		video.switchViewMode();
		assertTrue((Boolean) AppRunner.field(video, "mIsFullView"));
	}
}
