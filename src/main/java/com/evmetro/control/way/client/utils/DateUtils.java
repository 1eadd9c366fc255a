/*
 * Returns the current time in three units from one clock, each a truncating division of epoch
 * milliseconds.
 */
package com.evmetro.control.way.client.utils;

public class DateUtils {

	/** Milliseconds since the epoch. */
	public static long getCurrentMills() {
		return System.currentTimeMillis();
	}

	/** Seconds since the epoch. */
	public static long getCurrentSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/** Minutes since the epoch: a value that changes once a minute. */
	public static long getMinute() {
		// For example, 125000 ms gives 2, so two calls compare equal within the same minute.
		return System.currentTimeMillis() / 60000;
	}
}
