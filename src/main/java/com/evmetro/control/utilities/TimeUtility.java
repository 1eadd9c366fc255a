/*
 * Formats a time for list display by comparing its calendar day and year with the current moment.
 */
package com.evmetro.control.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtility {

	/**
	 * A time as a list shows it: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this
	 * year, "yyyy-MM-dd HH:mm" before that (and for future years).
	 */
	public static String generateDateTimeString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar yesterday = (Calendar) now.clone();
		// Subtracting a day rolls back across the year boundary, so on January 1 yesterday is
		// December 31 of the previous year; sameDay compares both year and day, so this case still
		// matches.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		String pattern;
		if (sameDay(then, now)) {
			pattern = "HH:mm";
		} else if (sameDay(then, yesterday)) {
			pattern = "'昨天' HH:mm";
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "yyyy-MM-dd HH:mm";
		}
		// A new formatter is built per call, in the default locale and time zone; SimpleDateFormat
		// is not thread-safe, so one shared instance would need locking.
		return new SimpleDateFormat(pattern).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
