// Stand-in for Tencent X5 (TBS, not served by any registry): com.tencent.smtt.sdk.QbSdk. There is no
// X5 core to fetch or load: preInit reports at once that the X5 core did not load, so pages run in
// the system WebView (which the X5 WebView stand-in always uses).
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** No core is downloaded, over any network. */
    public static void setDownloadWithoutWifi(boolean allow) {
    }

    public static void preInit(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
