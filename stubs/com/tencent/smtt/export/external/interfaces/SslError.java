// Stand-in for Tencent X5 (TBS, not served by any registry): the certificate error handed to
// WebViewClient.onReceivedSslError; a copy of the system WebView's android.net.http.SslError.
package com.tencent.smtt.export.external.interfaces;

public class SslError extends android.net.http.SslError {

    public SslError(android.net.http.SslError error) {
        super(error.getPrimaryError(), error.getCertificate(), error.getUrl());
        for (int i = 0; i < SSL_MAX_ERROR; i++) {
            if (error.hasError(i)) {
                addError(i);
            }
        }
    }
}
