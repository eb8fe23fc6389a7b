// Stand-in for Tencent X5 (TBS, not served by any registry): a response for the page, handed to the
// system WebView as the android.webkit.WebResourceResponse it is.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
