/*
 * Date and time patterns in Java's date-pattern letter syntax, for display, for data source values
 * and for compact API parameters.
 */
package com.obtano.gazelle.shared.constant;

public class DateConstant {
	public static final String FORMAT_DATE = "dd MMM yyyy";
	public static final String FORMAT_TIME = "HH:mm";
	public static final String FORMAT_DATETIME = "dd MMM HH:mm";
	public static final String FORMAT_DATETIME_FULL = "dd MMM yyyy HH:mm";
	public static final String FORMAT_DATETIME_FULL_DATASOURCE = "EEE MMM dd yyyy HH:mm:ss";
	/**
	 * Both API patterns use digits only, with no separators; despite its name, this one has no
	 * time part, while the full variant adds HHmm.
	 */
	public static final String FORMAT_DATETIME_API = "ddMMyyyy";
	public static final String FORMAT_DATETIME_API_FULL = "ddMMyyyyHHmm";
}
