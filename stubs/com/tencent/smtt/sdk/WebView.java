// Stand-in for Tencent X5 (TBS, not served by any registry): com.tencent.smtt.sdk.WebView. Like the
// X5 WebView without its core, it is a FrameLayout holding a system android.webkit.WebView, which
// loads the pages; every call hands on to that view.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView view;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new android.webkit.WebView(context);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(view.getSettings());
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        view.setWebViewClient(client == null ? null : client.toSystem(this));
    }

    public void setWebChromeClient(WebChromeClient client) {
        view.setWebChromeClient(client == null ? null : client.toSystem(this));
    }

    public void setDownloadListener(DownloadListener listener) {
        view.setDownloadListener(listener);
    }

    /** Touches land on the system WebView inside, so its listener is the one that sees them. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }

    public void addJavascriptInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        view.removeJavascriptInterface(name);
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        view.evaluateJavascript(script, resultCallback);
    }

    public String getUrl() {
        return view.getUrl();
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void goBack() {
        view.goBack();
    }

    public void clearCache(boolean includeDiskFiles) {
        view.clearCache(includeDiskFiles);
    }

    public void clearHistory() {
        view.clearHistory();
    }

    public void clearFormData() {
        view.clearFormData();
    }

    public void clearSslPreferences() {
        view.clearSslPreferences();
    }
}
