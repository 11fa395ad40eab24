/*
 * Keeps two song maps keyed by song name: a local map, filled from a saved log or merged from
 * server data, and a server map rebuilt on each server reply. analystXmlServer refills the server
 * map, then checkRemove drops local songs missing from it and checkAddition adds new ones. Both
 * update the shared album manager and post a UI refresh message when anything changed. writeXmlLog
 * saves the local map as Songs.xml, with name and title attributes for each item.
 */
package com.braverex.data;

import android.util.Log;

import com.braverex.manager.MessageManager;
import com.braverex.musicstore.MusicItemStore;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

public class MusicManager {
	/**
	 * Maps song name to song. addMusicItem keeps the first entry for a name, and the map is handed
	 * out live by its getter.
	 */
	private HashMap<String, MusicItem> musicItemHashMapLocal = new HashMap<String, MusicItem>();
	private HashMap<String, MusicItem> musicItemHashMapServer = new HashMap<String, MusicItem>();
	/**
	 * Change flag shared by checkRemove and checkAddition; each resets it before and after its own
	 * pass.
	 */
	private boolean isUpdate = false;

	/**
	 * Turns each item child of the root into a song, and a null root does nothing. Names already
	 * present are skipped by addMusicItem. Unlike the server path, this does not touch the album
	 * manager.
	 */
	public void loadXmlLog(Xml xml) {
		if (xml != null) {
			Xml xmlChild = xml.getChild();
			while (xmlChild != null) {
				if (xmlChild.getName().equals("item")) {
					MusicItem itemMusicTemp = new MusicItem(xmlChild);
					addMusicItem(itemMusicTemp);
				}
				xmlChild = xmlChild.getNext();
			}
		}
	}

	public void addMusicItem(MusicItem musicItem) {
		MusicItem item = musicItemHashMapLocal.get(musicItem.getName());
		if (item == null) {
			musicItemHashMapLocal.put(musicItem.getName(), musicItem);
		}
	}

	public void analystXmlServer(Xml xml) {
		if (xml != null) {
			// Cleared first so the server map reflects only this reply. A later item with the same
			// name replaces an earlier one.
			musicItemHashMapServer.clear();
			Xml xmlChild = xml.getChild();
			while (xmlChild != null) {
				Log.e("XMLServer", "fdf");
				if (xmlChild.getName().equals("item")) {
					MusicItem itemMusicTemp = new MusicItem(xmlChild);
					musicItemHashMapServer.put(itemMusicTemp.getName(), itemMusicTemp);
				}
				xmlChild = xmlChild.getNext("item");
			}
			// Removals run before additions, and both compare against the freshly built server
			// map.
			checkRemove();
			checkAddition();
		}
	}

	public boolean writeXmlLog() {
		File xmlFile;
		FileOutputStream fileOutputStream = null;
		XmlSerializer serializer;
		try {
			xmlFile = FileManager.createFileInFolder("Songs", "Songs.xml");

			if (xmlFile.createNewFile()) {
				Log.e("createNewFile XML Music", "OK");
			}

			fileOutputStream = new FileOutputStream(xmlFile);
			serializer = android.util.Xml.newSerializer();
			serializer.setOutput(fileOutputStream, "UTF-8");
			serializer.startDocument(null, true);

			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			// Each song becomes an item element under an allsong root. The order follows HashMap
			// iteration, so it is not stable between writes.
			serializer.startTag(null, "allsong");
			for (String key : musicItemHashMapLocal.keySet()) {
				MusicItem musicItem = musicItemHashMapLocal.get(key);
				serializer.startTag(null, "item");
				serializer.attribute(null, "name", musicItem.getName());
				serializer.attribute(null, "title", musicItem.getTitle());
				serializer.endTag(null, "item");
			}
			serializer.endTag(null, "allsong");
			serializer.endDocument();
			serializer.flush();
			// On an IOException the stream is closed below and false is returned.
			fileOutputStream.close();
		} catch (IOException e) {
			Log.e("Exception", "Exception occured in wroting");
			return false;
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				// Already closed, or the write has failed and is reported above.
			}
		}
		return true;

	}

	public MusicItem getMusicItem(String key) {
		return musicItemHashMapLocal.get(key);
	}

	public ArrayList<MusicItemStore> getMusicItemStore() {
		Log.e("Size", "" + musicItemHashMapLocal.size());
		ArrayList<MusicItemStore> musicItemStores = new ArrayList<MusicItemStore>();
		for (String key : musicItemHashMapLocal.keySet()) {
			MusicItem musicItem = musicItemHashMapLocal.get(key);
			musicItemStores.add(new MusicItemStore(musicItem));
		}
		return musicItemStores;
	}

	public HashMap<String, MusicItem> getMusicItemHashMapLocal() {
		return musicItemHashMapLocal;
	}

	public HashMap<String, MusicItem> getMusicItemHashMapServer() {
		return musicItemHashMapServer;
	}

	/**
	 * Keys are collected first and removed after the loop, because removing from the map during
	 * keySet iteration would throw ConcurrentModificationException. An empty local map skips the
	 * pass entirely.
	 */
	private void checkRemove() {
		// Remove local items that are no longer in musicItemHashMapServer
		if(musicItemHashMapLocal.size() != 0){
			isUpdate = false;
			ArrayList<String> keyRemoveList = new ArrayList<String>();
			Iterator<String> keyIterator = musicItemHashMapLocal.keySet().iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				MusicItem musicItemTemp = musicItemHashMapServer.get(key);
				MusicItem musicItem = musicItemHashMapLocal.get(key);
				if (musicItemTemp == null) {
					// The song is also taken out of its album, keeping AlbumManager in step with
					// the local map.
					InitActivity.SYSTEM_MANAGER.getAlbumManager().removeMusicItem(musicItem);
					keyRemoveList.add(key);
				}
			}
			for (int i = 0; i < keyRemoveList.size(); i++) {
				musicItemHashMapLocal.remove(keyRemoveList.get(i));
				isUpdate = true;
			}
			if (isUpdate) {
				sendMessageUpdateUI();
				isUpdate = false;
			}
		}
	}

	private void checkAddition() {
		// Check each element in musicItemHashMapServer to check addition or not
		isUpdate = false;
		Iterator<String> keyIterator = musicItemHashMapServer.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			MusicItem musicItem = musicItemHashMapLocal.get(key);
			MusicItem musicItemTemp = musicItemHashMapServer.get(key);

			if (musicItem == null) {
				InitActivity.SYSTEM_MANAGER.getAlbumManager().addMusicItem(musicItemTemp);
				// The server's item object itself is stored locally, so both maps share the same
				// instance.
				musicItemHashMapLocal.put(key, musicItemTemp);
				isUpdate = true;
			}
		}
		if (isUpdate) {
			sendMessageUpdateUI();
			isUpdate = false;
		}

	}

	private void sendMessageUpdateUI() {
		// UPDATE_MUSIC_STORE is what the main handler receives as the song-list refresh signal from
		// this class.
		InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.UPDATE_MUSIC_STORE);
	}

}
