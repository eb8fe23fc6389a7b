// Stand-in for Tencent X5 (TBS, not served by any registry): com.tencent.smtt.sdk.DownloadListener,
// which is the system WebView's android.webkit.DownloadListener.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
