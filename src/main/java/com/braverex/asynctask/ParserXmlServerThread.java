/*
 * Polls every two seconds for refresh flags on the folder-message object and downloads the
 * matching XML from the server. Each pass handles at most one flag, in the priority order music,
 * user playlists, records, so other pending requests wait for later passes. A flag is cleared
 * before its download and set again when the load returns null, so the request is retried on a
 * following pass. Parsed results go to the music, user playlist or record file manager.
 */
package com.braverex.asynctask;

import android.util.Log;

import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

public class ParserXmlServerThread extends Thread {
	@Override
	public void run() {
		super.run();
		Log.e("start xml thread", "start xml thread");
		try {
			// Thread.interrupted clears the interrupt flag as it tests it. An interrupt that
			// arrives during sleep throws InterruptedException instead, and both paths end the
			// loop and the thread.
			while (!Thread.interrupted()) {
				Thread.sleep(2000);
				readXml();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e("InterruptedException", "read xml thread");
		}
	}

	public ParserXmlServerThread() {
		// As a daemon, this thread alone does not keep the JVM alive.
		this.setDaemon(true);
	}

	/**
	 * read xml from server
	 */

	private void readXml() {
		// Clearing the flag before downloading means a request raised during the download stays
		// set for the next pass rather than being lost.
		if (InitActivity.SYSTEM_MANAGER.getFolderMessage().isUpdateMusics()) {
			Log.e("dowload xml", "isUpdateMusics");
			InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateMusics(false);
			downloadXmlMusic();
		} else
			if (InitActivity.SYSTEM_MANAGER.getFolderMessage().isUpdateUserPlaylist()) {
				Log.e("dowload xml", "isUpdateUserPlaylist");
				InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateUserPlaylist(false);
				downloadXmlPlaylistUser();
			} else
				if (InitActivity.SYSTEM_MANAGER.getFolderMessage().isUpdateRecords()) {
					Log.e("dowload xml", "isUpdateRecordscccccc");
					InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateRecords(false);
					downloadXmlRecords();
				} else {
					Log.e("dowload xml", "no update");
				}
	}

	private void downloadXmlMusic() {
		Log.e("DownloadMusic", InitActivity.PATH_MANAGER.getXmlAllSongUrl());
		Xml xml = FileManager.loadXmlFromUrl(InitActivity.PATH_MANAGER.getXmlAllSongUrl());
		if (xml != null) {
			InitActivity.SYSTEM_MANAGER.getMusicManager().analystXmlServer(xml);
		} else {
			InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateMusics(true);
		}
	}

	private void downloadXmlPlaylistUser() {
		// The list is emptied before the index is loaded, so if that load fails the list stays
		// empty until a later retry succeeds.
		InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistItems().clear();
		Xml xml = FileManager.loadXmlFromUrl(InitActivity.PATH_MANAGER.getXmlUserPlaylistUrl());

		if (xml == null) {
			InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateUserPlaylist(true);
		} else {
			Xml currentItem = xml.getChild("item");
			while (currentItem != null) {
				// Each item's name attribute is appended after a slash to the playlist base URL.
				// Each loaded result is passed on even when it is null.
				String url = currentItem.getAttrib("name");
				Xml userPlaylistXml = FileManager
						.loadXmlFromUrl(InitActivity.PATH_MANAGER.getUserPlaylistUrl() + "/" + url);
				InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().addNewUserPlaylistItem(userPlaylistXml);
				currentItem = currentItem.getNext("item");
			}
			InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.UPDATE_USER_PLAYLIST);
		}
	}

	private void downloadXmlRecords() {
		Xml xml = FileManager.loadXmlFromUrl(InitActivity.PATH_MANAGER.getXmlRecordFileUrl());
		if (xml == null) {
			InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateRecords(true);
		} else {
			Xml currentItem = xml.getChild("item");
			while (currentItem != null) {
				InitActivity.SYSTEM_MANAGER.getRecordFileManager().addRecordItemToRecordTempHashMap(currentItem);
				currentItem = currentItem.getNext("item");
			}
			// check runs once, after every listed item has been added to the temporary map.
			InitActivity.SYSTEM_MANAGER.getRecordFileManager().check();
		}
	}
}
