package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * One cell of the month grid. Header and blank cells have day, year and month 0. Marked means the
 * day has recordings.
 */
public class CalendarDay {

	private int day;
	private int year;
	private int month;
	private boolean marked;
	private int julianDay;
	private BaseAdapter adapter;
	private Set<Integer> events = new HashSet<Integer>();

	/**
	 * @param month zero-based, as Calendar.MONTH
	 */
	public CalendarDay(Context context, int day, int year, int month) {
		this.day = day;
		this.year = year;
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public void setJulianDay(int julianDay) {
		this.julianDay = julianDay;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Event types shown as markers (0 to 5).
	 */
	public Set<Integer> getEvents() {
		return events;
	}

	public int getEventCount() {
		return events.size();
	}
}
