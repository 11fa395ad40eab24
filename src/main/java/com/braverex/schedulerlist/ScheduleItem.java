/*
 * Holds one schedule as strings, copied field by field from a ScheduleItemAsync when built and
 * again by updateData, and turns them into display text. The recurrent field takes one of the
 * codes NO_REPEAT to YEARLY. Each get...Display method formats the date or option for one of those
 * kinds, using words from the language manager, and zone codes are turned into names through the
 * music manager.
 */
package com.braverex.schedulerlist;

import android.text.TextUtils;
import android.util.Log;

import com.braverex.language.LanguageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.syncschedule.ScheduleItemAsync;

public class ScheduleItem{
	/**
	 * Codes stored in recurrent, from "0" for a one-off schedule up to "4" for yearly.
	 */
	public static final String NO_REPEAT = "0";
	public static final String DAILY = "1";
	public static final String WEEKLY = "2";
	public static final String MONTHLY = "3";
	public static final String YEARLY = "4";
	private String keyPlay;
	private String id;
	private String name;
	private String time;
	private String date;
	private String recurrent;
	private String option;
	private String zones;
	private String active;
	/**
	 * Set only by the first constructor; the three-argument constructor leaves it null, so the
	 * display methods that read it need an item built from a ScheduleItemAsync.
	 */
	LanguageManager languageManager;

	public ScheduleItem(ScheduleItemAsync scheduleItemAsync) {
		this.keyPlay = scheduleItemAsync.path.getValue();
		this.id = scheduleItemAsync.id.getValue();
		this.name = scheduleItemAsync.name.getValue();
		this.time = scheduleItemAsync.time.getValue();
		this.date = scheduleItemAsync.date.getValue();
		this.recurrent = scheduleItemAsync.recurrent.getValue();
		this.option = scheduleItemAsync.option.getValue();
		this.zones = scheduleItemAsync.zones.getValue();
		this.active = scheduleItemAsync.active.getValue();
		this.languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
	}
	/**
	 * Sets only name, time and active; every other field stays null.
	 */
	public ScheduleItem(String name, String time, String active) {
		this.name = name;
		this.time = time;
		this.active = active;
	}
	/**
	 * Refreshes the same fields as the first constructor but keeps the existing language manager.
	 */
	public void updateData(ScheduleItemAsync scheduleItemAsync) {
		this.keyPlay = scheduleItemAsync.path.getValue();
		this.id = scheduleItemAsync.id.getValue();
		this.name = scheduleItemAsync.name.getValue();
		this.time = scheduleItemAsync.time.getValue();
		this.date = scheduleItemAsync.date.getValue();
		this.recurrent = scheduleItemAsync.recurrent.getValue();
		this.option = scheduleItemAsync.option.getValue();
		this.zones = scheduleItemAsync.zones.getValue();
		this.active = scheduleItemAsync.active.getValue();
	}
	/**
	 * zones holds comma-separated zone codes: "1,2", for example, comes back as the two zone names
	 * joined by a comma, while a single code is looked up whole.
	 */
	public String getZoneNameDisplay() {
		String zonName = zones;
		Log.e("zonName", ""+zonName);
		if (zones.contains(",")) { // nhieu zone: 1,2
			String[] zoneList = zones.split(",");
			if (zoneList.length > 0) {
				// Each code is swapped for its name on its own and the names are joined with
				// commas, so a code inside another code or inside a name is left alone.
				for (int i = 0; i < zoneList.length; i++) {
					zoneList[i] = InitActivity.SYSTEM_MANAGER.getSystemService().getMusicManager().getZoneNameByCode(zoneList[i]);
				}
				zonName = TextUtils.join(",", zoneList);
			}
		} else {
			zonName = InitActivity.SYSTEM_MANAGER.getSystemService().getMusicManager().getZoneNameByCode(zones);
		}
		return zonName;
	}
	/**
	 * Shows the stored date with slashes in place of dashes, so text in "dd-MM-yyyy" form reads as
	 * dd/MM/yyyy.
	 */
	public String getNoRepeatDisplay() {
		return date.replace("-", "/");
	}

	public String getDailyDisplay() {
		return languageManager.getValueKey(R.string.schedule_daily);
	}

	/**
	 * option lists day codes 2 to 8, for Monday to Sunday, separated by commas. So "2,4" becomes
	 * "<Monday>, <Wednesday> - <weekly>" in the current language, and an empty option gives just "
	 * - " and the weekly word.
	 */
	public String getWeeklyDisplay() {
		String _option = option;
		if (!"".equals(option)) {
			_option = _option.replace("2", languageManager.getValueKey(R.string.schedule_monday));
			_option = _option.replace("3", languageManager.getValueKey(R.string.schedule_tuesday));
			_option = _option.replace("4", languageManager.getValueKey(R.string.schedule_webnesday));
			_option = _option.replace("5", languageManager.getValueKey(R.string.schedule_thursday));
			_option = _option.replace("6", languageManager.getValueKey(R.string.schedule_friday));
			_option = _option.replace("7", languageManager.getValueKey(R.string.schedule_saturday));
			_option = _option.replace("8", languageManager.getValueKey(R.string.schedule_sunday));
		}
		// The space after each comma is added only for display; option itself is not changed.
		if (_option.contains(",")) {
			_option = _option.replace(",", ", ");
		}
		return _option + " - " + languageManager.getValueKey(R.string.schedule_weekly);
	} 

	public int getHour() {
		String[] arr = time.split(":");
		return arr.length > 1 ? Integer.parseInt(arr[0]) : 0;
	}
	public int getMinute() {
		String[] arr = time.split(":");
		return arr.length > 1 ? Integer.parseInt(arr[1]) : 0;
	}
	public String getMonthlyDisplay() {
		StringBuffer sb = new StringBuffer();
		// getDay drops leading zeros, so a day part of "05" shows as "5 - " followed by the
		// monthly word.
		sb.append(getDay() +"");
		sb.append(" - "+languageManager.getValueKey(R.string.schedule_monthly));
		return sb.toString();
	}
	public String getYearlyDisplay() {
		StringBuffer sb = new StringBuffer();
		// Day and month each lose their leading zeros, so day "05" and month "03" give "5/3 - "
		// followed by the yearly word.
		sb.append(getDay()+ "/");
		sb.append(getMonth());
		sb.append(" - "+languageManager.getValueKey(R.string.schedule_yearly));
		return sb.toString();
	}
	/**
	 * Same parsing as ClientScheduleObject: three dash-separated parts are read as day, month and
	 * year, and fewer parts give 0.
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
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecurrent() {
		return recurrent;
	}

	public void setRecurrent(String recurrent) {
		this.recurrent = recurrent;
	}

	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getZones() {
		return zones;
	}

	public void setZones(String zones) {
		this.zones = zones;
	}

	public String getKeyPlay() {
		return keyPlay;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

}
