package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Month calendar: a bar with the previous and next month buttons and the month's name above a
 * grid of CalendarAdapter cells. Days in the record mask are marked.
 */
public class ExtendedCalendarView extends LinearLayout {

	private Calendar cal = Calendar.getInstance();
	private CalendarAdapter adapter;
	private TextView month;
	private OnDayClickListener dayListener;
	private OnMonthChangedListener monthListener;

	public interface OnDayClickListener {
		void onDayClicked(AdapterView<?> adapter, View view, int position, long id, CalendarDay day);
	}

	/**
	 * Told the new month when the month buttons change it.
	 */
	public interface OnMonthChangedListener {
		void onMonthChanged(Calendar calendar);
	}

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout bar = new LinearLayout(context);
		bar.addView(monthButton(context, "<", -1));
		month = new TextView(context);
		month.setGravity(Gravity.CENTER);
		bar.addView(month, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		bar.addView(monthButton(context, ">", 1));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		adapter = new CalendarAdapter(context, cal);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalendarDay day = (CalendarDay) adapter.getItem(position);
				if (day.getDay() != 0 && dayListener != null) {
					dayListener.onDayClicked(parent, view, position, id, day);
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showMonth();
	}

	private Button monthButton(Context context, String text, final int step) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, step);
				setDayRec(0);
				if (monthListener != null) {
					monthListener.onMonthChanged(cal);
				}
			}
		});
		return button;
	}

	private void showMonth() {
		month.setText(DateFormat.format("yyyy-MM", cal));
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		dayListener = listener;
	}

	public void setMonthListener(OnMonthChangedListener listener) {
		monthListener = listener;
	}

	/**
	 * The shown month; a change shows with the next setDayRec.
	 */
	public Calendar getCurrentCal() {
		return cal;
	}

	/**
	 * Shows the current month with the days whose bit (day - 1) is set in the mask marked.
	 */
	public void setDayRec(int mask) {
		cal.set(Calendar.DAY_OF_MONTH, 1);
		adapter.setEventMask(mask);
		adapter.populateDays();
		adapter.notifyDataSetChanged();
		showMonth();
	}
}
