// Stand-in for the outside com.aswife library (not available): events of com.aswife.media.Player.
package com.aswife.listener;

public interface OnMediaPlayerListener {
	void onSeekComplete(int currentMills, int totalMills, int videoWidth, int videoHeight);

	void onPlayComplete();

	void onFail(String reason);
}
