// Stand-in for Vitamio's MediaPlayer: the Android MediaPlayer that the VideoView stand-in prepared.
package io.vov.vitamio;

import android.os.Build;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mediaPlayer);
	}

	private final android.media.MediaPlayer mMediaPlayer;

	public MediaPlayer(android.media.MediaPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;
	}

	public void setPlaybackSpeed(float speed) {
		// Android's player starts playing when given a speed while paused, so it takes one only while playing
		if (Build.VERSION.SDK_INT >= 23 && mMediaPlayer.isPlaying()) {
			mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
		}
	}
}
