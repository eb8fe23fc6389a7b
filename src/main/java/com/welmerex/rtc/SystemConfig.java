package com.welmerex.rtc;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.mos.contact.config.GlobalConfig;

/**
 * Small settings of the IM store, kept per IM account in the preferences "rtc_system_config".
 * init must run (with any context) before the first read or write.
 */
public class SystemConfig {

	public enum SysCfgItems {
		// 本地收到的最大消息ID，离线消息从它之后取
		LOCMAX_MESSAGEID
	}

	private static final String PREFS_NAME = "rtc_system_config";

	private static final SystemConfig sInstance = new SystemConfig();

	private Context mContext;

	private SystemConfig() {
	}

	public static SystemConfig instance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String key(SysCfgItems item) {
		return item.name() + "_" + GlobalConfig.im_account;
	}

	/** The value of item for the logged-in IM account, "" when none was set. */
	public String getStrConfig(SysCfgItems item) {
		if (mContext == null) {
			return "";
		}
		return prefs().getString(key(item), "");
	}

	public void setStrConfig(SysCfgItems item, String value) {
		if (mContext == null) {
			return;
		}
		prefs().edit().putString(key(item), value).apply();
	}
}
