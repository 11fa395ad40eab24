/*
 * Carries one ScheduleItem together with a map from strings to strings about zones. The map starts
 * empty and the item starts null, and each setter replaces the whole reference.
 */
package com.braverex.schedule;

import com.braverex.schedulerlist.ScheduleItem;

import java.util.HashMap;

public class ScheduleSync {
	private HashMap<String, String> listZone = new HashMap<String, String>();
	private ScheduleItem scheduleItem = null;
	public HashMap<String, String> getListZone() {
		return listZone;
	}
	public void setListZone(HashMap<String, String> listZone) {
		this.listZone = listZone;
	}
	public ScheduleItem getScheduleItem() {
		return scheduleItem;
	}
	public void setScheduleItem(ScheduleItem scheduleItem) {
		this.scheduleItem = scheduleItem;
	}
	
}
