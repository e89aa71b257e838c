/*
 * Builds the cells of a one-month calendar grid and draws them for an AdapterView. The constructor
 * moves the given calendar to the first of its month and calls populateDays. populateDays fills
 * two lists by position: dayLabels holds text and days holds CalendarDay objects. It adds seven
 * header slots, then leading blanks up to the first weekday, then one CalendarDay per date, each
 * with its Julian day and event-mask flag. getView turns positions 0–6 into weekday headers and
 * every later position into a day cell, with a today highlight and event markers.
 */
package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnorel.chere.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarAdapter extends BaseAdapter {

	/**
	 * The constructor changes this calendar by setting its day of month to 1. populateDays reads
	 * its year, month and weekday, so the weekday must stay that of the 1st.
	 */
	Calendar calendar;
	/**
	 * getCount returns this array's length, and getView reads days at the same positions.
	 */
	public String[] dayLabels;
	Context context;
	/**
	 * Bit n-1 marks day n of the month. Only populateDays reads it, while it builds the cells.
	 */
	int eventMask = 0;
	ArrayList<CalendarDay> days = new ArrayList<CalendarDay>();

	public CalendarAdapter(Context context, Calendar cal) {
		calendar = cal;
		this.context = context;
		// Moving to the 1st makes DAY_OF_WEEK in populateDays the weekday the month starts on. The
		// caller's Calendar object is changed here, not a copy.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		populateDays();

	}

	public void populateDays() { // populates the dates for the calendar grid
		days.clear();
		int blanks = 0;
		// The extra seven slots are for the weekday header row.
		int n = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 7;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day-1 is the number of blanks
		// before the 1st in a Sunday-first week.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		TimeZone tz = TimeZone.getDefault();
		if (day == 1) { // sunday: no leading blanks
			blanks = 0;
			dayLabels = new String[n + blanks];
		} else
			dayLabels = new String[n + day - 1];

		int i = 0;

		// Example: a 30-day month starting on Tuesday (day 3) gives 30+7+2 = 39 slots. This loop
		// adds 10 blank cells, and the removal below drops one, leaving 9 (7 header + 2 blanks).
		// Day 1 then lands at position 9, which is column 9 % 7 = 2, Tuesday.
		if (day > 1) { 
			for (i = 0; i < blanks + day + 7; i++) {
				dayLabels[i] = "";
				CalendarDay cd = new CalendarDay(context, 0, 0, 0);
				days.add(cd); 
			}
		} else {
			for (i = 0; i < 7; i++) {
				dayLabels[i] = "";
				CalendarDay cd = new CalendarDay(context, 0, 0, 0);
				days.add(cd); 
			}
			i = 1;
		}

		// Drops one surplus blank so that day+6 blanks remain. The Sunday branch sets i to 1, so
		// it skips this removal.
		if (i > 0 && days.size() > 0) { 
			if (i != 1) {
				days.remove(i - 1);
			}
		}
		// On the non-Sunday path, i now equals the number of cells already in days, so the dates
		// start right after the blanks.
		i--; 
		n = 1;
		while (i < dayLabels.length) {
			CalendarDay calDay = new CalendarDay(context, n, year, month);
			// Shift binds more loosely than subtraction, so this tests bit n-1. For example, day 3
			// is marked when mask & 4 is nonzero.
			calDay.setMarked((eventMask & (1 << n - 1)) != 0);
			Calendar currentDate = Calendar.getInstance();
			currentDate.set(year, month, n);
			// Time.getJulianDay takes the zone offset in seconds, so the default zone's
			// millisecond offset at this date's instant is converted. Taking the offset per date
			// follows daylight-saving changes.
			long jd = Time.getJulianDay(currentDate.getTimeInMillis(),
					TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(currentDate
							.getTimeInMillis())));
			calDay.setAdapter(this);
			calDay.setJulianDay((int) jd);

			dayLabels[i] = "" + (n++);
			days.add(calDay);
			i++;
		}
	}

	/**
	 * Takes effect only at the next populateDays call, because that is where the marked flags are
	 * copied into the CalendarDay objects.
	 */
	public void setEventMask(int mask) {
		eventMask = mask;
	}
	

	/*** Start overridden methods ****/

	@Override
	public int getCount() {
		return dayLabels.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the CalendarDay at this position, which may be a header slot or blank
		// placeholder with day 0.
		return days.get(position); 

	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View v = null;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Positions 0–6 are the header row, Sunday first, matching the Sunday-first offset that
		// populateDays uses.
		if (position >= 0 && position < 7) {

			v = li.inflate(R.layout.day_of_week, null);
			TextView textview = (TextView) v.findViewById(R.id.textView1);
			if (position == 0) {
				textview.setText(R.string.sunday);
			} else if (position == 1) {
				textview.setText(R.string.monday);
			} else if (position == 2) {
				textview.setText(R.string.tuesday);
			} else if (position == 3) {
				textview.setText(R.string.wednesday);
			} else if (position == 4) {
				textview.setText(R.string.thursday);
			} else if (position == 5) {
				textview.setText(R.string.friday);
			} else if (position == 6) {
				textview.setText(R.string.saturday);
			}
		} else {
			v = li.inflate(R.layout.day_view, null);
			FrameLayout fl = (FrameLayout) v.findViewById(R.id.today_frame);
			Calendar today = Calendar.getInstance(TimeZone.getDefault(),
					Locale.getDefault());

			CalendarDay calendarDay = days
					.get((position));

			// Placeholder cells carry year 0, so only a real date equal to the device's current
			// local date shows the today frame.
			if (calendarDay.getYear() == today.get(Calendar.YEAR)
					&& calendarDay.getMonth() == today.get(Calendar.MONTH)
					&& calendarDay.getDay() == today.get(Calendar.DAY_OF_MONTH)) {
				fl.setVisibility(View.VISIBLE);
			} else {
				fl.setVisibility(View.GONE);
			}

			TextView textView = (TextView) v.findViewById(R.id.textView1);
			RelativeLayout ll = (RelativeLayout) v.findViewById(R.id.rl);

			ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
			ImageView iv1 = (ImageView) v.findViewById(R.id.imageView2);
			ImageView iv2 = (ImageView) v.findViewById(R.id.imageView3);
			ImageView iv3 = (ImageView) v.findViewById(R.id.imageView4);
			ImageView iv4 = (ImageView) v.findViewById(R.id.imageView5);
			ImageView iv5 = (ImageView) v.findViewById(R.id.imageView6);

			// Every marker starts visible; the branches below then set each one from this cell's
			// events.
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.VISIBLE);
			iv3.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.VISIBLE);
			iv4.setVisibility(View.VISIBLE);
			iv5.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);

			textView.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);

			CalendarDay cd1 = days
					.get(position);
			if (cd1.getEventCount() > 0) {

				Set<Integer> eventTypes = cd1.getEvents();

				// Hides every marker first, so only the event types present on this day end up
				// visible. Types 0 to 5 each map to one image view.
				iv.setVisibility(View.INVISIBLE);
				iv1.setVisibility(View.INVISIBLE);
				iv2.setVisibility(View.INVISIBLE);
				iv3.setVisibility(View.INVISIBLE);
				iv2.setVisibility(View.INVISIBLE);
				iv4.setVisibility(View.INVISIBLE);
				iv5.setVisibility(View.INVISIBLE);

				// show one marker per event type
				if (eventTypes.contains(0)) {
					iv.setVisibility(View.VISIBLE);
				}
				if (eventTypes.contains(2)) {
					iv1.setVisibility(View.VISIBLE);
				}
				if (eventTypes.contains(4)) {
					iv2.setVisibility(View.VISIBLE);
				}
				if (eventTypes.contains(5)) {
					iv3.setVisibility(View.VISIBLE);
				}
				if (eventTypes.contains(3)) {
					iv4.setVisibility(View.VISIBLE);
				}
				if (eventTypes.contains(1)) {
					iv5.setVisibility(View.VISIBLE);
				}
			} else {
				iv.setVisibility(View.INVISIBLE);
				iv1.setVisibility(View.INVISIBLE);
				iv2.setVisibility(View.INVISIBLE);
				iv3.setVisibility(View.INVISIBLE);
				iv2.setVisibility(View.INVISIBLE);
				iv4.setVisibility(View.INVISIBLE);
				iv5.setVisibility(View.INVISIBLE);
			}
			// A placeholder cell (day 0) hides the whole date layout, leaving an empty grid slot.
			if (cd1.getDay() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);

				// set text to date
				textView.setText(String.valueOf(cd1.getDay()));
			}

			// This runs after the event-type markers, so the marked flag alone decides iv5's final
			// visibility, overriding event type 1.
			if (cd1.isMarked()) {
				iv5.setVisibility(View.VISIBLE);
			} else {
				iv5.setVisibility(View.GONE);
			}
		}

		return v;
	}

}
