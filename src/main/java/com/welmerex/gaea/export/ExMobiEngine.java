package com.welmerex.gaea.export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;

import java.lang.ref.WeakReference;

/**
 * The engine as other parts of the app see it: started once with the addresses of its server,
 * it shows one ExMobi app at a time in GaeaMain.
 */
public class ExMobiEngine {

    private static boolean sInit;
    private static String sServerUrl;
    private static String sServerSslUrl;
    private static String sRunningAppId;
    private static WeakReference<Activity> sRunningPage;

    /**
     * Starts the engine: the server it fetches app pages from (plain and SSL address; either may
     * be null when only installed apps are used) and whether the device is a tablet.
     */
    public static synchronized void init(Context context, String serverUrl, String serverSslUrl, boolean isPad) {
        if (GaeaMain.context_ == null) {
            GaeaMain.context_ = context.getApplicationContext();
        }
        sServerUrl = serverUrl;
        sServerSslUrl = serverSslUrl;
        Global.isPAD = isPad;
        sInit = true;
    }

    public static boolean isInit() {
        return sInit;
    }

    /** The server address, the SSL one when there is no plain one; null when none was given. */
    public static String getServerUrl() {
        return sServerUrl != null && sServerUrl.length() > 0 ? sServerUrl : sServerSslUrl;
    }

    /** The app now shown, or null. */
    public static String getRunningAppId() {
        return sRunningAppId;
    }

    /**
     * Shows the app appId at page url (a file of the installed app or a server address); extras
     * (may be null) go along to the page.
     */
    public static void openApp(Context context, String appId, String url, Intent extras) {
        Intent intent = new Intent(context, GaeaMain.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(GaeaMain.EXTRA_APPID, appId);
        intent.putExtra(GaeaMain.EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Closes the app now shown, if any. */
    public static synchronized void exitApp(Context context) {
        Activity page = sRunningPage == null ? null : sRunningPage.get();
        if (page != null && !page.isFinishing()) {
            page.finish();
        }
        sRunningPage = null;
        sRunningAppId = null;
    }

    /** GaeaMain shows app appId. */
    public static synchronized void pageShown(Activity page, String appId) {
        sRunningPage = new WeakReference<Activity>(page);
        sRunningAppId = appId;
    }

    /** GaeaMain page closed; the app is no longer running if it was the shown one. */
    public static synchronized void pageClosed(Activity page) {
        if (sRunningPage != null && sRunningPage.get() == page) {
            sRunningPage = null;
            sRunningAppId = null;
        }
    }
}
