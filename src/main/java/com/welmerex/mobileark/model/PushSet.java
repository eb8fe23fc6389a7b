/*
 * Stores push settings as three separate preference keys through ActivityUtil and rebuilds a
 * PushSetInfo from them.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.mobileark.model.setting.PushSetInfo;
import com.welmerex.util.ActivityUtil;

/**
 * 推送设置的本地存储
 */
public class PushSet {
	private static final String PUSH_STARTTIME = "push_set_starttime";
	private static final String PUSH_ENDTIME = "push_set_endtime";
	private static final String PUSH_WORKDAYS = "push_set_workdays";

	/**
	 * Keys never saved read as "", matching PushSetInfo's own defaults.
	 */
	public static PushSetInfo getPushSetting(Context context) {
		PushSetInfo info = new PushSetInfo();
		info.setStarttime(ActivityUtil.getPreference(context, PUSH_STARTTIME, ""));
		info.setEndtime(ActivityUtil.getPreference(context, PUSH_ENDTIME, ""));
		info.setWorkdays(ActivityUtil.getPreference(context, PUSH_WORKDAYS, ""));
		return info;
	}

	/**
	 * Writes the three keys one after another; info must not be null, because its getters are
	 * called directly.
	 */
	public static void setPushSetting(Context context, PushSetInfo info) {
		ActivityUtil.savePreference(context, PUSH_STARTTIME, info.getStarttime());
		ActivityUtil.savePreference(context, PUSH_ENDTIME, info.getEndtime());
		ActivityUtil.savePreference(context, PUSH_WORKDAYS, info.getWorkdays());
	}
}
