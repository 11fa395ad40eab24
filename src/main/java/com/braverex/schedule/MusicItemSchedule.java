package com.braverex.schedule;

import com.braverex.data.MusicItem;

/**
 * Wraps one song or record of a schedule's music list with a selection flag. Items start
 * selected: only the selected items are saved, and a deselected item marks the playlist as
 * changed.
 */
public class MusicItemSchedule {
    private static final boolean DEFAULT = true;

    private MusicItem musicItem;
    private boolean isSelected;

    public MusicItemSchedule(MusicItem musicItem) {
        this.musicItem = musicItem;
        isSelected = DEFAULT;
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
