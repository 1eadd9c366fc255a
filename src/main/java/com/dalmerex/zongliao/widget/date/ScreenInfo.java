/*
 * Reads the default display's metrics once in the constructor and keeps only the height in pixels,
 * which getHeight returns unchanged afterwards.
 */
package com.dalmerex.zongliao.widget.date;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The screen size of an activity's display, in pixels. */
public class ScreenInfo {

	private final int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
