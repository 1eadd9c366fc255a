/*
 * Parses the text strictly with a SimpleDateFormat in the default locale and accepts it only when
 * parsing succeeds and consumes every character.
 */
package com.dalmerex.zongliao.widget.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/** True when the whole text is a real date in the given pattern (e.g. "yyyy-MM-dd"). */
	public static boolean isDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields, such as a month of 13, instead of rolling
		// them over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// parse with a ParsePosition returns null instead of throwing, and the index check rejects
		// trailing text after a valid date.
		return format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}
