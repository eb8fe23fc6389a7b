/*
 * Formats a date by a pattern in the default locale, using a new SimpleDateFormat on each call.
 */
package com.welmerex.mobiark.mcm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private DateUtil() {
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
