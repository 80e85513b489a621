package com.hc360.b2b.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the portal util jar's DateUtils, which cannot be had: formats, shifts and compares
 * dates held as strings in a SimpleDateFormat pattern. Only the members the helpers call.
 */
public class DateUtils {

	public static String getString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Adds amount units of field ("yyyy", "MM", "dd", "HH", "mm" or "ss") to time.
	 */
	public static String addTime(String time, String field, int amount, String pattern) {
		int unit;
		switch (field) {
		case "yyyy": unit = Calendar.YEAR; break;
		case "MM": unit = Calendar.MONTH; break;
		case "dd": unit = Calendar.DATE; break;
		case "HH": unit = Calendar.HOUR_OF_DAY; break;
		case "mm": unit = Calendar.MINUTE; break;
		case "ss": unit = Calendar.SECOND; break;
		default: throw new IllegalArgumentException("unknown field " + field);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(time, pattern));
		calendar.add(unit, amount);
		return getString(calendar.getTime(), pattern);
	}

	/**
	 * True when a is later than b.
	 */
	public static boolean comDate(String a, String b, String pattern) {
		return parse(a, pattern).after(parse(b, pattern));
	}

	private static Date parse(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
