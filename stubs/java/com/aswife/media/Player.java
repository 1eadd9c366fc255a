// Stand-in for the outside com.aswife library (not available): plays one sound file at a time
// through android.media.MediaPlayer. It never seeks, so the listener's onSeekComplete is not called.
package com.aswife.media;

import android.media.MediaPlayer;

import com.aswife.listener.OnMediaPlayerListener;

public class Player {
	private static Player sInstance;
	private MediaPlayer mPlayer;
	private OnMediaPlayerListener mListener;

	public static synchronized Player getInstance() {
		if (sInstance == null) sInstance = new Player();
		return sInstance;
	}

	public void SetOnMediaPlayerListener(OnMediaPlayerListener listener) {
		mListener = listener;
	}

	public boolean GetIsPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	/** Stops what is playing and starts the file at path. */
	public void Play(String path) {
		Stop();
		final MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				release(mp);
				if (mListener != null) mListener.onPlayComplete();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				release(mp);
				if (mListener != null) mListener.onFail("MediaPlayer error " + what + "/" + extra);
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
			mPlayer = player;
		} catch (Exception e) {
			player.release();
			if (mListener != null) mListener.onFail(String.valueOf(e.getMessage()));
		}
	}

	public void Stop() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) mPlayer.stop();
			release(mPlayer);
		}
	}

	private void release(MediaPlayer mp) {
		mp.release();
		if (mPlayer == mp) mPlayer = null;
	}
}
