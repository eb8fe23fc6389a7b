// Stand-in for the Baidu Map SDK (com.baidu.mapapi; not served by any registry). The map service is
// not rebuilt: initialize accepts the call and starts nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
