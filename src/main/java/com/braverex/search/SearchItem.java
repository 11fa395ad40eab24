/*
 * Wraps one store music item with a selection flag that starts false, so a search result row can
 * be toggled without changing the item it wraps.
 */
package com.braverex.search;

import com.braverex.musicstore.MusicItemStore;

public class SearchItem {
    private MusicItemStore musicItemStore;
    private boolean isSelected;

    public SearchItem(MusicItemStore musicItemStore) {
        this.musicItemStore = musicItemStore;
        isSelected = false;
    }

    public MusicItemStore getMusicItemStore() {
        return musicItemStore;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
