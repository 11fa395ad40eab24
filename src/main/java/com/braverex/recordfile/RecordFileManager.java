/*
 * Keeps the client's record map in step with the file lists the server reports. Each reported file
 * is added with addRecordItemToRecordTempHashMap, and check then drops client entries missing from
 * that report, adds new ones, clears the report and posts UPDATE_RECORDFILE to the main handler
 * only if something changed. Both maps are keyed by the raw file name, so files with the same name
 * collapse into one entry. Every file of a report must be added before check runs, because check
 * treats any name it doesn't find as removed. loadXmlLog fills the client map straight from an XML
 * list without sending a message.
 */
package com.braverex.recordfile;

import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecordFileManager {
	private HashMap<String, RecordFileItem> recordItemMapClient;
	private HashMap<String, RecordFileItem> recordItemMapServer;
	private boolean isUpdate;

	public RecordFileManager() {
		recordItemMapClient = new HashMap<String, RecordFileItem>();
		recordItemMapServer = new HashMap<String, RecordFileItem>();
		isUpdate = false;
	}

	/**
	 * Add Record Item To HashMap Record Temp
	 */
	public void addRecordItemToRecordTempHashMap(Xml xmlForFile) {
		if (xmlForFile != null) {
			// Add RecordFileItem to HashMap Record Temp
			RecordFileItem recordFileItem = new RecordFileItem(xmlForFile);
			recordItemMapServer.put(recordFileItem.getNameRecordFileOld(),
					recordFileItem);
		}
	}

	/**
	 * <p>
	 * check Record message to update Record UI.
	 * </p>
	 * 
	 */
	public void check() {
		// Example: client {a, b} and report {b, c} leave the client as {b, c}, with isUpdate set.
		checkRemove();// check remove item
		checkAddition();// check item addition

		// Clearing the report means that a check with nothing added since then will remove every
		// client entry.
		recordItemMapServer.clear();

		if (isUpdate) {
			sendMessageUpdateUI();
			// Reset so that a later check with no changes sends no message.
			isUpdate = false;
		}
	}

	/***
	 * Parser From Xml
	 * 
	 * @param xmlFiles
	 *            Record info
	 */
	public void loadXmlLog(Xml xmlFiles) {
		if (xmlFiles != null) {
			// Walks the "item" children in order; a later child with the same name replaces the
			// earlier one.
			for (Xml xmlChild = xmlFiles.getChild("item"); xmlChild != null; xmlChild = xmlChild
					.getNext("item")) {
				RecordFileItem recordFileItem = new RecordFileItem(xmlChild);
				recordItemMapClient.put(recordFileItem.getNameRecordFileOld(),
						recordFileItem);
			}
		}
	}

	public ArrayList<RecordFileItem> getRecordFileItems() {
		ArrayList<RecordFileItem> recordFileItems = new ArrayList<RecordFileItem>();
		// Order follows the HashMap's iteration, not arrival order, and a new list is built on
		// each call, so callers' removals leave the map unchanged.
		Iterator<String> iterator = recordItemMapClient.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			RecordFileItem recordFileItem = recordItemMapClient.get(key);
			recordFileItems.add(recordFileItem);
		}
		return recordFileItems;
	}

	public synchronized HashMap<String, RecordFileItem> getRecordItemMapClient() {
		return recordItemMapClient;
	}

	public void setRecordItemMapClient(
			HashMap<String, RecordFileItem> recordItemMapClient) {
		this.recordItemMapClient = recordItemMapClient;
	}

	public HashMap<String, RecordFileItem> getRecordItemMapServer() {
		return recordItemMapServer;
	}

	/**
	 * Check remove item in recordTempList from record list
	 */

	private void checkRemove() {
		if (recordItemMapClient.size() != 0) {
			Iterator<String> iterator = recordItemMapClient.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				RecordFileItem recordInfo = recordItemMapServer.get(key);

				if (recordInfo == null) {
					// Removing through the iterator avoids the ConcurrentModificationException
					// that removing from the map directly would raise mid-loop.
					iterator.remove();
					isUpdate = true;
				}
			}
		}
	}

	/**
	 * Check item addition in recordList from recordTempList
	 */

	private void checkAddition() {
		Iterator<String> iterator = recordItemMapServer.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			RecordFileItem recordInfo = recordItemMapClient.get(key);

			if (recordInfo == null) {
				// The client keeps the report's instance, which survives the clear in check.
				recordItemMapClient.put(key, recordItemMapServer.get(key));
				isUpdate = true;
			}
		}
	}

	/**
	 * Send Message update Record UI
	 */

	private void sendMessageUpdateUI() {
		InitActivity.SYSTEM_MANAGER.getHandlerManager().sendMessage(
				InitActivity.SYSTEM_MANAGER.getHandlerManager()
						.getMainHandler(),
				MessageManager.UPDATE_RECORDFILE);
	}

}
