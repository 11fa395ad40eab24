/*
 * Mirrors the schedule list held by a ScheduleService into a local list of ScheduleItem objects
 * that the UI reads. updateSchedule first drops local items whose id no longer appears in the
 * service array. It then appends new items and refreshes changed ones by comparing eight fields.
 * If anything changed, it sends one UI-update message to the main handler. The isUpdate flag is
 * shared between the removal pass and the add/change loop, and it is cleared only after the
 * message is sent.
 */
package com.braverex.manager;

import android.util.Log;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.schedulerlist.ScheduleItem;
import com.braverex.syncschedule.ScheduleItemAsync;
import com.braverex.syncschedule.ScheduleService;

import java.util.ArrayList;

public class ScheduleManager {
    /**
     * Existing items keep their position; new items are appended in the order the service array
     * lists them.
     */
    private ArrayList<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();
    /**
     * Set by either pass of updateSchedule and cleared after sendMessageUpdateUI, so one call
     * sends at most one message.
     */
    private boolean isUpdate = false;

    /**
     * Example: local {A, B} and service {B with a new name, C} gives A removed, B updated in
     * place, C appended, and one message sent. If nothing differs, no message is sent.
     */
    public void updateSchedule(ScheduleService scheduleService) {
        checkRemoveScheduleItem(scheduleService);
        for (int i = 0; i < scheduleService.scheduleItemArray.getCount(); i++) {
            ScheduleItemAsync scheduleItemAsync = (ScheduleItemAsync) scheduleService.scheduleItemArray.getAt(i);
            // This is a linear search per service entry, so a full sync costs local size times
            // service size comparisons.
            ScheduleItem scheduleItem = getScheduleItemByID(scheduleItemAsync.id.getValue());
            if (scheduleItem == null) {
                scheduleItem = new ScheduleItem(scheduleItemAsync);
                scheduleItems.add(scheduleItem);
                Log.e("them schedule id", scheduleItem.getId());
                isUpdate = true;
            } else if (checkUpdateScheduleItem(scheduleItem, scheduleItemAsync)) {
                Log.e("sua schedule id", scheduleItem.getId());
                scheduleItem.updateData(scheduleItemAsync);
                isUpdate = true;
            }
        }
        if (isUpdate) {
            sendMessageUpdateUI();
            isUpdate = false;
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see every later add, update and
     * removal.
     */
    public ArrayList<ScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    /**
     * Returns null when no item matches. Because equals is called on idSchedule, a null argument
     * throws NullPointerException.
     */
    public ScheduleItem getScheduleItemFromId(String idSchedule) {
        for (int i = 0; i < scheduleItems.size(); i++) {
            if (idSchedule.equals(scheduleItems.get(i).getId())) {
                return scheduleItems.get(i);
            }
        }
        return null;
    }

    private ScheduleItem getScheduleItemByID(String id) {
        ScheduleItem scheduleItem = null;
        for (int i = 0; i < scheduleItems.size(); i++) {
            if (scheduleItems.get(i).getId().equals(id)) {
                scheduleItem = scheduleItems.get(i);
                break;
            }
        }
        return scheduleItem;
    }

    /**
     * Returns null when the id is absent from the service array, which is the signal
     * checkRemoveScheduleItem uses to drop an item.
     */
    private ScheduleItemAsync getScheduleSyncByID(ScheduleService scheduleService, String id) {
        ScheduleItemAsync scheduleItemAsync;
        for (int i = 0; i < scheduleService.scheduleItemArray.getCount(); i++) {
            scheduleItemAsync = (ScheduleItemAsync) scheduleService.scheduleItemArray.getAt(i);
            if (scheduleItemAsync.id.getValue().equals(id)) {
                return scheduleItemAsync;
            }
        }
        return null;
    }

    /**
     * True as soon as any one of the eight fields differs. equals is called on the local values,
     * so each local getter must return non-null.
     */
    private boolean checkUpdateScheduleItem(ScheduleItem scheduleItem, ScheduleItemAsync scheduleItemAsync) {
        if (!scheduleItem.getName().equals(scheduleItemAsync.name.getValue())
                || !scheduleItem.getKeyPlay().equals(scheduleItemAsync.path.getValue())
                || !scheduleItem.getTime().equals(scheduleItemAsync.time.getValue())
                || !scheduleItem.getDate().equals(scheduleItemAsync.date.getValue())
                || !scheduleItem.getRecurrent().equals(scheduleItemAsync.recurrent.getValue())
                || !scheduleItem.getOption().equals(scheduleItemAsync.option.getValue())
                || !scheduleItem.getZones().equals(scheduleItemAsync.zones.getValue())
                || !scheduleItem.getActive().equals(scheduleItemAsync.active.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * Removals are collected first and applied afterwards, so the index loop never skips an
     * element because of a removal mid-scan.
     */
    private void checkRemoveScheduleItem(ScheduleService scheduleService) {
        Log.e("scheduleItems size", "" + scheduleItems.size());
        ArrayList<ScheduleItem> listItemRemove = new ArrayList<ScheduleItem>();
        for (int i = 0; i < scheduleItems.size(); i++) {
            if (getScheduleSyncByID(scheduleService, scheduleItems.get(i).getId()) == null) {
                Log.e("remove schedule id", scheduleItems.get(i).getId());
                listItemRemove.add(scheduleItems.get(i));
                isUpdate = true;
            }
        }
        for (ScheduleItem scheduleItem : listItemRemove) {
            // remove(Object) deletes the first element equal to the given item.
            scheduleItems.remove(scheduleItem);
        }
    }

    private void sendMessageUpdateUI() {
        // UPDATE_SCHEDULE_LIST is a message code read by the main handler, which must agree on it.
        InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.UPDATE_SCHEDULE_LIST);
        Log.e("ScheManga", "sendMessa-->" + scheduleItems.size());
    }
}
