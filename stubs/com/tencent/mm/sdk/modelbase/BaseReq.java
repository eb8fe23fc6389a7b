// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk; not served by any registry; the
// served com.tencent.mm.opensdk replaced it).
// A request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
