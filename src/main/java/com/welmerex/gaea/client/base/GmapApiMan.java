package com.welmerex.gaea.client.base;

import android.app.Application;

import com.welmerex.gaea.client.core.event.EventObj;

/**
 * Application base of apps that host the engine: before the app's own start-up runs, the engine
 * learns the application context (GaeaMain) and where it caches downloaded images.
 */
public class GmapApiMan extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GaeaMain.context_ = getApplicationContext();
        EventObj.IMG_CACHEDIR = getCacheDir().getAbsolutePath() + "/gaea/img/";
    }
}
