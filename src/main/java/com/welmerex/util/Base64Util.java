package com.welmerex.util;

import android.util.Base64;

/**
 * Base64 of bytes, without line breaks.
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
