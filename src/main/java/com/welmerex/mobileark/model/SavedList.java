/*
 * Keeps a set of strings under the key saved_ad_set in the app's private shared preferences named
 * after the package, and mirrors the last loaded or written set in the static field theset.
 * getSavedAdlist loads the set, addSavedAdlist adds one entry and clearSavedAdlist empties it, and
 * each of them refreshes theset. getTheset returns null until one of the three has run.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SavedList {
	private static final String SAVEDLIST = "saved_ad_set";
	/**
	 * Static cache shared by all callers, holding only what this class last read or wrote.
	 */
	private static Set<String> theset;

	public static void getSavedAdlist(Context mContext) {
		String PREFS_NAME = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Set<String> list = new HashSet<String>();
		Set<String> keySet = settings.getStringSet(SAVEDLIST, list);
		theset = keySet;
	}

	public static void addSavedAdlist(Context mContext, String info) {
		String projectName = mContext.getApplicationContext().getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(projectName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The set is copied because the one returned by getStringSet must not be modified; adding
		// a duplicate leaves the set unchanged.
		Set<String> keySet = new HashSet<String>(settings.getStringSet(
				SAVEDLIST, new HashSet<String>()));
		keySet.add(info);
		editor.putStringSet(SAVEDLIST, keySet);
		editor.apply(); // 不阻塞UI线程

		theset = keySet;
	}

	public static void clearSavedAdlist(Context mContext) {
		String PREFS_NAME = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		Set<String> list = new HashSet<String>();
		Set<String> keySet = new HashSet<String>(settings.getStringSet(SAVEDLIST, list));

		keySet.clear();

		editor.putStringSet(SAVEDLIST, keySet);
		editor.apply(); // 不阻塞UI线程
		theset = keySet;
	}

	public static Set<String> getTheset() {
		return theset;
	}

}
