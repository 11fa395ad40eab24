/*
 * Holds the single schedule being added or edited, with the time as "HH:mm", the date as
 * "dd-MM-yyyy", and the recurrence, option, zones and sound path as strings. createScheduleDefault
 * prepares a new schedule from the current clock and marks it ADD_TYPE. setScheduleEdit copies a
 * ScheduleItem and marks it EDIT_TYPE, so type tells callers which case they hold. The getHour to
 * getYear helpers parse the stored strings back into numbers.
 */
package com.braverex.schedule;

import com.braverex.schedulerlist.ScheduleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClientScheduleObject {
    public static final String RECORD_KEY = "Record";
    public static final String PLAYLIST_KEY = "Playlist";
    private String id;
    private String name;
    private String time;
    private String date;
    private String recurrent;
    private String option;
    private String zones;
    private String soundPath;
    private int type;
    private ArrayList<MusicItemSchedule> musicItemSchedules;
    /**
     * Values of type: createScheduleDefault sets ADD_TYPE and setScheduleEdit sets EDIT_TYPE.
     */
    public static final int ADD_TYPE = 1;
    public static final int EDIT_TYPE = 2;


    public void createScheduleDefault(String keyPlay){
        // Casting the millisecond clock to int keeps only its low 32 bits, so the id can be
        // negative before it is turned into a string.
        id = (int)System.currentTimeMillis() +"";
        name = "";
        time = getTimeCurrent();
        date = getDateCurrent();
        recurrent = ScheduleItem.NO_REPEAT;
        option = "";
        zones = "";
        soundPath = keyPlay;
        // The list is only created here, and setScheduleEdit leaves it as it was, so it stays null
        // if no default was ever made.
        musicItemSchedules = new ArrayList<MusicItemSchedule>();
        type = ADD_TYPE;
    }

    /**
     * Copies each field of the item except the music list, taking keyPlay as the sound path.
     */
    public void setScheduleEdit(ScheduleItem scheduleItem){
        id = scheduleItem.getId();
        name = scheduleItem.getName();
        time = scheduleItem.getTime();
        date = scheduleItem.getDate();
        recurrent = scheduleItem.getRecurrent();
        option = scheduleItem.getOption();
        zones = scheduleItem.getZones();
        soundPath = scheduleItem.getKeyPlay();
        type = EDIT_TYPE;
    }

    public String getTimeCurrent() {
        // HH is the 24-hour clock, so half past two in the afternoon gives "14:30"; the English
        // locale keeps the digits ASCII.
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        return sdf_time.format(c.getTime());
    }

    public String getDateCurrent(){
        Date newDate = new Date();
        // Uses the default locale, unlike getTimeCurrent.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(newDate);
    }

    /**
     * Splits on the colon, so "08:30" gives ["08", "30"] and returns 8. A time with no colon gives
     * 0, and a non-numeric part throws NumberFormatException.
     */
    public int getHour() {
        String[] arr = time.split(":");
        return arr.length > 1 ? Integer.parseInt(arr[0]) : 0;
    }

    public int getMinute() {
        String[] arr = time.split(":");
        return arr.length > 1 ? Integer.parseInt(arr[1]) : 0;
    }

    /**
     * Needs three dash-separated parts, read as day, month and year; fewer parts give 0 here and
     * in getMonth and getYear.
     */
    public int getDay() {
        String[] arr = date.split("-");
        return arr.length > 2 ? Integer.parseInt(arr[0]) : 0;
    }
    public int getMonth() {
        String[] arr = date.split("-");
        return arr.length > 2 ? Integer.parseInt(arr[1]) : 0;
    }
    public int getYear() {
        String[] arr = date.split("-");
        return arr.length > 2 ? Integer.parseInt(arr[2]) : 0;
    }



    public ArrayList<MusicItemSchedule> getMusicItemSchedules() {
        return musicItemSchedules;
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRecurrent() {
        return recurrent;
    }

    public void setRecurrent(String recurrent) {
        this.recurrent = recurrent;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getZones() {
        return zones;
    }

    public void setZones(String zones) {
        this.zones = zones;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
