// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk; not served by any registry; the
// served com.tencent.mm.opensdk replaced it).
// WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
