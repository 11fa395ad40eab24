/*
 * Base for named song lists, holding a name and a mutable song list that subclasses such as
 * AlbumItem edit directly.
 */
package com.braverex.data;

import java.util.ArrayList;

public class PlaylistItem {
	protected ArrayList<MusicItem> musicItemList;
	protected String listName;

	public PlaylistItem() {
		listName = "";
		musicItemList = new ArrayList<MusicItem>();
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes made by the caller show up
	 * here.
	 */
	public PlaylistItem(String listName, ArrayList<MusicItem> musicItemList) {
		this.listName = listName;
		this.musicItemList = musicItemList;
	}

	public PlaylistItem(String listName) {
		this.listName = listName;
		musicItemList = new ArrayList<MusicItem>();
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public ArrayList<MusicItem> getMusicItemList() {
		return musicItemList;
	}

	public void setMusicItemList(ArrayList<MusicItem> musicItemList) {
		this.musicItemList = musicItemList;
	}
}
