// Stand-in for Tencent X5 (TBS, not served by any registry): com.tencent.smtt.sdk.WebViewClient.
// The X5 WebView stand-in hands it to the system WebView through an android.webkit.WebViewClient
// that calls these methods with the X5 WebView and the X5 forms of the arguments.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

public class WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /** False: the WebView loads the url itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** Null: the WebView fetches the resource itself. */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    /** Like the system WebView: a page with a bad certificate is not loaded. */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    android.webkit.WebViewClient toSystem(final WebView x5) {
        final WebViewClient client = this;
        return new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                client.onPageStarted(x5, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                client.onPageFinished(x5, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return client.shouldOverrideUrlLoading(x5, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v,
                    android.webkit.WebResourceRequest request) {
                return client.shouldInterceptRequest(x5, new Request(request));
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView v, final android.webkit.SslErrorHandler handler,
                    android.net.http.SslError error) {
                client.onReceivedSslError(x5, new SslErrorHandler() {
                    public void cancel() {
                        handler.cancel();
                    }
                }, new SslError(error));
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView v, android.webkit.WebResourceRequest request,
                    android.webkit.WebResourceResponse response) {
                WebResourceResponse r = new WebResourceResponse(response.getMimeType(), response.getEncoding(),
                        response.getData());
                if (!TextUtils.isEmpty(response.getReasonPhrase())) {
                    r.setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
                }
                r.setResponseHeaders(response.getResponseHeaders());
                client.onReceivedHttpError(x5, new Request(request), r);
            }
        };
    }

    private static final class Request implements WebResourceRequest {
        private final android.webkit.WebResourceRequest r;

        Request(android.webkit.WebResourceRequest request) {
            r = request;
        }

        public Uri getUrl() {
            return r.getUrl();
        }

        public boolean isForMainFrame() {
            return r.isForMainFrame();
        }

        public boolean isRedirect() {
            return r.isRedirect();
        }

        public boolean hasGesture() {
            return r.hasGesture();
        }

        public String getMethod() {
            return r.getMethod();
        }

        public Map<String, String> getRequestHeaders() {
            return r.getRequestHeaders();
        }
    }
}
