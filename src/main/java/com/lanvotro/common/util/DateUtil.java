/*
 * Formats and parses dates with two fixed patterns, building a new SimpleDateFormat on every call
 * because that class is not thread-safe.
 */
package com.lanvotro.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {
	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	private DateUtil() {
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowTime() {
		return timeFormat(new Date());
	}

	/**
	 * 时间格式化 yyyy-MM-dd HH:mm:ss
	 */
	public static String timeFormat(Date date) {
		return new SimpleDateFormat(TIME_PATTERN).format(date);
	}

	/**
	 * 日期格式化 yyyy-MM-dd
	 */
	public static String dateFormat(Date date) {
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd，无法解析时返回null
	 */
	public static Date parseTime(String time) {
		try {
			// Strings longer than the 10-character DATE_PATTERN are parsed with TIME_PATTERN; a
			// string of 10 or fewer characters uses DATE_PATTERN.
			return new SimpleDateFormat(time.length() > DATE_PATTERN.length() ? TIME_PATTERN : DATE_PATTERN).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 是否同一天
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		// Both calendars use the default time zone, so a matching year and day-of-year means the
		// same calendar day there.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
