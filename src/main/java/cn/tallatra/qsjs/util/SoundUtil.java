package cn.tallatra.qsjs.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.tallatra.qsjs.R;

/**
 * One shared instance per process; each init call replaces the current player, and releases the
 * one it replaces.
 */
public class SoundUtil {
	
	public static SoundUtil soundUtil;
	
	private MediaPlayer player;
	
	public int max;
	public int current;
	
	private Vibrator vibrator;
	
	public static SoundUtil getInstance() {
		if (null == soundUtil) {
			soundUtil = new SoundUtil();
		}
		return soundUtil;
	}
	
	/**
	 * timeOver true loads time_over, false loads count_down. Volume follows the notification stream,
	 * e.g. current 3 of max 7 gives 0.43 on both channels.
	 */
	public void init(Context act, boolean timeOver) {
		AudioManager audioManager = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		current = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		releasePlayer();
		if (timeOver) {
			player = MediaPlayer.create(act, R.raw.time_over);
		} else {
			player = MediaPlayer.create(act, R.raw.count_down);
		}
		// MediaPlayer.create returns null when the sound cannot be loaded; startPlay and stopPlay
		// then do nothing.
		if (player != null) {
			player.setVolume((float)current/max, (float)current/max);
		}
	}
	
	public void initMotion(Context act) {
		AudioManager audioManager = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		current = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		releasePlayer();
		player = MediaPlayer.create(act, R.raw.motion_finish);
		if (player != null) {
			player.setVolume((float)current/max, (float)current/max);
		}
	}
	
	/**
	 * The argument only sets looping; a looping sound keeps playing until stopPlay. Nothing
	 * happens while a sound is already playing.
	 */
	public void startPlay(boolean loop) {
		if (player != null && (!player.isPlaying())) {
			player.setLooping(loop);
			player.start();
		}
	}
	
	public void stopPlay() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	/**
	 * A sound still playing is let finish and released then; an idle player is released at once.
	 */
	private void releasePlayer() {
		if (player != null && player.isPlaying()) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} else if (player != null) {
			player.release();
		}
	}
}
