package com.welmerex.pushsdk.utils;

/**
 * One-argument log calls used across the push and server-client code, written under one tag.
 */
public class Log {

	public static final String TAG = "PushSDK";

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
