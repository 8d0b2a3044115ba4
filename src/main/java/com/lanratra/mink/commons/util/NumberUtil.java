package com.lanratra.mink.commons.util;

import org.apache.commons.lang3.math.NumberUtils;

/** Number parsing with a default for blank or malformed text. */
public class NumberUtil {

	public static int parseInt(String value, int defaultValue) {
		return NumberUtils.toInt(value == null ? null : value.trim(), defaultValue);
	}

	public static long parseLong(String value, long defaultValue) {
		return NumberUtils.toLong(value == null ? null : value.trim(), defaultValue);
	}
}
