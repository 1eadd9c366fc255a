/*
 * initDateTimePicker finds five WheelViews in the given view, fills each with a NumericAdapter and
 * selects the starting values; getTime later reads the wheel positions back and formats them.
 * Positions are indexes: the year index is the year minus START_YEAR, and the month and day
 * indexes are one less than the values shown. The year and month wheels share one listener that
 * rebuilds the day wheel's range when either changes. screenheight must be set before
 * initDateTimePicker, because the text size is computed only there.
 */
package com.dalmerex.zongliao.widget.date;

import android.view.View;

import com.dalmerex.zongliao.R;

/**
 * The date (and optionally time) picker inside the inflated timepicker layout: wheels year, month,
 * day, hour and min. Days follow the chosen month and year (leap years included).
 */
public class WheelMain {

	/**
	 * Both ends are included, so the year wheel has 201 items.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private final View view;
	private final boolean hasTime;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;

	/** Screen height in pixels, set by the caller before initDateTimePicker; sizes the text. */
	public int screenheight;

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	/** Date only; month is 0-based as in Calendar. */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** month is 0-based as in Calendar. */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		wv_year.setAdapter(new NumericAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		// Cyclic is set first, so a year outside the range wraps rather than being ignored: an
		// index of 250 on the 201-item wheel becomes 49.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// month is already 0-based, which is its index in the 1..12 adapter.
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// daysOf takes a 1-based month, hence month + 1; the day index is day - 1.
		wv_day.setAdapter(new NumericAdapter(1, daysOf(year, month + 1)));
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Recomputes the month length from the wheels' current positions. If the old day
				// no longer exists, it moves to the last day: index 30 (the 31st) in a 30-day
				// month becomes 29.
				int days = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1);
				int current = wv_day.getCurrentItem();
				wv_day.setAdapter(new NumericAdapter(1, days));
				if (current > days - 1) {
					wv_day.setCurrentItem(days - 1);
				}
			}
		};
		// The listener is added after the starting positions are set, so setup never rebuilds the
		// day wheel.
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		// Divides first in integers, so a 1920 px screen gives 1920 / 100 * 3 = 57 px; a
		// screenheight of 0 leaves each wheel's default size.
		int textSize = screenheight > 0 ? screenheight / 100 * 3 : 0;
		if (hasTime) {
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);
			wv_hours.setAdapter(new NumericAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);
			wv_mins.setAdapter(new NumericAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		if (textSize > 0) {
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			wv_hours.setTextSize(textSize);
			wv_mins.setTextSize(textSize);
		}
	}

	/** "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with time. */
	public String getTime() {
		StringBuilder sb = new StringBuilder();
		// Turns indexes back into values: the year adds START_YEAR, month and day add 1, and two()
		// pads, so month index 2 gives "03".
		sb.append(wv_year.getCurrentItem() + START_YEAR).append('-')
				.append(two(wv_month.getCurrentItem() + 1)).append('-')
				.append(two(wv_day.getCurrentItem() + 1));
		if (hasTime) {
			sb.append(' ').append(two(wv_hours.getCurrentItem())).append(':')
					.append(two(wv_mins.getCurrentItem()));
		}
		return sb.toString();
	}

	private static String two(int n) {
		// Left-pads 0..9 with one zero, so 7 becomes "07".
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * month is 1-based here; every month not listed, including any value outside 1..12, gives 31.
	 */
	private static int daysOf(int year, int month) {
		switch (month) {
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		case 2:
			// Gregorian rule: a year divisible by 100 is a leap year only if it is also divisible
			// by 400.
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		default:
			return 31;
		}
	}

	/** The whole numbers min..max; one or two digits are shown with two. */
	private static class NumericAdapter implements WheelAdapter {
		private final int min, max;

		NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			// Both ends are included, so 1..12 gives 12 items and 0..59 gives 60.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			// An out-of-range index gives null, which WheelView's onDraw skips.
			if (index < 0 || index >= getItemsCount()) {
				return null;
			}
			int value = min + index;
			// Values under 100 go through two(), so 5 shows as "05" while years show as they are.
			return value < 100 ? two(value) : String.valueOf(value);
		}

		@Override
		public int getMaximumLength() {
			// Digit count of the wider end, which WheelView uses for its width: 4 for years, 2 for
			// months.
			return Math.max(String.valueOf(max).length(), String.valueOf(min).length());
		}
	}
}
