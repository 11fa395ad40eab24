/*
 * Groups songs into albums keyed by each song's album string. An album is created the first time
 * one of its songs arrives and is dropped once its last song is removed. The album list is handed
 * to callers as the live list.
 */
package com.braverex.data;

import java.util.ArrayList;

public class AlbumManager {
    private ArrayList<AlbumItem> albumItemList = new ArrayList<AlbumItem>();

    public void addMusicItem(MusicItem musicItem) {
        for (AlbumItem albumItemTemp : albumItemList) {
            if (albumItemTemp.getListName().equals(musicItem.getAlbum())) {
                albumItemTemp.addMusicItem(musicItem);
                return;
            }
        }
        AlbumItem albumItem = new AlbumItem(musicItem.getAlbum());
        albumItemList.add(albumItem);
        albumItem.addMusicItem(musicItem);
    }

    public void removeMusicItem(MusicItem musicItem) {
        for (AlbumItem albumItem : albumItemList) {
            if (albumItem.getListName().equals(musicItem.getAlbum())) {
                // An album holding a single song is dropped as a whole instead of being emptied,
                // so no empty albums stay in the list.
                if (albumItem.getMusicItemCount() == 1) {
                    albumItemList.remove(albumItem);
                } else {
                    albumItem.removeMusicItem(musicItem);
                }
                break;
            }
        }
    }

    public ArrayList<AlbumItem> getAlbumItemList() {
        return albumItemList;
    }
}
