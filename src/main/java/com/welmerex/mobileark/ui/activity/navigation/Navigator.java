/*
 * Static helpers that start the BigBang, search-all and web search screens. Each builds its intent
 * from the target activity's own factory method and does nothing when the context is null.
 */
package com.welmerex.mobileark.ui.activity.navigation;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.ui.activity.SearchAllActivity;
import com.welmerex.mobileark.ui.activity.im.BigBangActivity;
import com.welmerex.mobileark.ui.activity.im.WebViewActivity;

/**
 * Helper for navigating around the application
 */
public class Navigator {

    /**
     * Uses the given context to start the activity; a null context silently skips navigation.
     */
    public static void navigateToBigBang(Context context, String bigbang_url) {
        if (context != null) {
            Intent intentToLaunch = BigBangActivity.getCallingIntent(context, bigbang_url);
            context.startActivity(intentToLaunch);
        }
    }

    public static void navigateToSearchAll(Context context, String searchwrod) {
        if (context != null) {
            Intent intentToLaunch = SearchAllActivity.getSearchAllIntent(context, searchwrod);
            context.startActivity(intentToLaunch);
        }
    }

    public static void navigateToBaiduSearch(Context context, String search_url) {
        if (context != null) {
            Intent intentToLaunch = WebViewActivity.getBaiduSearchIntent(context, search_url);
            context.startActivity(intentToLaunch);
        }
    }

}
