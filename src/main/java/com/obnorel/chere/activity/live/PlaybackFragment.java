/*
 * Plays back recordings from a remote device, by day and by channel. MonthSearchTask asks the
 * device which days of the calendar's month have recordings on each channel and stores one bitmask
 * per channel. A copy of those masks in dayRecords lets isDayRecorded decide whether
 * DayPlaybackTask should fetch the chosen day's file list, draw it on the timeline cursor and
 * start native playback. Day picks come from a sliding calendar panel and channel changes from
 * horizontal flings, and both rewrite the shared startDate, endDate and channelIndex. onPause and
 * onResume use playState, wasPlaying and connectionFailed to stop, restart or retry the stream.
 */
package com.obnorel.chere.activity.live;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obnorel.chere.CHereApplication;
import com.obnorel.chere.R;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.model.DateRange;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.LiveManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;
import com.obnorel.chere.widget.CursorView;
import com.obnorel.chere.widget.RemoteGLSurfaceView;
import com.obnorel.chere.widget.VideoDotsView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.daldelor.extendedcalendarview.CalendarDay;
import com.daldelor.extendedcalendarview.ExtendedCalendarView;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlaybackFragment extends Fragment implements View.OnClickListener, NativeVideo.RenderListener {
	protected static final String TAG = PlaybackFragment.class.getSimpleName();
	/**
	 * Parses both halves of each "start,end" file entry in DayPlaybackTask.onPostExecute, which
	 * runs on the UI thread.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * This same list instance is given to cursorView in initViews, so it is always cleared and
	 * refilled in place; assigning a new list would leave the cursor drawing stale ranges.
	 */
	private List<DateRange> dateRanges = new ArrayList<DateRange>();
	/**
	 * One entry per channel from NativeVideo.recSearch for the calendar's month; bit d-1 set means
	 * day d has recordings. Each MonthSearchTask clears and refills it.
	 */
	private List<Integer> monthRecords = new ArrayList<Integer>();
	/**
	 * Snapshot of monthRecords for the month of the selected day, read by isDayRecorded,
	 * hasAnyRecord and the calendar button.
	 */
	private List<Integer> dayRecords = new ArrayList<Integer>();
	private int channelIndex = 0;
	/**
	 * startDate and endDate bound the selected day, from 00:00:00 to 23:59:59, and are the search
	 * range for DayPlaybackTask.
	 */
	private Date startDate = new Date();
	private Date endDate = new Date();
	/**
	 * Passed straight to NativeVideo.playbackControl.
	 */
	private int playState = 0;
	/**
	 * Set only by onPause when it stopped a playing stream, so onResume knows to restart it.
	 */
	private boolean wasPlaying = false;
	/**
	 * Starts muted; the mute button's selected state means sound is on.
	 */
	private boolean muted = true;
	/**
	 * While false, onRenderEvent skips redraws; the calendar button clears it and the panel's
	 * collapse callback sets it again.
	 */
	private boolean panelCollapsed = true;
	/**
	 * Makes onResume retry a search instead of resuming the stream.
	 */
	private boolean connectionFailed = false;

	private VideoDotsView dotsView;
	private RemoteGLSurfaceView videoView;
	private CursorView cursorView;
	private List<View> views;
	private int screenWidth;
	private SlidingUpPanelLayout slidingLayout;
	private ExtendedCalendarView calendarView;
	private GestureDetector gestureDetector;
	public DeviceManager recordService;
	private Device deviceSession;
	private ServiceConnectAdapter remoteService;
	private LiveManager playbackService;

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap on the video closes the calendar panel.
			slidingLayout.setPanelState(PanelState.COLLAPSED);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling counts only past a quarter of the screen width; on a 1080 px screen the
			// finger must travel more than 270 px horizontally.
			final int minFling = screenWidth / 4;
			final float deltaX = e2.getX() - e1.getX();
			final float absDeltaX = Math.abs(deltaX);
			if (absDeltaX > minFling) {
				// Swiping right goes to the previous channel, swiping left to the next.
				if (deltaX > 0) {
					channelIndex--;
				} else {
					channelIndex++;
				}

				// Wraps around the channel count: with 4 channels, index -1 becomes 3 and index 4
				// becomes 0.
				if (channelIndex < 0) {
					channelIndex = deviceSession.getChannelCount() - 1;
				} else if (channelIndex >= deviceSession.getChannelCount()) {
					channelIndex = 0;
				}

				if (dotsView != null) {
					dotsView.moveToRow(channelIndex);
				}

				// Loads the same day on the new channel if its bitmask marks that day; otherwise
				// stops any playing stream and empties the timeline so the previous channel's
				// ranges are not shown.
				if (isDayRecorded()) {
					new DayPlaybackTask().execute(channelIndex);
				} else {
					if (playState == 3) {
						playState = 0;
						NativeVideo.closePlaybackStream();
					}
					videoView.requestRender();
					dateRanges.clear();
					cursorView.rebuildLabels();
					cursorView.invalidate();
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	/**
	 * True when any channel's mask in dayRecords is nonzero; a null or empty list gives false.
	 */
	private boolean hasAnyRecord() {
		if ((dayRecords != null) && (dayRecords.size() > 0)) {
			for (Integer item : dayRecords) {
				if (item != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects the device manager, service, live manager and current device from MainActivity.
	 * With any other host activity nothing is set, and startDate and endDate keep their
	 * construction values. A RemoteException is only logged and leaves playbackService null.
	 * deviceSession is set only when remoteService is non-null.
	 */
	private void bindServices() {
		final FragmentActivity activity = getActivity();

		if (activity instanceof MainActivity) {
			final MainActivity mainActivity = (MainActivity) activity;
			recordService = mainActivity.getDeviceManager();
			remoteService = mainActivity.getDeviceService();
			if (remoteService != null) {
				try {
					playbackService = remoteService.getLiveManager();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				deviceSession = mainActivity.getCurrentDevice();
			}

			// Selects today from 00:00:00 to 23:59:59 by default; milliseconds keep the value of
			// the current time.
			final Calendar calendar = Calendar.getInstance();

			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			startDate = calendar.getTime();

			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			endDate = calendar.getTime();

		}
	}

	/**
	 * Wires the buttons, panel, calendar, timeline and native callbacks. It reads remoteService
	 * and deviceSession, so bindServices must run first.
	 */
	private void initViews(View content) {
		ImageButton ibtnCalendar = (ImageButton) content
				.findViewById(R.id.btn_calendar);
		ibtnCalendar.setOnClickListener(this);

		content.findViewById(R.id.btn_camera).setOnClickListener(this);
		content.findViewById(R.id.btn_mute).setOnClickListener(this);
		content.findViewById(R.id.btn_mute).setSelected(!muted);
		content.findViewById(R.id.btn_pause).setOnClickListener(this);

		slidingLayout = (SlidingUpPanelLayout) content.findViewById(R.id.sliding_layout);
		slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
			}

			@Override
			public void onPanelSlide(View view, float slideOffset) {
				// Moves the activity's action bar with the panel's parallax offset as the panel
				// slides.
				slideActionBar(slidingLayout.getCurrentParalaxOffset());
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
				panelCollapsed = true;
			}

			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
			}

			@Override
			public void onPanelHidden(View panel) {
				Log.i(TAG, "onPanelHidden");
			}
		});

		dotsView = (VideoDotsView) content.findViewById(R.id.dotView);

		videoView = (RemoteGLSurfaceView) content.findViewById(R.id.videoView);

		calendarView = (ExtendedCalendarView) content
				.findViewById(R.id.calendar);
		calendarView.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {
			@Override
			public void onDayClicked(AdapterView<?> adapterView, View view, int i, long l,
					CalendarDay calendarDay) {
				final Calendar calendar = Calendar.getInstance();
				calendar.set(calendarDay.getYear(), calendarDay.getMonth(),
						calendarDay.getDay());

				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				startDate = calendar.getTime();

				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				endDate = calendar.getTime();

				// The picked day lies in the month the calendar shows, so that month's masks
				// become the day records.
				dayRecords = new ArrayList<Integer>(monthRecords);
				// A marked day loads its recordings; an unmarked day shows a toast and stops and
				// clears playback as a channel switch without records does.
				if (calendarDay.isMarked()) {
					new DayPlaybackTask().execute(channelIndex);
				} else {
					Toast.makeText(getActivity(), getString(R.string.remote_current_month_nodata),
							Toast.LENGTH_SHORT).show();

					if (playState == 3) {
						playState = 0;
						NativeVideo.closePlaybackStream();
					}
					videoView.requestRender();
					dateRanges.clear();
					cursorView.rebuildLabels();
					cursorView.invalidate();
				}
				slidingLayout.setPanelState(PanelState.COLLAPSED);
			}
		});
		calendarView.setMonthListener(new ExtendedCalendarView.OnMonthChangedListener() {
			@Override
			public void onMonthChanged(Calendar calendar) {
				// Each month change searches every channel again, because the task's argument is
				// the channel count.
				new MonthSearchTask().execute(deviceSession.getChannelCount());
			}
		});

		views = new ArrayList<View>();

		cursorView = (CursorView) content.findViewById(R.id.pb_cursor_view);
		cursorView.setDateList(dateRanges);
		cursorView.setOnScrollBarChange(new CursorView.OnTimeSelectedListener() {
			@Override
			public void onTimeSelected(int year, int month, int day, int hour,
					int minute) {
				// Seeks only while a device is bound and the current channel entry exists.
				if (deviceSession != null) {
					if (deviceSession.getChannels().get(channelIndex) != null) {
						Log.v(TAG, "onScrollChange: " + "year:" + year
								+ " month:" + month + " day:" + day + " hour:"
								+ hour + " minute:" + minute);
						NativeVideo.playbackSeek(year, month, day, hour, minute);
					}
				}
			}
		});

		// Routes native render events to onRenderEvent.
		NativeVideo.setOnRemoteRender(this);
		NativeVideo.setMute(muted);

		final DisplayMetrics metrics = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		// deviceSession is set only alongside remoteService, so this check also guards
		// getChannelCount. Without a service, the dots and the video surface are hidden.
		if (remoteService != null) {
			dotsView.initDots(deviceSession.getChannelCount());
			dotsView.animateRow(0);
		} else {
			dotsView.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Tests bit (day of month − 1) of the current channel's mask. For example, when startDate
	 * falls on the 5th the code checks mask & (1 << 4), which is mask & 16.
	 */
	private boolean isDayRecorded() {
		// check the records whether day has any record
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);

		return (dayRecords != null) && (channelIndex < dayRecords.size())
				&& ((dayRecords.get(channelIndex) & (1 << (calendar
						.get(Calendar.DATE) - 1))) != 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle data) {
		// bindServices runs before initViews so the views see the bound services.
		final View ret = inflater.inflate(R.layout.fragment_playback, null);

		bindServices();
		initViews(ret);

		return ret;
	}

	/**
	 * Finds layout_actionbar two parents above this fragment's view. An offset at or beyond minus
	 * its height hides it; a 48 px bar is gone at -48. Smaller offsets translate it, through
	 * nineoldandroids' AnimatorProxy below Honeycomb.
	 */
	public void slideActionBar(float value) {
		ViewGroup v = (ViewGroup) ((View) getView().getParent().getParent())
				.findViewById(R.id.layout_actionbar);
		final int height = v.getHeight();
		final int count = v.getChildCount();

		for (int i = 0; i < count; i++) {
			if (v.getId() != android.R.id.content) {
				if (value <= -height) {
					v.setVisibility(View.GONE);
				} else {
					v.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						v.setTranslationY(value);
					} else {
						AnimatorProxy.wrap(v).setTranslationY(value);
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPlaybackTime(long timestamp) {
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
	}

	@Override
	public void onRenderEvent(int message) {
		// Frames are drawn only while the calendar panel is closed.
		if (videoView != null && panelCollapsed) {
			videoView.requestRender();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.v(TAG, "onHiddenChanged. hidden = " + hidden);
		super.onHiddenChanged(hidden);

		// The GL surface is hidden along with the fragment.
		if (hidden == true) {
			videoView.setVisibility(View.GONE);
		} else {
			videoView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		// The first month search runs only when a device service was bound.
		if (remoteService != null) {
			new MonthSearchTask().execute(deviceSession.getChannelCount());
		}

		gestureDetector = new GestureDetector(getActivity(), gestureListener);
		// Returning true makes the surface keep every touch event, so the detector gets the full
		// down-to-up sequence it needs to recognise taps and flings.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView: Uninit native gl");
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_mute:
			muted = !muted;
			view.setSelected(!muted);
			NativeVideo.setMute(muted);
			break;
		case R.id.btn_camera:
			final long now = System.currentTimeMillis();
			// Snapshots are named by the current epoch milliseconds in the application's image
			// directory.
			final String snapshotPath = CHereApplication.getImageDir( ) + "/" + now
					+ ".png";
			if (videoView != null) {
				if (deviceSession.isLoggedIn()) {
					// A result of 0 means saved, which shows the path to the user; any other code
					// is only logged.
					final int code = NativeVideo.snapshot(snapshotPath, -1);

					if (code == 0) {
						Toast.makeText(getActivity(), getString(R.string.image_save_path) + " "
								+ snapshotPath, Toast.LENGTH_SHORT).show();
					} else {
						Log.e(TAG, "snapshot ret = " + code);
					}
				}
			}
			break;
		case R.id.btn_pause:
			// toggles between stopped (0) and playing (3)
			playState = (playState == 0) ? 3
					: 0;
			// The button is shown selected while playback is stopped.
			NativeVideo.playbackControl(0,
					playState, 0);
			if (playState == 0) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
			break;
		case R.id.btn_calendar:
			// Opens the panel at 70% on the month of the selected day, marks the current channel's
			// recorded days, and pauses redraws through panelCollapsed.
			if (slidingLayout != null) {
				panelCollapsed = false;
				final Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				calendarView.getCurrentCal().set(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), 1);

				if ((dayRecords != null) && (channelIndex < dayRecords.size())) {
					int dayRec = dayRecords.get(channelIndex);
					calendarView.setDayRec(dayRec);
				}
				slidingLayout.setAnchorPoint(0.7f);
				slidingLayout.setPanelState(PanelState.ANCHORED);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		// After a failure, a recorded day is searched again. Otherwise a new month search runs,
		// but only when no channel has records and a service exists.
		if (connectionFailed) {
			if (isDayRecorded()) {
				new DayPlaybackTask().execute(channelIndex);
			} else {
				if (!hasAnyRecord() && (remoteService != null)) {
					new MonthSearchTask()
							.execute(deviceSession.getChannelCount());
				}
			}
		} else {
			final MainActivity activity = (MainActivity) getActivity();

			// Restarts only a stream that onPause stopped, and only when the activity is gone or
			// its current tab is index 1.
			if (wasPlaying
					&& ((activity == null) || (activity.getCurrentTab() == 1))) {
				playState = 3;
				wasPlaying = false;
				int ret = NativeVideo.playbackControl(
						0, playState, 0);
				Log.v(TAG, "playbackControl: PLAY = " + ret);

				// 9: connection failed
				if (ret == 9) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.device_connection_failed),
							Toast.LENGTH_SHORT).show();

					// Leaves the flag set so the next onResume retries instead of resuming.
					connectionFailed = true;
				}
			}
		}

		// Applies this fragment's mute setting to the native player again on each resume.
		NativeVideo.setMute(muted);
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause");

		// A stream that is playing is stopped and marked with wasPlaying, so onResume can restart
		// it.
		if (playState == 3) {
			playState = 0;
			wasPlaying = true;
			int ret = NativeVideo.playbackControl(
					0, playState, 0);
			Log.v(TAG, "playbackControl: PLAY = " + ret);

			// A failure while stopping also makes the next onResume retry.
			if (ret == 9) {
				connectionFailed = true;
			}
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/***** private class ****/
	private final class MonthSearchTask extends
			AsyncTask<Integer, Integer, List<Integer>> {
		/**
		 * Takes the channel count, runs NativeVideo.recSearch per channel for the calendar's year
		 * and 1-based month on a background thread, and shows a non-cancelable dialog meanwhile.
		 */
		ProgressDialog progressDialog;

		@Override
		protected List<Integer> doInBackground(Integer... channelCounts) {
			int channelCount = channelCounts[0];

			// Fills the shared monthRecords list and returns that same list, which is why
			// dayRecords is always a copy.
			monthRecords.clear();
			for (int channel = 0; channel < channelCount; channel++) {
				Log.v(TAG, "start Search. chn = " + channel);
				int rs = NativeVideo.recSearch(deviceSession.getHandle(),
						channel, calendarView.getCurrentCal().get(
								Calendar.YEAR),
						calendarView.getCurrentCal().get(Calendar.MONTH) + 1);

				monthRecords.add(rs);

				Log.v(TAG,
						" searchPlaybackList, channel: "
								+ Integer.toString(channel) + ", rs:"
								+ Integer.toBinaryString(rs));

			}
			return monthRecords;
		}

		@Override
		protected void onPostExecute(List<Integer> data) {
			super.onPostExecute(data);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// The list is empty when the channel count is 0.
			if (data.size() > 0) {
				int rs = data.get(channelIndex);
				// The current channel's mask marks the recorded days on the calendar.
				calendarView.setDayRec(rs);
				if (rs == 0) {
					Toast.makeText(getActivity(), getString(R.string.remote_current_month_nodata),
							Toast.LENGTH_SHORT).show();
				} else if (slidingLayout.getPanelState() != PanelState.ANCHORED) {

					if (rs != 0) {
						Log.i(TAG, "Call AsyncGetDevCountTask");

						// dayRecords keeps its own copy, as in onDayClicked, so the next month
						// search, which clears and refills monthRecords, leaves it alone.
						dayRecords = new ArrayList<Integer>(data);
						new DayPlaybackTask().execute(channelIndex);
					}
				}
			}

			// When no channel has any recording that month and the panel is not anchored,
			// connectionFailed is set so onResume searches again.
			if (slidingLayout.getPanelState() != PanelState.ANCHORED) {
				boolean hasRecord = false;
				for (Integer item : data) {
					if (item != 0) {
						hasRecord = true;
					}
				}

				if (!hasRecord) {
					connectionFailed = true;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "AsyncGetDevMonthTask onPreExecute");

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getResources()
					.getString(R.string.connecting_device));
			progressDialog.setCancelable(false);
			progressDialog.show();

		}
	}

	/**
	 * Takes a channel index and asks LiveManager for that channel's files between startDate and
	 * endDate, returning -1 on RemoteException; 9 also counts as failure. On success it turns the
	 * channel's file list into clipped timeline ranges and starts playback at startDate.
	 */
	private final class DayPlaybackTask extends
			AsyncTask<Integer, Void, Integer> {
		ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(Integer... params) // params:channelIndex
		{
			int ret = 0;

			final Calendar startTime = Calendar.getInstance();
			startTime.setTime(startDate);

			final int start_year = startTime.get(Calendar.YEAR);
			final int start_month = startTime.get(Calendar.MONTH) + 1;
			final int start_day = startTime.get(Calendar.DATE);
			final int start_hour = startTime.get(Calendar.HOUR_OF_DAY);
			final int start_minute = startTime.get(Calendar.MINUTE);

			final Calendar endTime = Calendar.getInstance();
			endTime.setTime(endDate);

			final int end_year = endTime.get(Calendar.YEAR);
			final int end_month = endTime.get(Calendar.MONTH) + 1;
			final int end_day = endTime.get(Calendar.DATE);
			final int end_hour = endTime.get(Calendar.HOUR_OF_DAY);
			final int end_minute = endTime.get(Calendar.MINUTE);

			// This local copy is used for the search; onPostExecute reads the field, which later
			// flings may have changed.
			final int channelIndex = params[0];

			Log.v(TAG, "params:" + params[0]);
			try {
				// The files are read afterwards from deviceSession's channel list, not from this
				// return value.
				ret = playbackService.searchPlaybackList(deviceSession.getId(),
						channelIndex, start_year, start_month, start_day,
						start_hour, start_minute, end_year, end_month, end_day,
						end_hour, end_minute);
			} catch (RemoteException e1) {
				e1.printStackTrace();
				ret = -1;
			}

			try {
				// The result returns at least one second after the search finishes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (!(result.intValue() == -1 || result.intValue() == 9))// 9連線失敗
			{
				// A missing channel entry is only logged; the dialog has already been dismissed.
				if (deviceSession.getChannels().get(channelIndex) == null) {
					Log.v(TAG, "channel is null");
				} else {
					int fileCount = deviceSession.getChannels()
							.get(channelIndex).getFileList().size();
					dateRanges.clear();

					if (fileCount != 0)
					{
						for (int i = 0; i < fileCount; i++) {
							final DateRange dateRect = new DateRange();
							// An entry that fails to parse is skipped, and the remaining entries
							// are still added.
							final String[] dateString = deviceSession
									.getChannels().get(channelIndex)
									.getFileList().get(i).split(",");

							try {
								dateRect.start = dateFormat.parse(dateString[0]);
								dateRect.end = dateFormat.parse(dateString[1]);

								// Ranges are clipped to the selected day; a file from 23:50 the
								// previous day to 00:10 starts at 00:00:00.
								if (dateRect.start.getTime() < startDate
										.getTime()) {
									dateRect.start = startDate;
									Log.v(TAG,
											"dateRect startDate set start default date");
								}
								if (dateRect.end.getTime() > endDate.getTime()) {
									dateRect.end = endDate;
								}
								dateRanges.add(dateRect);
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
						// The timeline is redrawn once, after all ranges are added.
						cursorView.rebuildLabels();
						cursorView.invalidate();

						final Calendar calendar = Calendar.getInstance();
						calendar.setTime(startDate);
						final int year = calendar.get(Calendar.YEAR);
						final int month = calendar.get(Calendar.MONTH) + 1;
						final int day = calendar.get(Calendar.DATE);
						final int minute = calendar.get(Calendar.MINUTE);
						final int hour = calendar.get(Calendar.HOUR_OF_DAY);
						Log.i(TAG, "play index = " + channelIndex + ", chn = "
								+ deviceSession.getChannels().get(channelIndex)
										.getPosition());
						// Plays from startDate's hour and minute up to hour 24, minute 0 of the
						// same day.
						NativeVideo.playbackByTimePlay(
								deviceSession.getHandle(), channelIndex, year,
								month, day, hour, minute, year, month, day,
								24, 0);
						// 3 is the playing state and 0 the stopped state, as used by btn_pause,
						// onPause and onResume.
						playState = 3;

						int ret = NativeVideo.playbackControl(
								0, playState, 0);

						// A 9 from starting playback shows a toast and sets the retry flag; any
						// other result clears it.
						if (ret == 9) {
							Toast.makeText(
									getActivity(),
									getActivity().getResources()
											.getString(
													R.string.device_connection_failed),
									Toast.LENGTH_SHORT).show();
							connectionFailed = true;
						} else {
							connectionFailed = false;
						}
					}
				}
			} else {
				// A failed search only shows a toast and leaves connectionFailed unchanged.
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.device_connection_failed),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "AsyncGetDevCountTask onPreExecute");

			// Any open stream is closed on the UI thread before the new search begins.
			NativeVideo.closePlaybackStream();

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.connecting_device));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
