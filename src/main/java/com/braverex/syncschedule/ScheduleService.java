/*
 * Holds the schedule list under the key schedules, and its ScheduleArray builds a
 * ScheduleItemAsync for each new element. removeSchedule deletes a local entry by id, while
 * sendScheduleAction passes raw XML to the server sync session.
 */
package com.braverex.syncschedule;

import android.util.Log;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.sync.Sync;
import com.braverex.sync.SyncArray;
import com.braverex.sync.SyncBase;

/**
 * Presents the list of schedules synced with the server
 */
public class ScheduleService extends SyncBase {

	public ScheduleArray scheduleItemArray = new ScheduleArray();

	public ScheduleService() {
		
		add(scheduleItemArray, "schedules");
	}
	
	/**
	 * Removes only the first entry whose id equals scheduleId and then stops, so later entries
	 * with the same id stay. An unknown id changes nothing.
	 */
	public void removeSchedule(String scheduleId){
		for (int i = 0; i < scheduleItemArray.getCount(); i++) {
			ScheduleItemAsync scheduleItemSync =  (ScheduleItemAsync) scheduleItemArray.getAt(i);
			if(scheduleItemSync.id.getValue().equals(scheduleId)){
				Log.e("removeSchedule", "" +i);
				scheduleItemArray.removeAt(i);
				// Leaving right after removeAt also avoids walking indices that shifted down after
				// the removal.
				break;
			}
		}
	}
	
	/**
	 * Writes the given XML text unchanged to the server sync session.
	 */
	public void sendScheduleAction(String xmlSend) {
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionServer().writeText(xmlSend);
	}
	
	public static class ScheduleArray extends SyncArray{

		@Override
		public Sync createElement() {
			return new ScheduleItemAsync();
		}
		
	}
}
