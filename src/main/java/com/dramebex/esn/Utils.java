package com.dramebex.esn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Device identifiers that EsnUtils falls back on.
 */
class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * The phone's IMEI (MEID on CDMA phones), or "" when there is no telephony, no
     * READ_PHONE_STATE permission or the system no longer hands it out; EsnUtils then moves on
     * to ANDROID_ID.
     */
    @SuppressLint("MissingPermission")
    public static String getImeiString(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the device id: " + e.getMessage());
            return "";
        }
    }
}
