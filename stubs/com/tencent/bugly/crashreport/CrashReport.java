// Stand-in for Tencent Bugly's CrashReport (crash reporting to the maker's service). The served package,
// com.tencent.bugly:crashreport, is not used: its AAR reaches android.bugly.qq.com as soon as it starts,
// and no outside host is to be reached here: this stand-in takes the app's settings and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void setAppChannel(Context context, String channel) {
    }
}
