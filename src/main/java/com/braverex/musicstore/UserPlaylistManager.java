package com.braverex.musicstore;

import com.braverex.util.Xml;

import java.util.ArrayList;

/**
 * Holds the user playlists loaded from XML; the list returned by getUserPlaylistItems is the same
 * object the views show and change.
 */
public class UserPlaylistManager {

    // Dữ liệu danh sách bài hát người dùng tạo ArrayList<UserPlaylistItem> userPlaylistItems
    private ArrayList<UserPlaylistItem> userPlaylistItems = new ArrayList<UserPlaylistItem>();

    public UserPlaylistManager() {
    }

    /**
     * Add new UserPlaylistItem
     * Add new Object to arraylist
     *
     * Kh UserPlaylistItem được khởi tạo thì thêm đối tượng đó vào ArrayList<UserPlaylistItem>
     *
     * @param userPlaylistItemXml file xml from data user
     */
    public void addNewUserPlaylistItem(Xml userPlaylistItemXml) {
        // A null element is ignored so that a missing playlist node adds no entry.
        if (userPlaylistItemXml != null) {
            UserPlaylistItem userPlaylistItem = new UserPlaylistItem(userPlaylistItemXml);
            userPlaylistItems.add(userPlaylistItem);
        }
    }

    /**
     * get arraylist userPlaylistItems
     *
     * @return userPlaylistItems
     */
    public ArrayList<UserPlaylistItem> getUserPlaylistItems() {
        return userPlaylistItems;
    }

    /**
     * Names are compared exactly and case-sensitively; returns true if any playlist already uses
     * this name.
     */
    public boolean checkNamePlaylist(String name) {
        for (UserPlaylistItem userPlaylistItem : userPlaylistItems) {
            if (userPlaylistItem.getListName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first playlist with this exact name, or null when none matches.
     */
    public UserPlaylistItem getUserPlaylistByName(String playlistName) {
        UserPlaylistItem userPlaylistItem = null;
        for (UserPlaylistItem item : userPlaylistItems) {
            if (item.getListName().equals(playlistName)) {
                userPlaylistItem = item;
                break;
            }
        }
        return userPlaylistItem;
    }
}
