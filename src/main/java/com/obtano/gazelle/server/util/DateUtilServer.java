/*
 * Formats and parses java.util.Date values using the pattern constants in DateConstant. Each call
 * builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.obtano.gazelle.server.util;

import com.obtano.gazelle.shared.constant.DateConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilServer {

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DateConstant.FORMAT_DATE).format(date);
	}

	public static String formatDateTime(Date date) {
		return new SimpleDateFormat(DateConstant.FORMAT_DATETIME).format(date);
	}

	public static String formatDateTimeFull(Date date) {
		return new SimpleDateFormat(DateConstant.FORMAT_DATETIME_FULL).format(date);
	}

	public static Date parseDateTimeFull(String date) {
		return parse(date, DateConstant.FORMAT_DATETIME_FULL);
	}

	public static Date parseDateTimeAPI(String date) {
		return parse(date, DateConstant.FORMAT_DATETIME_API);
	}

	public static Date parseDateTimeAPIFull(String date) {
		return parse(date, DateConstant.FORMAT_DATETIME_API_FULL);
	}

	/**
	 * Null gives null; text that does not match the pattern throws IllegalArgumentException.
	 */
	private static Date parse(String date, String pattern) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over
		// into the next year.
		format.setLenient(false);
		try {
			// Surrounding spaces are trimmed first. DateFormat.parse only needs the start of the
			// text to match, so characters after a complete date are ignored.
			return format.parse(date.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid date : " + date + " (" + pattern + ")");
		}
	}
}
