// Stand-in for Tencent X5 (TBS, not served by any registry): the handler of a certificate error,
// handing on to the system WebView's android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
