// Stand-in for Tencent X5 (TBS, not served by any registry): com.tencent.smtt.sdk.WebSettings,
// handing on to the settings of the system WebView inside the X5 WebView stand-in.
package com.tencent.smtt.sdk;

public class WebSettings {

    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

    public enum TextSize { LARGEST }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) {
        s = settings;
    }

    public void setAllowFileAccess(boolean allow) {
        s.setAllowFileAccess(allow);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        s.setAllowFileAccessFromFileURLs(flag);
    }

    /** Html5Fragment calls this one through reflection. */
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        s.setAllowUniversalAccessFromFileURLs(flag);
    }

    public void setJavaScriptEnabled(boolean flag) {
        s.setJavaScriptEnabled(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        s.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setSupportZoom(boolean support) {
        s.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        s.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        s.setDisplayZoomControls(enabled);
    }

    public void setDefaultTextEncodingName(String encoding) {
        s.setDefaultTextEncodingName(encoding);
    }

    public void setNeedInitialFocus(boolean flag) {
        s.setNeedInitialFocus(flag);
    }

    public void setSavePassword(boolean save) {
        s.setSavePassword(save);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        s.setLoadWithOverviewMode(overview);
    }

    public void setDomStorageEnabled(boolean flag) {
        s.setDomStorageEnabled(flag);
    }

    public void setDatabaseEnabled(boolean flag) {
        s.setDatabaseEnabled(flag);
    }

    public void setTextZoom(int textZoom) {
        s.setTextZoom(textZoom);
    }

    public void setTextSize(TextSize size) {
        s.setTextSize(android.webkit.WebSettings.TextSize.valueOf(size.name()));
    }

    public void setCacheMode(int mode) {
        s.setCacheMode(mode);
    }

    /** The system WebView has no application cache any more (removed in Android 13): nothing to set. */
    public void setAppCacheEnabled(boolean flag) {
    }

    public String getUserAgentString() {
        return s.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        s.setUserAgentString(ua);
    }
}
