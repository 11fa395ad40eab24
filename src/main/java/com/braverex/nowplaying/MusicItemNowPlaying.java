package com.braverex.nowplaying;

import com.braverex.data.MusicItem;

/**
 * Wraps one song of the now-playing queue; the selected item is the song being played.
 */
public class MusicItemNowPlaying {
    private MusicItem musicItem;
    private boolean isSelected;

    public MusicItemNowPlaying(MusicItem musicItem) {
        this.musicItem = musicItem;
        // Items always start unselected; the screen marks the current index.
        isSelected = false;
    }

    public MusicItem getMusicItem() {
        return musicItem;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
