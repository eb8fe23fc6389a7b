package com.welmerex.gaea.client.util;

/**
 * The engine's log: messages go to the Android log under the tag "Gaea" (or the given tag). A
 * null message is logged as "null" rather than failing.
 */
public class Log {
    private static final String TAG = "Gaea";

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
