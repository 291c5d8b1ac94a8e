package com.obtano.gazelle.shared.util;

import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Date;

public class DateUtil {

	/**
	 * Shifts by client minus server offset. With client 480 and server 0 the time moves 8 hours
	 * later. The minute product is computed in int before it is added to the long.
	 */
	public static Date convertToServerTime(Date date, GazelleContext gazelleContext) {
		int clientOffset = gazelleContext.getSessionProperties().getClientTimeZoneOffSet();
		int serverOffset = gazelleContext.getSessionProperties().getServerTimeZoneOffSet();
		// offsets are in minutes
		Date utc = new Date(date.getTime() + ((clientOffset - serverOffset) * 60000));
		return utc;
	}

	/**
	 * Inverse of convertToServerTime for the same session offsets.
	 */
	public static Date convertFromServerTime(Date date, GazelleContext gazelleContext) {
		int clientOffset = gazelleContext.getSessionProperties().getClientTimeZoneOffSet();
		int serverOffset = gazelleContext.getSessionProperties().getServerTimeZoneOffSet();
		Date local = new Date(date.getTime() + ((serverOffset - clientOffset) * 60000));
		return local;
	}

	public static Date convertFromServerTime(Date date, GazelleContext gazelleContext, int clientOffset) {
		int serverOffset = gazelleContext.getSessionProperties().getServerTimeZoneOffSet();
		Date local = new Date(date.getTime() + ((serverOffset - clientOffset) * 60000));
		return local;
	}

	/**
	 * Positive when the server offset is larger. This is the shift that convertFromServerTime
	 * applies.
	 */
	public static int getClientTimeOffsetMinutes(GazelleContext gazelleContext) {
		int clientOffset = gazelleContext.getSessionProperties().getClientTimeZoneOffSet();
		int serverOffset = gazelleContext.getSessionProperties().getServerTimeZoneOffSet();
		return serverOffset - clientOffset;
	}

	public static int compareClientDate(Date clientReferenceDate, Date clientCompareDate, GazelleContext gazelleContext)
			throws GazelleException {
		// convert both dates from server time before comparing
		Date convertedClientReferenceDate = convertFromServerTime(clientReferenceDate, gazelleContext);
		// Both dates get the same shift, so only the calendar day each one lands on can change the
		// result. The reference date is passed first, so 1 means it falls on a later day.
		Date convertedClientCompareDate = convertFromServerTime(clientCompareDate, gazelleContext);
		return compareDate(convertedClientReferenceDate, convertedClientCompareDate);
	}

	/**
	 * Compares the calendar day only, in the JVM default time zone, and ignores the time of day.
	 * Returns only -1, 0 or 1.
	 */
	public static int compareDate(Date compareDate, Date referenceDate) {
		int compYear = compareDate.getYear();
		int refYear = referenceDate.getYear();
		if (compYear > refYear) {
			return 1;
		} else if (compYear < refYear) {
			return -1;
		}
		int compMonth = compareDate.getMonth();
		int refMonth = referenceDate.getMonth();
		if (compMonth > refMonth) {
			return 1;
		} else if (compMonth < refMonth) {
			return -1;
		}
		int compDate = compareDate.getDate();
		int refDate = referenceDate.getDate();
		if (compDate > refDate) {
			return 1;
		} else if (compDate < refDate) {
			return -1;
		}
		return 0;
	}

	public static int compareMonth(Date compareDate, Date referenceDate) {
		int compYear = compareDate.getYear();
		int refYear = referenceDate.getYear();
		if (compYear > refYear) {
			return 1;
		} else if (compYear < refYear) {
			return -1;
		}
		int compMonth = compareDate.getMonth();
		int refMonth = referenceDate.getMonth();
		if (compMonth > refMonth) {
			return 1;
		} else if (compMonth < refMonth) {
			return -1;
		}
		return 0;
	}

	public static Date getTommorowDate(Date now) {
		return getDateAfter(now, 1);
	}

	/**
	 * setHours is lenient, so 22:00 plus 5 hours becomes 03:00 the next day.
	 */
	public static Date getHourAfter(Date now, int hour) {
		/* Treat hour over the limit as in next day or subtracting to previous days */
		Date after = new Date(now.getTime());
		after.setHours(now.getHours() + hour);
		return after;
	}

	public static Date getHourBefore(Date now, int hour) {
		/* Treat hour over the limit as in next day or subtracting to previous days */
		Date after = new Date(now.getTime());
		after.setHours(now.getHours() - hour);
		return after;
	}

	public static Date getDateAfter(Date now, int day) {
		/* Treat day over the limit as in next month and so on */
		Date after = new Date(now.getTime());
		after.setDate(now.getDate() + day);
		return after;
	}

	public static Date getDateBefore(Date now, int day) {
		/* Treat day over the limit as in previous month and so on */
		Date before = new Date(now.getTime());
		before.setDate(now.getDate() - day);
		return before;
	}

	/**
	 * Lenient as well: Jan 31 plus one month asks for Feb 31 and lands on Mar 3, or on Mar 2 in a
	 * leap year.
	 */
	public static Date getMonthAfter(Date now, int month) {
		/* Treat month past December as in next year */
		Date after = new Date(now.getTime());
		after.setMonth(now.getMonth() + month);
		return after;
	}

	public static Date getMonthBefore(Date now, int month) {
		/* Treat month less than 0 as in previous year and so on */
		Date before = new Date(now.getTime());
		before.setMonth(now.getMonth() - month);
		return before;
	}

	/**
	 * Midnight in the default time zone, with milliseconds dropped as well.
	 */
	public static Date startOfDay(Date date) {
		Date ret = new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
		return ret;
	}

	public static Date startOfMonth(Date date) {
		Date ret = new Date(date.getYear(), date.getMonth(), 1, 0, 0, 0);
		return ret;
	}

	public static Date getMonthStart(Date now) {
		Date result = new Date(now.getYear(), now.getMonth(), 1);
		return result;
	}

	/**
	 * The result is midnight at the start of the last day, not its end. December works because
	 * month 12 rolls into the next January.
	 */
	@SuppressWarnings("deprecation")
	public static Date getMonthEnd(Date now) {
		/*
		 * go to the first day of the next month, then deduct one day to get the end of the
		 * given month
		 */
		Date result = new Date(now.getYear(), now.getMonth() + 1, 1);
		result.setDate(result.getDate() - 1);
		return result;
	}

	public static boolean isStartOfMonth(Date date) {
		// index starts with 1
		if (date.getDate() == 1) {
			return true;
		}
		return false;
	}

	public static int daysBetween(Date d1, Date d2) {
		// Truncates toward zero, so 36 hours gives 1. If d2 is before d1 the count is negative.
		int ret = ((int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24)));
		return ret;
	}
}
