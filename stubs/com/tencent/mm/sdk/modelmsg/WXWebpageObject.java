// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk; not served by any registry; the
// served com.tencent.mm.opensdk replaced it).
// Web page content of a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
