package com.braverex.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Play music
 * 
 * 
 */
public class MyMediaPlayer {

	private MediaPlayer mediaPlayer;

	private int volumeBackup;
	private int volumeCurrent;

	private boolean isPause;

	/**
	 * The running restoreVolume fade; any other volume change or destroyMediaPlayer clears it,
	 * which stops that fade before its next step.
	 */
	private Thread fadeThread;

	/**
	 * Gain = 1 - ln(101 - v) / ln(101) for v in 0..100. v=0 gives 0, v=100 gives 1 and v=50 gives
	 * about 0.15, so low settings stay quiet.
	 */
	private static final int MAX_VOLUME = 101;

	/**
	 * Total fade time in ms. Each 5-unit step waits TIME_DELAY / (v / 5): v=50 gives 10 steps of
	 * 500 ms, and below 5 it is a single step of 5000 ms.
	 */
	private static final int TIME_DELAY = 5000;

	public MyMediaPlayer(int volume) {
		volumeCurrent = volume;
		volumeBackup = volumeCurrent;
		isPause = false;
		mediaPlayer = new MediaPlayer();
		setVolume(volumeCurrent);
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					// Playback starts in this callback, because startMediaPlayer only prepares.
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.e("on prepare", "on prepare completion");
						try {
							mediaPlayer.start();
							isPause = false;
						} catch (IllegalStateException e) {
							Log.e("createMediaPlayer ERR", e.getMessage());
						}
					}
				});
	}

	/**
	 * Start play music
	 * 
	 * @param filePath
	 */
	public void startMediaPlayer(String filePath) {
		prepareMediaPlayer(filePath);
	}

	/**
	 * Pause play music
	 */
	public void pauseMediaPlayer() {
		try {
			mediaPlayer.pause();
			isPause = true;
		} catch (IllegalStateException e) {
			Log.e("IllegalStateException", "pauseMediaPlayer");
		}
	}

	/**
	 * Stop play music
	 */
	public void stopMediaPlayer() {
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			Log.e("IllegalStateException", "stopMediaPlayer");
		}
	}

	/**
	 * @return <code>true</code> if <code>this</code> is playing.
	 */
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public boolean isPause() {
		return isPause;
	}

	/**
	 * Reset play music
	 */
	public void reset() {
		mediaPlayer.reset();
	}

	/**
	 * The duration in milliseconds.
	 * 
	 * @return the duration in milliseconds, if no duration is available (for
	 *         example, if streaming live content), -1 is returned.
	 */
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	/**
	 * Gets the current playback position.
	 * 
	 * @return the current position in milliseconds
	 */
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * Seeks to specified time position.
	 * 
	 * @param msec
	 *            the offset in milliseconds from the start to seek to
	 */
	public void seekTo(int msec) {
		mediaPlayer.seekTo(msec);
	}

	/**
	 * Prepare play music
	 * 
	 * @param filePath
	 */
	public void prepareMediaPlayer(String filePath) {
		// reset returns the player to the idle state, the only state that allows setDataSource, so
		// a new file can be loaded whatever state came before.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			// Failures are only logged, and the player is left unprepared.
			Log.e("preparePlayFile", e.getMessage());
		} catch (IOException e) {
			Log.e("preparePlayFile", e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e("preparePlayFile", e.getMessage());
		} catch (SecurityException e) {
			Log.e("preparePlayFile", e.getMessage());
		}
	}

	/**
	 * Resume play 
	 */
	public void resumeMediaPlayer() {
		try {
			mediaPlayer.start();
			isPause = false;
		} catch (IllegalStateException e) {
			Log.e("IllegalStateException", "resumeMediaPlayer");
		}
	}

	public synchronized void destroyMediaPlayer() {
		fadeThread = null;
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (IllegalStateException e) {
			Log.e("IllegalStateException", "destroyMediaPlayer");
			e.printStackTrace();
		}
		mediaPlayer.release();
		// Any later call on this object dereferences null. The fade thread in restoreVolume stops
		// first, since it can outlive the player.
		mediaPlayer = null;
	}

	/**
	 * Set up volume
	 * 
	 * @param volume
	 */
	public synchronized void setVolume(final int volume) {
		fadeThread = null;
		float log = (float) (1 - (Math.log(MAX_VOLUME - volume) / Math
				.log(MAX_VOLUME)));
		mediaPlayer.setVolume(log, log);
		volumeCurrent = volume;
	}

	/**
	 * Decrease the volume
	 */
	public void downVolume() {
		// Blocks the caller for about TIME_DELAY while fading to 0. The starting level is kept in
		// volumeBackup for restoreVolume.
		synchronized (this) {
			fadeThread = null;
		}
		if (volumeCurrent > 0) {
			volumeBackup = volumeCurrent;
			Log.e("down volume", "" + volumeCurrent);
			int delay = TIME_DELAY / Math.max(1, volumeCurrent / 5);
			while (volumeCurrent > 0) {
				volumeCurrent -= 5;
				if (volumeCurrent < 0) {
					volumeCurrent = 0;
				}
				float log = (float) (1 - (Math.log(MAX_VOLUME - volumeCurrent) / Math
						.log(MAX_VOLUME)));
				mediaPlayer.setVolume(log, log);
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.e("volume ", "" + volumeCurrent);
		}
	}

	/**
	 * Restore volume
	 */
	public void restoreVolume() {
		// Fades up from 0 on its own thread, and volumeCurrent follows each step. The fade stops
		// as soon as another volume change or destroyMediaPlayer clears fadeThread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int volumeTemp = 0;
				int delay = TIME_DELAY / Math.max(1, volumeBackup / 5);
				while (volumeTemp < volumeBackup) {
					volumeTemp += 5;
					if (volumeTemp >= volumeBackup) {
						volumeTemp = volumeBackup;
					}
					float log = (float) (1 - (Math.log(MAX_VOLUME
							- volumeTemp) / Math.log(MAX_VOLUME)));
					synchronized (MyMediaPlayer.this) {
						if (fadeThread != Thread.currentThread()) {
							break;
						}
						mediaPlayer.setVolume(log, log);
						volumeCurrent = volumeTemp;
					}
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		synchronized (this) {
			fadeThread = thread;
		}
		thread.start();
	}

	/**
	 * Save volume and turn off volume
	 */
	public synchronized void offVolume() {
		fadeThread = null;
		// Mutes without losing the level. backVolume restores it at once, without a fade.
		volumeBackup = volumeCurrent;
		mediaPlayer.setVolume(0, 0);
		volumeCurrent = 0;
	}

	/**
	 * Restore volume
	 */
	public synchronized void backVolume() {
		fadeThread = null;
		float log = (float) (1 - (Math.log(MAX_VOLUME - volumeBackup) / Math
				.log(MAX_VOLUME)));
		mediaPlayer.setVolume(log, log);
		volumeCurrent = volumeBackup;
	}

	public int getVolumeCurrent() {
		return volumeCurrent;
	}

	public void setVolumeCurrent(int volumeCurrent) {
		// Changes only the stored level, not the player's gain.
		this.volumeCurrent = volumeCurrent;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

}
