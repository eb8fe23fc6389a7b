package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's lock and device settings, kept in one preferences file: "isOpenHandLock" (gesture
 * lock on), "password" (the gesture, as WatchDogMySelfActivity stores it), "isOpenFingerprintLock",
 * "isloginshow" (offer the lock setup after the next login) and other flags of the callers.
 */
public class SharedPreferencesHelper {
	private static final String PREFS_NAME = "mobark_watchdog";
	private static SharedPreferencesHelper instance;
	private final SharedPreferences prefs;

	private SharedPreferencesHelper(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesHelper(context);
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
