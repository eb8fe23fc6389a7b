/*
 * Stores one on/off setting as an app preference under a fixed key through ActivityUtil; it reads
 * false until a value has been saved.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.util.ActivityUtil;

public class AutoSaveSet {
	private static final String AUTO_SAVE = "auto_save_set";
	
	public static boolean getAutoSaveSetting(Context context){
		return (Boolean)ActivityUtil.getPreference(context, AUTO_SAVE, false);
	}
	
	public static void setAutoSaveSetting(Context context,boolean info)
	{
		ActivityUtil.savePreference(context, AUTO_SAVE, info);
	}
}
