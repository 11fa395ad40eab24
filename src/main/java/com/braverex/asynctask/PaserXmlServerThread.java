/*
 * Runs a daemon loop that wakes every two seconds, looks at the update flags held by the
 * folder-message object and fetches one pending XML document from the server. Music takes
 * precedence over user playlists, which take precedence over records. Any flag still set waits for
 * a later pass. A flag is reset before its fetch and restored when the fetch yields null, so a
 * failed fetch is retried about two seconds later. Results are handed to the music, user playlist
 * or record file manager.
 */
package com.braverex.asynctask;

import android.util.Log;

import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

public class PaserXmlServerThread extends Thread {
	@Override
	public void run() {
		super.run();
		Log.e("start xml thread", "start xml thread");
		try {
			// The loop ends either when Thread.interrupted reports and clears an interrupt, or
			// when sleep throws InterruptedException on one. In both cases run returns.
			while (!Thread.interrupted()) {
				Thread.sleep(2000);
				readXml();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e("InterruptedException", "read xml thread");
		}
	}

	public PaserXmlServerThread() {
		// Marked as a daemon so that it does not hold the JVM open.
		this.setDaemon(true);
	}

	/**
	 * read xml from server
	 */

	private void readXml() {
		// Resetting the flag first keeps a request that arrives mid-download, so it runs on the
		// next pass.
		if (InitActivity.SYSTEM_MANAGER.getFolderMessage().isUpdateMusics()) {
			Log.e("dowload xml", "isUpdateMusics");
			InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateMusics(false);
			downloadXmlMusic();
		} else if (InitActivity.SYSTEM_MANAGER.getFolderMessage().isUpdateUserPlaylist()) {
			Log.e("dowload xml", "isUpdateUserPlaylist");
			InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateUserPlaylist(false);
			downloadXmlPlaylistUser();
		} else if (InitActivity.SYSTEM_MANAGER.getFolderMessage().isUpdateRecords()) {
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
		// The current playlist items are dropped before fetching, so a failed index fetch leaves
		// the list empty until a retry succeeds.
		InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistItems().clear();
		Xml xml = FileManager.loadXmlFromUrl(InitActivity.PATH_MANAGER.getXmlUserPlaylistUrl());

		if (xml == null) {
			InitActivity.SYSTEM_MANAGER.getFolderMessage().setUpdateUserPlaylist(true);
		} else {
			Xml currentItem = xml.getChild("item");
			while (currentItem != null) {
				// The playlist file URL is the base playlist URL, a slash and the item's name
				// attribute. A null load result is still passed to addNewUserPlaylistItem.
				String url = currentItem.getAttrib("name");
				Xml userPlaylistXml = FileManager
						.loadXmlFromUrl(InitActivity.PATH_MANAGER.getUserPlaylistUrl() + "/" + url);
				InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().addNewUserPlaylistItem(userPlaylistXml);
				currentItem = currentItem.getNext("item");
			}
			// UPDATE_USER_PLAYLIST is sent only once every listed playlist has been processed.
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
			// check is called once, after all items have been placed in the temporary map.
			InitActivity.SYSTEM_MANAGER.getRecordFileManager().check();
		}
	}
}
