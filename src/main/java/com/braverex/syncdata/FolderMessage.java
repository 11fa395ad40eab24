/*
 * Holds one update flag for each of five content categories, keyed by the string constants
 * declared here. All flags start false. setValueUpdate raises the flag that matches a category
 * name, and resetMessage raises all five. The getter and setter pairs let callers read each flag
 * and clear it one at a time.
 */
package com.braverex.syncdata;

import android.util.Log;

public class FolderMessage {
	public final static String MEG_MUSICS = "Songs";
	public final static String MEG_RECORDS = "Records";
	public final static String MEG_SYSTEM_PLAYLIST = "SystemPlaylist";
	public final static String MEG_USER_PLAYLIST = "UserPlaylist";
	public final static String MEG_SYSTEM_SOUND = "Systemsound";
	
	private boolean isUpdateMusics = false;
	private boolean isUpdateRecords = false;
	private boolean isUpdateUserPlaylist = false;
	private boolean isUpdateSystemPlaylist = false;
	private boolean isUpdateSystemSound = false;
	
	/**
	 * A flag is set only on an exact, case-sensitive match with one of the five constants; any
	 * other string changes nothing. A null type throws NullPointerException, because equals is
	 * called on it. This method only ever sets flags to true and never clears them.
	 */
	public void setValueUpdate(String type)
	{
		if(type.equals(MEG_MUSICS))
		{
			Log.e("setValueUpdate", "MEG_MUSICS");
			isUpdateMusics = true;
		}
		else if(type.equals(MEG_RECORDS))
			isUpdateRecords = true;
		else if(type.equals(MEG_SYSTEM_PLAYLIST))
			isUpdateSystemPlaylist = true;
		else if(type.equals(MEG_USER_PLAYLIST))
			isUpdateUserPlaylist = true;
		else if(type.equals(MEG_SYSTEM_SOUND))
			isUpdateSystemSound = true;
	}
	
	
	
	/**
	 * Marks every category as pending, so afterwards no flag is false.
	 */
	public void resetMessage()
	{
		isUpdateMusics = true;
		isUpdateRecords = true;
		isUpdateUserPlaylist = true;
		isUpdateSystemPlaylist = true;
		isUpdateSystemSound = true;
	}
	public boolean isUpdateMusics() {
		return isUpdateMusics;
	}
	public void setUpdateMusics(boolean isUpdateMusics) {
		this.isUpdateMusics = isUpdateMusics;
	}
	public boolean isUpdateRecords() {
		return isUpdateRecords;
	}
	public void setUpdateRecords(boolean isUpdateRecords) {
		this.isUpdateRecords = isUpdateRecords;
	}
	public boolean isUpdateUserPlaylist() {
		return isUpdateUserPlaylist;
	}
	public void setUpdateUserPlaylist(boolean isUpdateUserPlaylist) {
		this.isUpdateUserPlaylist = isUpdateUserPlaylist;
	}
	public boolean isUpdateSystemPlaylist() {
		return isUpdateSystemPlaylist;
	}
	public void setUpdateSystemPlaylist(boolean isUpdateSystemPlaylist) {
		this.isUpdateSystemPlaylist = isUpdateSystemPlaylist;
	}
	public boolean isUpdateSystemSound() {
		return isUpdateSystemSound;
	}
	public void setUpdateSystemSound(boolean isUpdateSystemSound) {
		this.isUpdateSystemSound = isUpdateSystemSound;
	}
	
	
}
