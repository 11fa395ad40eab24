package com.braverex.uploadfile;

import android.util.Log;

import com.braverex.mzaremote.main.InitActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The class is responsible for the incoming traffic management managers
 * upload
 *
 */
public class MusicUploadManager {
	/**
	 * Scanning starts at this fixed storage root.
	 */
	public static final String HOME_PATH = "/storage/";

	private ArrayList<MusicItemUpload> musicItemUploads;
	private File homeFile;

	/**
	 * Constructor and create an empty Music list rooted at HOME_PATH
	 */
	public MusicUploadManager() {
		musicItemUploads = new ArrayList<MusicItemUpload>();
		homeFile = new File(HOME_PATH);
	}
/**
 * Recursively collect mp3 files under the given folder
 * @param homeFile
 */
	public void getPlayList(File homeFile) {
		File[] files = homeFile.listFiles();
		if (files != null) {
			Log.e("getPath----------", homeFile.getPath());
			for (File file : files) {
				if (!file.isDirectory()) {
					if (file.getName().toLowerCase().endsWith(".mp3")) {
						String musicName = file.getName();
						String musicPath = file.getPath();
						MusicItemUpload musicItemUpload = new MusicItemUpload(
								false, musicName, musicPath);
						// Keeps files larger than the minimum-size setting and smaller than 20 MB;
						// the setting must parse as a float or this throws.
						if (musicItemUpload.getFileSize() > Float
								.parseFloat(InitActivity.CLIENT_SETTING
										.getMinSizeUpload())&&musicItemUpload.getFileSize()<20) {
							musicItemUploads.add(musicItemUpload);
						}
					}
				} else {
					getPlayList(file);
				}
			}
		}
	}

	/**
	 * Reload new list Music 
	 */
	public void reloadMusicList() {
		musicItemUploads.clear();
		if (homeFile.exists()) {
			Log.e("getPath----------", homeFile.getPath());
			getPlayList(homeFile);
		}
	}

	/**
	 * Check whether all Music in the list is already uploaded
	 * @return
	 */
	public boolean checkAllUploaded() {
		boolean result = true;
		for (int i = 0; i < musicItemUploads.size(); i++) {
			if (!musicItemUploads.get(i).isUploaded()) {
				result = false;
				break;
			}
		}
		return result;
	}
	
/**
 * Num of song upload to mza
 * @return
 */
	public int getMusicItemUploaded() {
		int musicItemUploaded = 0;
		for (int i = 0; i < musicItemUploads.size(); i++) {
			if (musicItemUploads.get(i).isUploaded()) {
				musicItemUploaded++;
			}
		}
		return musicItemUploaded;
	}
/**
 * Method get list Music have path
 * @return
 */
	public ArrayList<MusicItemUpload> getMusicItemUploads() {
		return musicItemUploads;
	}
}
