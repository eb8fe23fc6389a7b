// Stand-in for Tencent X5 (TBS, not served by any registry): com.tencent.smtt.sdk.CookieSyncManager;
// sync() writes the system WebView's cookies to storage (android.webkit.CookieManager.flush).
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    private CookieSyncManager() {
    }

    public static CookieSyncManager createInstance(Context context) {
        return INSTANCE;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
