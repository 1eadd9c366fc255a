/*
 * Shows an array of YutumeiGif previews in the shared image grid, with 70 dp rows, drawing each
 * cell from gif.resourceId.
 */
package com.dalmerex.zongliao.adapter.emoji;

import android.content.Context;

import com.dalmerex.zongliao.utilities.emoji.YutumeiGif;

/**
 * One page of the built-in GIF panel: a grid of GIF previews.
 */
public class YutumeiGridAdapter extends ImageGridAdapter<YutumeiGif> {

	public YutumeiGridAdapter(Context context, YutumeiGif[] gifs) {
		super(context, gifs, 70);
	}

	@Override
	int resourceId(YutumeiGif gif) {
		return gif.resourceId;
	}
}
