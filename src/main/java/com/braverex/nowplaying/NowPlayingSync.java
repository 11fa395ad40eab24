/*
 * Holds the last state reported by the remote zone as plain fields with defaults: no current song,
 * paused, shuffle and repeat 0, volume 80. setNowPlayingInfo writes most fields from an XML
 * attribute name and its text value. NowPlayingInfoScreen and SavePlaylistDialog read the fields
 * through the getters.
 */
package com.braverex.nowplaying;

import java.util.ArrayList;

public class NowPlayingSync {
    private String namePlaylist = "New playlist";
    /**
     * Times stay as strings, and readers parse them as integers.
     */
    private String currentTime = "0";
    private String totalTime = "0";
    private String songArtist = "songName";
    /**
     * -1 means no current song, which NowPlayingInfoScreen checks with < 0.
     */
    private int currentIndex = -1;
    private int savePlaylist = 0;
    private int playState = 0;
    private int shuffleState = 0;
    private int repeatState = 0;
    private int volume = 80;

    /**
     * No setter exists, so callers change the song names through the list that getNameSongs
     * returns.
     */
    private ArrayList<String> nameSongs = new ArrayList<String>();

    public String getNamePlaylist() {
        return namePlaylist;
    }

    public ArrayList<String> getNameSongs() {
        return nameSongs;
    }

    public int getVolume() {
        return volume;
    }
    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public int getPlayState() {
        return playState;
    }

    public int getShuffleState() {
        return shuffleState;
    }

    public int getRepeatState() {
        return repeatState;
    }

    public int getSavePlaylist() {
        return savePlaylist;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public void setNowPlayingInfo(String attributeXml, String value) {
        // Unknown attribute names match no case and are ignored. Numeric attributes go through
        // parseInt, so a non-numeric value throws and leaves the field unchanged.
        switch (attributeXml) {
            case "name-playlist":
                namePlaylist = value;
                break;

            case "current-index":
                currentIndex = Integer.parseInt(value);
                break;

            case "save-playlist":
                savePlaylist = Integer.parseInt(value);
                break;

            case "current-time":
                currentTime = value;
                break;

            case "total-time":
                totalTime = value;
                break;

            case "play":
                playState = Integer.parseInt(value);
                break;
            case "shuffle":
                shuffleState = Integer.parseInt(value);
                break;

            case "repeat":
                repeatState = Integer.parseInt(value);
                break;

            case "volume":
                volume = Integer.parseInt(value);
                break;

            case "song-artist":
                songArtist = value;
                break;
        }
    }
}
