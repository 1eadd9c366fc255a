/*
 * A single-method listener; the argument carries the tapped preview's resourceId.
 */
package com.dalmerex.zongliao.utilities.emoji;

/**
 * A tap on a built-in GIF in the GIF panel.
 */
public interface OnBuildInYutumeiGifSelected {
	void onYutumeiGifSelected(YutumeiGif gif);
}
