/*
 * Playback state of one player: a song name string plus integer playing, type and volume values.
 * Each is registered through add under its own field name, and Zone nests one instance under the
 * key player.
 */
package com.braverex.syncdata;

import com.braverex.sync.SyncBase;
import com.braverex.sync.SyncInteger;
import com.braverex.sync.SyncString;

/**
 * Presents infor of a Music
 */
public class MusicPlayer extends SyncBase{

	public SyncString songName = new SyncString();
	public SyncInteger isPlaying = new SyncInteger();
	public SyncInteger type = new SyncInteger();
	public SyncInteger volume = new SyncInteger();
	
	public MusicPlayer() {
		add(songName, "songName");
		add(isPlaying, "isPlaying");
		add(type, "type");
		add(volume, "volume");
	}
}
