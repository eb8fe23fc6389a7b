/*
 * Stores and reads string settings by key in one private preferences file, shared by every caller.
 * Writes commit synchronously, so the returned flag tells whether the value reached storage.
 */
package com.welmerex.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the push channel, kept in the preferences file "pushsdk".
 */
public class Utils {

	private static final String PREFS = "pushsdk";

	private Utils() {
	}

	public static boolean savePreference(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.edit().putString(key, value).commit();
	}

	public static String getPreference(Context context, String key, String defaultValue) {
		// Returns defaultValue when the key was never saved.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
	}
}
