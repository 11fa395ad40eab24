package com.braverex.uploadfile;

import android.util.Log;

import com.braverex.data.MusicItem;
import com.braverex.mzaremote.main.InitActivity;

import java.io.File;

public class MusicItemUpload {
	private boolean isSelected;
	private String musicName;
	private String musicPath;
	
	/**
	 * Constructor and add Music
	 * @param isSelected
	 * @param musicName
	 * @param musicPath
	 */
	public MusicItemUpload(boolean isSelected, String musicName, String musicPath) {
		this.isSelected = isSelected;
		this.musicName = musicName;
		this.musicPath = musicPath;
	}
	/**
	 * checking if song have upload is selected.
	 * @return
	 */
	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * Set file isSelected is selected of user
	 * @param isSelected
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/**
	 * Get name of Music
	 * @return
	 */
	public String getMusicName() {
		return musicName;
	}
	/**
	 * Set name to Music
	 * @param musicName
	 */
	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
	/**
	 * Get path of Music
	 * @return
	 */
	public String getMusicPath() {
		return musicPath;
	}
	/**
	 * Set path of Music
	 * @param musicPath
	 */
	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}
	/**
	 * Get size of Music in MB, rounded to one decimal
	 * @return
	 */
	public float getFileSize() {
		double fileSize = 0;
		File file = new File(musicPath);

		if (file.exists()) {
		    fileSize = file.length() / 1024.0 / 1024.0;
		}
		Log.e("FileSize", "" +fileSize);
		// Rounds to one decimal: 5.1 * 10 = 51, rounded to 51, divided by 10 gives 5.1.
		return Math.round(fileSize * 10) / (float) 10;
	}
	/**
	 * Check whether the song is already in the local music list of the server
	 * @return
	 */
	public boolean isUploaded() {
		if (InitActivity.SYSTEM_MANAGER.getMusicManager()
				.getMusicItemHashMapLocal().size() > 0) {
			MusicItem musicItem = InitActivity.SYSTEM_MANAGER
					.getMusicManager().getMusicItemHashMapLocal()
					.get(musicName);
			if (musicItem != null) {
				return true;
			}
		}
		return false;
	}
}
