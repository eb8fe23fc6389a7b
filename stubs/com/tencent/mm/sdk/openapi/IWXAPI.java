// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk; not served by any registry; the
// served com.tencent.mm.opensdk replaced it).
// The link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
