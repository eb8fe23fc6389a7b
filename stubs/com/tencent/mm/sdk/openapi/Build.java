// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk; not served by any registry; the
// served com.tencent.mm.opensdk replaced it).
// The lowest WeChat API level that supports payment.
package com.tencent.mm.sdk.openapi;

public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 0x21020001;

    private Build() {
    }
}
