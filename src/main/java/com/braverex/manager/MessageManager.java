/*
 * Integer codes that go into Message.what for the screen handlers, which branch on them. All 40
 * values are distinct, but they are not in declaration order and leave gaps, so a new code must be
 * checked against every existing value, not just the last one.
 */
package com.braverex.manager;

public class MessageManager {
	public static final int UPDATE_LANGUAGE_ENGLISH = 1;
	public static final int UPDATE_LANGUAGE_VIETNAMESE = 2;
	public static final int UPDATE_ZONE = 8;

	public static final int RELOAD_SOURCE_NEW_ROOM = 10;
	public static final int SHOW_NOW_PLAYING_INFO = 4;
	public static final int GET_SOUND_EFFECT_INFO = 14;
	public static final int GET_NOWPLAYING_INFO = 15;
	public static final int START_RECORD = 16;

	public static final int UPDATE_MUSIC_STORE = 5;
	public static final int UPDATE_USER_PLAYLIST = 7;
	public static final int SET_TITLE_NAME_SONG = 17;
	public static final int SET_TITLE_NAME_PLAYLIST = 18;

	public static final int UPDATE_MUSIC_SEEKBAR = 21;
	public static final int UPDATE_CONTROL_MUSIC = 23;
	public static final int UPDATE_RECORDFILE = 25;

	public static final int CLOSE_DRAW_LAYOUT = 33;

	public static final int SHOW_SAVE_RECORD_DIALOG = 32;

	public static final int UPDATE_LIST_ZONE = 22;
	public static final int UPDATE_LIST_UPLOAD = 46;

	/**
	 * Posted by DataManager.startTimeOutConnectToServer 20 s after its latest start.
	 */
	public static final int TIME_OUT_CONNECT = 47;
	public static final int TRY_CONNECT_TO_SERVER = 48;

	public static final int STATUS_CONNECTED_SERVER = 36;
	public static final int STATUS_DISCONNECTED_SERVER = 37;

	public static final int STATUS_CONNECTED_MZA = 38;
	public static final int STATUS_DISCONNECTED_MZA = 39;

	public static final int UPDATE_SCHEDULE_LIST = 24;
	public static final int UPDATE_BALANCE = 41;
	public static final int SHOW_SCHEDULE_SCREEN = 20;

	public static final int SHOW_EDIT_SCHEDULE_SCREEN = 40;
	public static final int UPDATE_ZONE_LIST = 34;

	public static final int SHOW_MENU_MUSICSTORE = 26;
	public static final int HIDE_MENU_MUSICSTORE = 27;
	public static final int UPLOAD_MUSIC_COMPLETE = 19;
	public static final int SHOW_SONG_OF_ALBUM = 30;
	public static final int SHOW_SONG_OF_PLAYLIST = 31;

	public static final int SHOW_SAVE_PLAYLIST_DIALOG = 42;

	public static final int RELOAD_ROOM_LIST = 43;

	/**
	 * Posted by the timer that DataManager.init starts, 3 s after init.
	 */
	public static final int UPDATE_STATE_MZA_REMOTE = 49;

	public static final int COMPLATED_INIT_DATA = 55;
	public static final int EXIT_APP = 56;
}
