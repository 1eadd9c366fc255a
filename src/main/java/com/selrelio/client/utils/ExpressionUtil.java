/*
 * Hands the text, the context and a fixed 2 to a new Emoji instance's getSpannedRate and returns
 * what it gives back.
 */
package com.selrelio.client.utils;

import android.content.Context;

import com.dalmerex.zongliao.utilities.emoji.Emoji;

/**
 * Shows the "[name]" emoji tokens of a text as emoji images.
 */
public class ExpressionUtil {

	public static CharSequence getExpressionString(Context context, String text) {
		return new Emoji().getSpannedRate(text, context, 2);
	}
}
