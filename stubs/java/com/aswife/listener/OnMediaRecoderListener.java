// Stand-in for the outside com.aswife library (not available): events of com.aswife.media.Recorder.
package com.aswife.listener;

public interface OnMediaRecoderListener {
	void onStart();

	void onOverMaxFileSize(int maxFileSizeBytes);

	void onOverDuration(int maxTimeMills);

	void onFail(String reason);
}
