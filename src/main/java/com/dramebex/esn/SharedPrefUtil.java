/*
 * Reads and writes strings in the private preferences file "xw_esn"; saveEsn and getEsn fix the
 * key to "esn". Reads return "" when the key is absent.
 */
package com.dramebex.esn;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPrefUtil {
    private static final String PREF_FILE_NAME  = "xw_esn";
    private static final String SP_ESN = "esn";

    public static void saveString(Context context, String key, String str) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, str);
        // apply writes to disk asynchronously, but a getString right after in the same process
        // already sees the new value.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void saveEsn(Context context, String str) {
        saveString(context, SP_ESN, str);
    }

    public static String getEsn(Context context) {
        return getString(context, SP_ESN);
    }
}
