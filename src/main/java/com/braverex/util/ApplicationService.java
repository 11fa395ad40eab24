package com.braverex.util;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Static formatting helpers.
 */
public class ApplicationService {
	/**
	 * Always 19 characters for four-digit years; the sync sessions add "-" and a five-digit counter
	 * to get their 25-character message prefix.
	 */
	private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern(
			"yyyy-MM-dd HH:mm:ss").withLocale(Locale.ENGLISH);

	/**
	 * Format a date and time as "yyyy-MM-dd HH:mm:ss", e.g. "2016-05-24 09:03:07".
	 * 
	 * @param dateTime
	 *            time to format
	 * @return 19-character string
	 */
	public static String dateToString(DateTime dateTime) {
		// The formatter is immutable, so the session threads may call this at the same time; the
		// time is printed in the DateTime's own zone.
		return DATE_FORMATTER.print(dateTime);
	}

	/**
	 * Format a duration in seconds as "mm:ss", e.g. 295 gives "04:55". Minutes are not wrapped
	 * into hours (3725 gives "62:05").
	 * 
	 * @param seconds
	 *            duration in seconds, as the player reports it
	 * @return formatted duration
	 */
	public static String convertDuration(int seconds) {
		// Negative seconds give negative parts, e.g. -5 gives "00:-5".
		return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
