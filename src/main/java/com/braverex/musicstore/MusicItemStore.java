package com.braverex.musicstore;

import com.braverex.data.MusicItem;

/**
 * Wraps one song of the music store lists with a selection flag.
 */
public class MusicItemStore {
    private MusicItem musicItem;
    private boolean isSelected;

    public MusicItemStore(MusicItem musicItem) {
        this.musicItem = musicItem;
        // Items always start unselected.
        isSelected = false;
    }

    public MusicItem getMusicItem() {
        return musicItem;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only the flag changes. The wrapped song is fixed at construction.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
