/*
 * Holds a start date and an end date as two public fields.
 */
package com.obnorel.chere.Util;

import java.util.Date;

/** 日期保存类 */
public class DateRect {
	public Date startDate;
	public Date endDate;
}
