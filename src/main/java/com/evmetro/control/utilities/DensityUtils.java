/*
 * Converts between dp and pixels using the display density, rounding by adding 0.5 before the cast
 * truncates.
 */
package com.evmetro.control.utilities;

import android.content.Context;

public class DensityUtils {

	/** dp to pixels, rounded. */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// For example, 10.3 dp at density 1.5 is 15.45; adding 0.5 gives 15.95, and the cast
		// yields 15.
		return (int) (dp * density + 0.5f);
	}

	/** Pixels to dp, rounded. */
	public static int px2dp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
