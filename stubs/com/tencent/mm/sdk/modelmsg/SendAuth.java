// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk; not served by any registry; the
// served com.tencent.mm.opensdk replaced it).
// Sign-in request and answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
