/*
 * A Comparator that hands every comparison to one Collator for Locale.CHINA, so keys order by that
 * locale's collation rules and not by char code.
 */
package com.selrelio.client.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders text keys (such as "school name:school id") by Chinese collation, so names sort by
 * their reading rather than by character code.
 */
public class ComparatorStringKeys implements Comparator<String> {
	private Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(String a, String b) {
		return collator.compare(a, b);
	}
}
