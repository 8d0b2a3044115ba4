package com.lanratra.mink.commons.util;

import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Date text of the protocol and the tables: 14-digit yyyyMMddHHmmss unless a pattern is given.
 */
public class DateUtil {

	public static final String DEFAULT_PATTERN = "yyyyMMddHHmmss";

	/** Now, as yyyyMMddHHmmss. */
	public static String format() {
		return format(new Date(), DEFAULT_PATTERN);
	}

	/** Now, in the given pattern. */
	public static String format(String pattern) {
		return format(new Date(), pattern);
	}

	public static String format(Date date) {
		return format(date, DEFAULT_PATTERN);
	}

	public static String format(Date date, String pattern) {
		return DateFormatUtils.format(date, pattern);
	}

	/** The date as yyyyMMddHHmmss in UTC; empty text for no date. */
	public static String formatUtc(Date date) {
		return date == null ? "" : DateFormatUtils.format(date, DEFAULT_PATTERN, TimeZone.getTimeZone("UTC"));
	}
}
