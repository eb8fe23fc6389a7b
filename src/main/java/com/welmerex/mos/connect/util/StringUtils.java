package com.welmerex.mos.connect.util;

/**
 * String helpers of the server client.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null, "" and text of whitespace only.
	 */
	public static boolean isEmpty(String value) {
		int length;
		if (value == null || (length = value.length()) == 0) {
			return true;
		}
		for (int i = 0; i < length; i++) {
			if (!Character.isWhitespace(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when every value has text (see isEmpty); false for a null or empty array.
	 */
	public static boolean areNotEmpty(String... values) {
		if (values == null || values.length == 0) {
			return false;
		}
		for (String value : values) {
			if (isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the text of obj is digits only, with an optional leading minus: "12" and "-3"
	 * are numeric, "", "-", "1.5" and null are not.
	 */
	public static boolean isNumeric(Object obj) {
		if (obj == null) {
			return false;
		}
		String s = obj.toString();
		int length = s.length();
		if (length < 1) {
			return false;
		}
		int i = 0;
		if (length > 1 && s.charAt(0) == '-') {
			i = 1;
		}
		for (; i < length; i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A value as a long: numbers are narrowed, text is parsed after trimming; null or text that
	 * is no whole number gives 0.
	 */
	public static long ObjtoLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value != null) {
			try {
				return Long.parseLong(value.toString().trim());
			} catch (NumberFormatException e) {
				return 0L;
			}
		}
		return 0L;
	}

	/**
	 * As ObjtoLong, for an int.
	 */
	public static int ObjtoInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}
}
