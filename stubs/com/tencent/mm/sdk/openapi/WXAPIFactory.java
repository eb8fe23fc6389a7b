// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk; not served by any registry; the
// served com.tencent.mm.opensdk replaced it).
// The link it makes reaches no WeChat app (sign-in, share and payment are not rebuilt): WeChat
// counts as not installed, with API level 0, and no request is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public void unregisterApp() {
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public int getWXAppSupportAPI() {
                return 0;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
