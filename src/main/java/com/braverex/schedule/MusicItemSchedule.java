package com.braverex.schedule;

import com.braverex.data.MusicItem;
import com.braverex.musicstore.MusicItemStore;

/**
 * Wraps one song or record of a schedule's music list with a selection flag. Items start
 * selected: only the selected items are saved, and a deselected item marks the playlist as
 * changed.
 */
public class MusicItemSchedule extends MusicItemStore {

    public MusicItemSchedule(MusicItem musicItem) {
        super(musicItem);
        // Selected by default, so an item the user never touches is kept when the schedule is
        // saved.
        setIsSelected(true);
    }
}
