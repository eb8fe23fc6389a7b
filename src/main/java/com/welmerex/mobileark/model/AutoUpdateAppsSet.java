/*
 * Stores one on/off setting as an app preference under a fixed key through ActivityUtil; unlike
 * the auto-save setting, it reads true until a value has been saved.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.util.ActivityUtil;

public class AutoUpdateAppsSet {
	private static final String AUTO_Update_Apps = "auto_update_apps_set";
	public static boolean getAutoUpdateAppsSetting(Context context){
		return (Boolean)ActivityUtil.getPreference(context, AUTO_Update_Apps, true);
	}
	
	public static void setAutoUpdateAppsSetting(Context context,boolean info)
	{
		ActivityUtil.savePreference(context, AUTO_Update_Apps, info);
	}
}
