package com.braverex.recordfile;

import android.util.Log;

import com.braverex.language.LanguageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.util.Xml;

/**
 * Built from one XML node whose "name" attribute encodes four parts separated by "-": name,
 * date_time, zone, duration. A name without exactly four parts yields the literal string "null"
 * for each parsed field.
 */
public class RecordFileItem {
	private LanguageManager languageManager = InitActivity.SYSTEM_MANAGER
			.getLanguageManager();

	private String nameRecordFile;
	private String duration;
	private String recordTime;
	private String zoneRecordFile;
	private String nameRecordFileOld;

	public RecordFileItem(Xml xmlChild) {

		// The raw "name" is read again for each field; a missing attribute would throw here, since
		// every parser calls contains on it.
		this.nameRecordFile = parserNameFileRecord(xmlChild.getAttrib("name"));
		this.duration = parserDuration(xmlChild.getAttrib("name"));
		this.recordTime = parserTime(xmlChild.getAttrib("name"));
		this.zoneRecordFile = parserZoneRecordFile(xmlChild.getAttrib("name"));
		// The unparsed name is kept because it is the map key in RecordFileManager and the name
		// sent back for rename and delete.
		this.nameRecordFileOld = xmlChild.getAttrib("name");
	}

	/**
	 * Get Name Record File
	 * 
	 * @return nameRecord
	 */
	public String getNameRecordFile() {
		return nameRecordFile;
	}

	public String getDuration() {
		return duration;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public String getNameRecordFileOld() {
		return nameRecordFileOld;
	}

	public String getZoneRecordFile() {
		return zoneRecordFile;
	}

	/**
	 * Get the record name part from name file record
	 * 
	 * @param name
	 *            File Record
	 * @return String record name
	 */
	private String parserNameFileRecord(String name) {
		// The fallback is the text "null", not a null reference, so the list shows that word for
		// malformed names.
		String nameFileRecord = "null";
		if (name.contains("-")) {
			String[] stringArray = name.split("-");

			if (stringArray.length == 4) {
				nameFileRecord = stringArray[0];
			}
		}
		return nameFileRecord;
	}

	/**
	 * Get Source information from name file record
	 * 
	 * @param name
	 *            File Record
	 * @return String Source information
	 */
	private String parserZoneRecordFile(String name) {
		return parserSource(name);
	}

	private String parserSource(String name) {
		String sourceString = "null";
		if (name.contains("-")) {
			String[] stringArray = name.split("-");

			if (stringArray.length == 4) {
				sourceString = stringArray[2];
			}
		}
		return sourceString;
	}

	/**
	 * Get Duration information from name file record
	 * 
	 * @param name
	 *            File Record
	 * @return String Duration information
	 */
	private String parserDuration(String name) {
		String durationString = "null";
		if (name.contains("-")) {
			String[] stringArray = name.split("-");

			if (stringArray.length == 4) {
				// Example: part "01_25.mp3" (or "01_25.3gpp", as the recorder
				// uploads it) becomes "01:25".
				durationString = stringArray[3].replace(".mp3", "")
						.replace(".3gpp", "").replace("_", ":");
			}
		}
		return durationString;
	}

	/**
	 * Get Time information from name file record
	 * 
	 * @param name
	 *            File Record
	 * @return String Time information
	 */
	private String parserTime(String name) {
		Log.e("NameRecord", name);
		String timeString = "null";
		if (name.contains("-")) {
			String[] stringArray = name.split("-");

			if (stringArray.length == 4) {
				// The second part is "yyyyMMdd_HHmm..."; for "20240115_0930" the result is "09:30
				// <date label> 15/01/2024". Shorter date or time pieces throw
				// StringIndexOutOfBoundsException.
				String[] timeArray = stringArray[1].split("_");

				if (timeArray.length > 1) {
					String date = timeArray[0];
					String time = timeArray[1];
					timeString = time.substring(0, 2) + ":"
							+ time.substring(2, 4) + " "
							+ languageManager.getValueKey(R.string.date) + " "
							+ date.substring(6) + "/" + date.substring(4, 6)
							+ "/" + date.substring(0, 4);
				}
			}
		}
		return timeString;
	}

}
