package com.braverex.nowplaying;

import com.braverex.data.MusicItem;
import com.braverex.musicstore.MusicItemStore;

/**
 * Wraps one song of the now-playing queue. The selection flag marks the current song.
 */
public class MusicItemNowPlaying extends MusicItemStore {

    /**
     * Starts unselected like every store item, so the owner must mark the current song.
     */
    public MusicItemNowPlaying(MusicItem musicItem) {
        super(musicItem);
    }
}
