package com.welmerex.mos.contact.config;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welmerex.mos.contact.utils.ActivityUtil;

import java.util.ArrayList;

/**
 * Process-wide settings of the contacts and IM part: the values of the last contact login
 * (ActivityUtil.executeLogInThread), the server parameters that came with it, and some switches of
 * the app's screens. Plain static fields; nothing here is synchronized.
 */
public class GlobalConfig {

	/** Name of the local contacts database file, under MemberHelper.getDBPath(). */
	public static String mDataFileName = "contacts.db";
	/** Key of the encrypted contacts database; empty while the database is a plain one. */
	public static String dbkey = "";

	public static DeviceInfo mDeviceInfo = new DeviceInfo();

	// login result
	public static String mSessionId;
	public static String groupId;
	public static String groupfullid;
	public static String groupname = "";
	public static String vicegroupids;
	public static String vicegroupfullids;
	public static String vicegroupnames;
	public static String memeberId = "";
	public static String userId;
	public static String user_displayname;
	public static String contactlevel;
	public static String ucpassFlag;
	public static String upAccountSid;
	public static String upAccountToken;
	public static String upAppid;
	public static String avsAppid;
	public static String avsAppToken;
	/** Stored defaults: contactpolicy "4", friendpolicy "3", frameworkpolicy "1". */
	public static String contactpolicy = "4";
	public static String friendpolicy = "3";
	public static String frameworkpolicy = "1";

	// server parameters
	public static String mOrgName = "";
	public static String mOrgAuthType;
	public static String mClientsyncstrategy;
	public static ArrayList<String> mPersonSet = new ArrayList<String>();
	/** True when the server's contact.getdatatype is "2": contacts are read online, not from the local database. */
	public static boolean mdatatypeisonline = false;

	// IM
	public static String im_account = "";
	public static String im_password;
	public static String im_grouptype;
	public static String im_isusable;
	public static String im_ipaddress;
	public static String im_port;
	public static String im_fileport;
	public static String im_dsport;
	public static String im_avport;
	public static String im_appid;
	public static String im_apptoken;
	public static String im_mainaccount;
	public static String im_maintoken;
	public static String im_aessecretkey;

	// switches of the app's screens
	public static boolean AllowAutoSave = false;
	public static boolean AllowAutoUpdateApps = false;
	public static boolean EnableVoiceAssistant = false;
	public static boolean AdvertisementShow = false;
	public static boolean AlreadyActivate = false;
	public static boolean HandWaveStart = false;
	/** 1 until the main screen has resumed once after login, then 2. */
	public static int ResumeFirstTime = 1;
	public static String ShowWatermark = "0";
	public static boolean sendAtFirstTime = true;
	public static int InContinueStateNumber = 0;
	public static int InPauseStateNumber = 0;
	public static int TrigerAllDownloadState = 0;

	/**
	 * Model, system and screen of this device, sent with the contact login.
	 */
	public static class DeviceInfo {
		public String deviceId;
		public String os;
		public String resolution;
	}

	public static void initDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		info.deviceId = Build.MODEL;
		info.os = "android " + Build.VERSION.RELEASE;
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			info.resolution = dm.widthPixels + "*" + dm.heightPixels;
		}
		mDeviceInfo = info;
	}

	/**
	 * Reloads the values that the contact login stores in the preferences, with the same
	 * defaults as there.
	 */
	public static void getSettings(Context context) {
		contactpolicy = ActivityUtil.getPreference(context, "contactpolicy", "4", false);
		friendpolicy = ActivityUtil.getPreference(context, "friendpolicy", "3", false);
		frameworkpolicy = ActivityUtil.getPreference(context, "frameworkpolicy", "1", false);
		mOrgName = ActivityUtil.getPreference(context, "contact.organizationname", "", false);
		mdatatypeisonline = "2".equals(ActivityUtil.getPreference(context, "mdatatypeisonline", "1", false));
		im_account = ActivityUtil.getPreference(context, "im.account", "", false);
		im_isusable = ActivityUtil.getPreference(context, "im.isusable", null, false);
		im_ipaddress = ActivityUtil.getPreference(context, "im.ipaddress", null, false);
		im_port = ActivityUtil.getPreference(context, "im.port", null, false);
		im_fileport = ActivityUtil.getPreference(context, "im.fileport", null, false);
		im_dsport = ActivityUtil.getPreference(context, "im.dsport", null, false);
		im_avport = ActivityUtil.getPreference(context, "im.avport", null, false);
		im_appid = ActivityUtil.getPreference(context, "im.appid", null, false);
		im_apptoken = ActivityUtil.getPreference(context, "im.apptoken", null, false);
		im_mainaccount = ActivityUtil.getPreference(context, "im.mainaccount", null, false);
		im_maintoken = ActivityUtil.getPreference(context, "im.maintoken", null, false);
		im_aessecretkey = ActivityUtil.getPreference(context, "im.aessecretkey", null, false);
	}
}
