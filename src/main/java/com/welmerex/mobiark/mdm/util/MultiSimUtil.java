package com.welmerex.mobiark.mdm.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Reads the device identities of the SIM slots.
 */
public class MultiSimUtil {

	private static final String TAG = "MultiSimUtil";

	/**
	 * The IMEIs of slot 0 and 1. A slot whose IMEI the app may not read (no phone permission, or
	 * a system that keeps it from apps) stays null.
	 */
	public DoubleCardInfo checkDoubleSIM(Context context) {
		DoubleCardInfo info = new DoubleCardInfo();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return info;
		}
		info.setImei1(readImei(tm, 0));
		info.setImei2(readImei(tm, 1));
		return info;
	}

	@SuppressWarnings("deprecation")
	private static String readImei(TelephonyManager tm, int slot) {
		try {
			if (Build.VERSION.SDK_INT >= 26) {
				return tm.getImei(slot);
			}
			return slot == 0 ? tm.getDeviceId() : null;
		} catch (Exception e) {
			Log.w(TAG, "IMEI of slot " + slot + " not readable: " + e.getMessage());
			return null;
		}
	}
}
