/*
 * Tests for the playback fragment against a recordings list written to target/records.txt, one
 * line per recording with channel, day, start and end. Each test opens playback from the main
 * screen and waits for the private playState to reach 3, which the tests treat as playing. They
 * then check the calendar's marked days, the selected day's dateRanges, and the cursor timeline
 * during drag, pause and resume. They also cover the snapshot button, the sliding calendar panel,
 * swipes between channels and a day without recordings. Most checks read private fields by name
 * through AppRunner.field, so renaming a field breaks them.
 */
package com.obnorel.chere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daldelor.extendedcalendarview.CalendarDay;
import com.daldelor.extendedcalendarview.ExtendedCalendarView;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.activity.live.PlaybackFragment;
import com.obnorel.chere.model.DateRange;
import com.obnorel.chere.widget.CursorView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * The ENGLISH locale keeps the formatted digits ASCII, so day strings match the dates written
	 * to the recordings list.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	/** Writes the camera stand-in's recordings list: lines of channel, day, start and end time. */
	static void records(String... lines) throws Exception {
		// The path is relative to the working directory. Each call replaces the previous list.
		FileWriter out = new FileWriter("target/records.txt");
		for (String line : lines) {
			out.write(line + "\n");
		}
		out.close();
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls across month ends, so on the 1st, day(-1) is the last day of the
		// previous month.
		c.add(Calendar.DATE, offset);
		return DAY.format(c.getTime());
	}

	/** Another day of this month than today. */
	static int otherDay() {
		// For example, on the 1st it returns 2, and on any other date it returns 1.
		return Calendar.getInstance().get(Calendar.DATE) == 1 ? 2 : 1;
	}

	static MainActivity openPlayback() throws Exception {
		final MainActivity main = AppRunner.connect();
		main.findViewById(R.id.btn_playback).performClick();
		// The calendar view appearing shows that the fragment's layout is in place.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return main.findViewById(R.id.calendar) != null; }
		}));
		return main;
	}

	static PlaybackFragment fragment(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PlaybackFragment) return (PlaybackFragment) f;
		}
		// Returns null when no PlaybackFragment is attached; callers use the result without
		// checking.
		return null;
	}

	static Callable<Boolean> playState(final PlaybackFragment playback, final int state) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception { return (Integer) AppRunner.field(playback, "playState") == state; }
		};
	}

	static float offset(CursorView cursor) throws Exception {
		return AppRunner.field(cursor, "offset");
	}

	/** The days of the shown month that the calendar marks. */
	static List<Integer> marked(ExtendedCalendarView calendar) throws Exception {
		Object adapter = AppRunner.field(calendar, "adapter");
		List<Integer> days = new ArrayList<Integer>();
		// Starts at item 7, skipping the first seven adapter items; the grid position sum in the
		// second test also counts 7 items before the month's days. Only items whose isMarked is
		// true are collected.
		for (int i = 7; i < ((android.widget.BaseAdapter) adapter).getCount(); i++) {
			CalendarDay day = (CalendarDay) ((android.widget.BaseAdapter) adapter).getItem(i);
			if (day.isMarked()) days.add(day.getDay());
		}
		return days;
	}

	/** Runs the panel's slide to its end, as draw passes would. */
	static PanelState settle(SlidingUpPanelLayout panel) {
		for (int i = 0; i < 100; i++) {
			panel.computeScroll();
			// Each pass computes the scroll and then advances the main looper by 16 ms, so 100
			// passes cover 1.6 s of frames.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		}
		return panel.getPanelState();
	}

	static void drag(android.view.View view, float from, float to) {
		long now = android.os.SystemClock.uptimeMillis();
		// The drag runs along y=20 with moves at the midpoint and at the end, then lifts 10 ms
		// after the last move.
		LiveTest.touch(view, android.view.MotionEvent.ACTION_DOWN, from, 20, now);
		LiveTest.touch(view, android.view.MotionEvent.ACTION_MOVE, (from + to) / 2, 20, now + 20);
		LiveTest.touch(view, android.view.MotionEvent.ACTION_MOVE, to, 20, now + 40);
		LiveTest.touch(view, android.view.MotionEvent.ACTION_UP, to, 20, now + 50);
	}

	@Test
	public void markedDayPlaysAndTheTimelineFollowsPauseAndSeek() throws Exception {
		Calendar now = Calendar.getInstance();
		// The first 8 characters of today's date ("yyyy-MM-") plus a two-digit day give another
		// day of this month; for example, with a date of 2026-01-15 the result is "2026-01-01".
		String other = day(0).substring(0, 8) + String.format("%02d", otherDay());
		// Channel 0 has one recording running from yesterday 23:00 past midnight and one today
		// from 08:00 to 09:30. Channel 1 has one on another day. Only channel 0's days are
		// expected as marks.
		records("0," + day(-1) + " 23:00:00," + day(0) + " 01:00:00",
				"0," + day(0) + " 08:00:00," + day(0) + " 09:30:00",
				"1," + other + " 10:00:00," + other + " 11:00:00");
		final MainActivity main = openPlayback();
		final PlaybackFragment playback = fragment(main);
		assertTrue(AppRunner.waitFor(playState(playback, 3)));

		ExtendedCalendarView calendar = (ExtendedCalendarView) playback.getView().findViewById(R.id.calendar);
		List<Integer> expected = new ArrayList<Integer>();
		// On the 1st, yesterday belongs to the previous month and is not in the shown month.
		if (now.get(Calendar.DATE) > 1) expected.add(now.get(Calendar.DATE) - 1);
		expected.add(now.get(Calendar.DATE));
		assertEquals(expected, marked(calendar));

		List<DateRange> ranges = AppRunner.field(playback, "dateRanges");
		// Today has two ranges. The one from yesterday is expected to start at hour 0 on today's
		// date, and the second ends in hour 9.
		assertEquals(2, ranges.size());
		assertEquals(0, ranges.get(0).start.getHours());
		assertEquals(day(0), DAY.format(ranges.get(0).start));
		assertEquals(9, ranges.get(1).end.getHours());

		CursorView cursor = (CursorView) playback.getView().findViewById(R.id.pb_cursor_view);
		assertEquals(0, offset(cursor), 1f);
		// The drag moves left by 8 × 180 = 1440 px. After 2.3 s the offset must still equal −1440
		// within 1 px.
		drag(cursor, 200, 200 - 8 * 180);
		Thread.sleep(2300);
		assertEquals(-8 * 180, offset(cursor), 1f);

		// Pause sets playState to 0 at once. After a short settle, the offset must stay exactly
		// the same for 1.2 s.
		playback.getView().findViewById(R.id.btn_pause).performClick();
		assertEquals(0, (int) (Integer) AppRunner.field(playback, "playState"));
		Thread.sleep(100);
		float paused = offset(cursor);
		Thread.sleep(1200);
		assertEquals(paused, offset(cursor), 0f);

		// Resuming sets playState back to 3, and within 2.5 s the offset has moved below the
		// paused value.
		playback.getView().findViewById(R.id.btn_pause).performClick();
		assertEquals(3, (int) (Integer) AppRunner.field(playback, "playState"));
		Thread.sleep(2500);
		assertTrue(offset(cursor) < paused);

		java.io.File images = new java.io.File(BaseApplication.getImageDir());
		int before = images.list().length;
		playback.getView().findViewById(R.id.btn_camera).performClick();
		assertEquals(before + 1, images.list().length);

		// ranges that run on past midnight label the next hours from 00:00
		List<DateRange> night = new ArrayList<DateRange>();
		// This builds two one-hour ranges on the same date, at 22:00 and 01:00. The deprecated
		// Date constructor takes the year minus 1900 and month 0 for January. Labels from index 23
		// on must continue through midnight.
		for (int hour : new int[] {22, 1}) {
			DateRange range = new DateRange();
			range.start = new java.util.Date(2026 - 1900, 0, 1, hour, 0);
			range.end = new java.util.Date(2026 - 1900, 0, 1, hour + 1, 0);
			night.add(range);
		}
		cursor.setDateList(night);
		cursor.rebuildLabels();
		List<String> labels = AppRunner.field(cursor, "hourLabels");
		assertEquals("[23:00, 00:00, 01:00, 02:00]", labels.subList(23, labels.size()).toString());
	}

	@Test
	public void monthsDaysAndChannelsSearchAgain() throws Exception {
		Calendar previous = Calendar.getInstance();
		// Day 10 is used, or 11 when today is the 10th, so the past recording's day number differs
		// from today's.
		final int pastDay = previous.get(Calendar.DATE) == 10 ? 11 : 10;
		previous.add(Calendar.MONTH, -1);
		previous.set(Calendar.DATE, pastDay);
		String past = DAY.format(previous.getTime());
		// Channel 0 records today and on pastDay of the previous month; channel 3 records only
		// today, from 14:00.
		records("0," + day(0) + " 08:00:00," + day(0) + " 09:30:00",
				"3," + day(0) + " 14:00:00," + day(0) + " 15:00:00",
				"0," + past + " 10:00:00," + past + " 11:00:00");
		final MainActivity main = openPlayback();
		final PlaybackFragment playback = fragment(main);
		assertTrue(AppRunner.waitFor(playState(playback, 3)));
		playback.getView().findViewById(R.id.btn_mute).performClick();
		assertTrue(playback.getView().findViewById(R.id.btn_mute).isSelected());
		android.view.View bar = main.findViewById(R.id.layout_actionbar);
		// A small slide only translates the action bar; sliding it by its full height hides it
		// with GONE.
		playback.slideActionBar(-20);
		assertEquals(-20, bar.getTranslationY(), 0);
		playback.slideActionBar(-bar.getHeight());
		assertEquals(android.view.View.GONE, bar.getVisibility());

		playback.getView().findViewById(R.id.btn_calendar).performClick();
		// The main looper is idled for 1 s so work posted by the click runs before the panel is
		// settled.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		SlidingUpPanelLayout panel = AppRunner.field(playback, "slidingLayout");
		assertEquals(PanelState.ANCHORED, settle(panel));
		final ExtendedCalendarView calendar = (ExtendedCalendarView) playback.getView().findViewById(R.id.calendar);
		((android.view.ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception { return marked(calendar).size() == 1 && marked(calendar).get(0) == pastDay; }
		}));

		// Closing the panel and opening it again shows the playing month with its own marks.
		final android.view.View video = playback.getView().findViewById(R.id.videoView);
		long t = android.os.SystemClock.uptimeMillis();
		// A tap on the video collapses the panel. Reopening the calendar shows the playing month,
		// where only today is marked.
		LiveTest.touch(video, android.view.MotionEvent.ACTION_DOWN, 20, 50, t);
		LiveTest.touch(video, android.view.MotionEvent.ACTION_UP, 20, 50, t + 10);
		assertEquals(PanelState.COLLAPSED, settle(panel));
		playback.getView().findViewById(R.id.btn_calendar).performClick();
		assertEquals(java.util.Arrays.asList(Calendar.getInstance().get(Calendar.DATE)), marked(calendar));

		t = android.os.SystemClock.uptimeMillis();
		LiveTest.touch(video, android.view.MotionEvent.ACTION_DOWN, 20, 50, t);
		// A left-to-right swipe on channel 0 selects channel 3, the last one. The dots view's
		// selection follows.
		LiveTest.touch(video, android.view.MotionEvent.ACTION_MOVE, 150, 50, t + 10);
		LiveTest.touch(video, android.view.MotionEvent.ACTION_UP, 300, 50, t + 20);
		assertEquals(3, (int) (Integer) AppRunner.field(playback, "channelIndex"));
		assertEquals(3, (int) (Integer) AppRunner.field(playback.getView().findViewById(R.id.dotView), "mSelIndex"));
		// Channel 3's ranges arrive asynchronously: there is one, starting at 14:00.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<DateRange> ranges = AppRunner.field(playback, "dateRanges");
				return ranges.size() == 1 && ranges.get(0).start.getHours() == 14;
			}
		}));

		GridView grid = (GridView) calendar.getChildAt(1);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DATE, 1);
		// The position is 7 leading items, plus the weekday of the 1st minus 1 (DAY_OF_WEEK counts
		// Sunday as 1), plus the day minus 1. For example, if the 1st is a Wednesday (4) and
		// otherDay is 1, the position is 7 + 3 + 0 = 10.
		int position = 7 + first.get(Calendar.DAY_OF_WEEK) - 1 + otherDay() - 1;
		grid.performItemClick(grid, position, 0);
		// Channel 3 has nothing on that day, so a toast says so and the ranges are cleared.
		assertEquals("No recordings on this day", ShadowToast.getTextOfLatestToast());
		assertTrue(((List<?>) AppRunner.field(playback, "dateRanges")).isEmpty());
	}
}
