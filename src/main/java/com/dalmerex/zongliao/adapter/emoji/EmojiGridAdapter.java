/*
 * Shows an array of Emoji as an image grid with 40 dp rows, drawing each cell from the emoji's
 * resourceId.
 */
package com.dalmerex.zongliao.adapter.emoji;

import android.content.Context;

import com.dalmerex.zongliao.utilities.emoji.Emoji;

/**
 * One page of the emoji panel: a grid of emoji images.
 */
public class EmojiGridAdapter extends ImageGridAdapter<Emoji> {

	public EmojiGridAdapter(Context context, Emoji[] emojis) {
		super(context, emojis, 40);
	}

	@Override
	int resourceId(Emoji emoji) {
		return emoji.resourceId;
	}
}
