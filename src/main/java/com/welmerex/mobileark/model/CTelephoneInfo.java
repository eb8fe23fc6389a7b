/*
 * Lazily created process-wide instance that reads the IMEI of SIM slots 0 and 1. Getters return
 * null until setCTelephoneInfo has run, and they keep the values from the last run.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 双卡手机两个卡槽的 IMEI。setCTelephoneInfo 读取；无权限或无此卡槽时为 null。
 */
public class CTelephoneInfo {

	private static CTelephoneInfo instance;

	private Context context;
	private String imeiSIM1;
	private String imeiSIM2;

	private CTelephoneInfo(Context context) {
		// Keeps the application context when there is one, so the shared instance does not hold on
		// to the caller's own context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized CTelephoneInfo getInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new CTelephoneInfo(context);
		}
		return instance;
	}

	/**
	 * 读取两个卡槽的 IMEI
	 */
	public void setCTelephoneInfo() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imeiSIM1 = readImei(tm, 0);
		imeiSIM2 = readImei(tm, 1);
	}

	private static String readImei(TelephonyManager tm, int slot) {
		if (tm == null) {
			return null;
		}
		// Any exception, such as a missing phone permission or a slot the device lacks, gives null
		// for that slot instead of failing.
		try {
			return tm.getImei(slot);
		} catch (Exception e) {
			return null;
		}
	}

	public String getImeiSIM1() {
		return imeiSIM1;
	}

	public String getImeiSIM2() {
		return imeiSIM2;
	}
}
