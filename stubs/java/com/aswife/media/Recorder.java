// Stand-in for the outside com.aswife library (not available): records the microphone to an AMR
// file through android.media.MediaRecorder.
package com.aswife.media;

import android.media.MediaRecorder;

import com.aswife.listener.OnMediaRecoderListener;

public class Recorder {
	private static Recorder sInstance;
	private MediaRecorder mRecorder;
	private OnMediaRecoderListener mListener;

	public static synchronized Recorder getInstance() {
		if (sInstance == null) sInstance = new Recorder();
		return sInstance;
	}

	public Recorder SetOnMediaRecoderListener(OnMediaRecoderListener listener) {
		mListener = listener;
		return this;
	}

	/** Records to path; a limit of 0 means none. */
	public void Start(String path, final int maxDurationMills, final int maxFileSizeBytes) {
		Stop();
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			if (maxDurationMills > 0) recorder.setMaxDuration(maxDurationMills);
			if (maxFileSizeBytes > 0) recorder.setMaxFileSize(maxFileSizeBytes);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (mListener == null) return;
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) mListener.onOverDuration(maxDurationMills);
					else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) mListener.onOverMaxFileSize(maxFileSizeBytes);
				}
			});
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				public void onError(MediaRecorder mr, int what, int extra) {
					Stop();
					if (mListener != null) mListener.onFail("MediaRecorder error " + what + "/" + extra);
				}
			});
			recorder.prepare();
			recorder.start();
			mRecorder = recorder;
		} catch (Exception e) {
			recorder.release();
			if (mListener != null) mListener.onFail(String.valueOf(e.getMessage()));
			return;
		}
		if (mListener != null) mListener.onStart();
	}

	public void Stop() {
		if (mRecorder == null) return;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet, or when a limit already ended the recording
		}
		mRecorder.release();
		mRecorder = null;
	}

	/** Loudest level since the last call (0 to 32767), or 0 when not recording. */
	public int GetVisualizer() {
		return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
	}
}
