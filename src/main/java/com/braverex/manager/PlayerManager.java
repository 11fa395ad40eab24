/*
 * Holds one MyMediaPlayer for record playback, started at the volume
 * NowPlayingInfoScreen.NOW_PLAYING_SYNC reports when this manager is built.
 */
package com.braverex.manager;

import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.util.MyMediaPlayer;

public class PlayerManager {
	private MyMediaPlayer recordMediaPlayer;

	public PlayerManager() {
		int currentVolume=NowPlayingInfoScreen.NOW_PLAYING_SYNC.getVolume();
		recordMediaPlayer = new MyMediaPlayer(currentVolume);
	};

	public MyMediaPlayer getRecordMediaPlayer() {
		return recordMediaPlayer;
	}

}
