/*
 * One schedule entry whose nine fields are all strings, including id, time, date, recurrence and
 * zones. Each is registered through add under its field name. ScheduleService creates these as
 * array elements and matches them by the id string when removing one.
 */
package com.braverex.syncschedule;

import com.braverex.sync.SyncBase;
import com.braverex.sync.SyncString;

/**
 * Presents infor of a Schedule
 */
public class ScheduleItemAsync extends SyncBase {

	public SyncString id = new SyncString();
	public SyncString name = new SyncString();
	public SyncString path = new SyncString();
	public SyncString time = new SyncString();
	public SyncString date = new SyncString();
	public SyncString recurrent = new SyncString();
	public SyncString option = new SyncString();
	public SyncString zones = new SyncString();
	public SyncString active = new SyncString();

	public ScheduleItemAsync() {

		add(id, "id");
		add(name, "name");
		add(path, "path");
		add(time, "time");
		add(date, "date");
		add(recurrent, "recurrent");
		add(option, "option");
		add(zones, "zones");
		add(active, "active");
	}
}
