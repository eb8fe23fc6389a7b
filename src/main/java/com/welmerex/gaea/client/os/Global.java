package com.welmerex.gaea.client.os;

import android.util.DisplayMetrics;

import com.welmerex.gaea.client.base.GaeaMain;

/**
 * Device facts the engine lays its views out with. isPAD is set when the engine is started for a
 * tablet (ExmobiUtil.init); screen sizes are read live, so they follow rotation.
 */
public class Global {

    public static boolean isPAD = false;

    private static final Global sGlobal = new Global();

    public static Global getGlobal() {
        return sGlobal;
    }

    private Global() {
    }

    private DisplayMetrics metrics() {
        return GaeaMain.getContext().getResources().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** Screen height in pixels. */
    public int getScreenHeight() {
        return metrics().heightPixels;
    }
}
