/*
 * Reads facts about the device from Android system services and build constants, and returns each
 * as a ResultHolder. getDeviceInfo and getDeviceResolution put their values in mapReturnValue,
 * while getNetworkType and getDeviceType put their single answer in resultMessage. Every public
 * method reads the app context from Global, so Global must hold a context before any call.
 * mobileGeneration serves only getNetworkType, and nothing keeps state between calls.
 */
package com.welmerex.mobileark.localability.commonability;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;

/**
 * Facts about the device for H5 pages.
 */
public class MDMAbilitiy {

    /** Brand, model, system, its version, the app's version and the device's ESN. */
    public static ResultHolder getDeviceInfo() {
        Context context = Global.getInstance().getContext();
        ResultHolder result = new ResultHolder();
        result.mapReturnValue.put("brand", Build.BRAND);
        result.mapReturnValue.put("model", Build.MODEL);
        result.mapReturnValue.put("system", "android");
        result.mapReturnValue.put("systemVersion", Build.VERSION.RELEASE);
        result.mapReturnValue.put("appVersion", AppConstant.getVersionName(context));
        // A missing ESN reaches the page as an empty string rather than a null value.
        result.mapReturnValue.put("esn", AppConstant.ESN == null ? "" : AppConstant.ESN);
        result.success = true;
        return result;
    }

    /**
     * The network in use: "wifi", "2g", "3g", "4g", "5g", "mobile" (other mobile), "ethernet";
     * fails with "none" without a connection.
     */
    public static ResultHolder getNetworkType() {
        Context context = Global.getInstance().getContext();
        ResultHolder result = new ResultHolder();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network, and a network that exists but is not
        // yet connected all end in the same failure, "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            result.success = false;
            result.resultMessage = "none";
            return result;
        }
        result.success = true;
        // Any connection type other than Wi-Fi, Ethernet or mobile (Bluetooth tethering or VPN,
        // for example) falls to the default case and is reported as "mobile".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                result.resultMessage = "wifi";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                result.resultMessage = "ethernet";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile networks carry a meaningful subtype; for example, TYPE_MOBILE with
                // subtype NETWORK_TYPE_LTE yields "4g".
                result.resultMessage = mobileGeneration(info.getSubtype());
                break;
            default:
                result.resultMessage = "mobile";
        }
        return result;
    }

    /**
     * Subtypes not listed here, including NETWORK_TYPE_UNKNOWN, return the generic "mobile".
     */
    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /** "pad" on tablets (large screens and up), else "phone". */
    public static ResultHolder getDeviceType() {
        Context context = Global.getInstance().getContext();
        ResultHolder result = new ResultHolder();
        // The mask keeps only the size bits of screenLayout. The size constants rise from small
        // through normal and large to xlarge, so the >= test counts both large and xlarge as
        // "pad", while an undefined size (0) counts as "phone".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        result.resultMessage = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
        result.success = true;
        return result;
    }

    /** Screen width and height in pixels, and the density (dots per inch). */
    public static ResultHolder getDeviceResolution() {
        DisplayMetrics metrics = Global.getInstance().getContext().getResources().getDisplayMetrics();
        ResultHolder result = new ResultHolder();
        // widthPixels and heightPixels follow the current orientation, so turning the device swaps
        // the two values.
        result.mapReturnValue.put("width", metrics.widthPixels);
        result.mapReturnValue.put("height", metrics.heightPixels);
        result.mapReturnValue.put("dpi", metrics.densityDpi);
        result.success = true;
        return result;
    }
}
