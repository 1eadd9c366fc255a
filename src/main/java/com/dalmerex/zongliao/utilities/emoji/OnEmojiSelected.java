/*
 * Delete cells from Emoji.getEmoji arrive with empty text and the delete icon.
 */
package com.dalmerex.zongliao.utilities.emoji;

/**
 * A tap on the emoji panel: an emoji, or the delete key.
 */
public interface OnEmojiSelected {
	void onEmojiSelected(Emoji emoji);

	void onEmojiDeleted(Emoji emoji);
}
