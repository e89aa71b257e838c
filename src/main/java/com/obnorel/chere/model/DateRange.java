/*
 * A mutable pair of start and end dates, with no checks or ordering enforced.
 */
package com.obnorel.chere.model;

import java.util.Date;

public class DateRange {
	public Date start;
	public Date end;
}
