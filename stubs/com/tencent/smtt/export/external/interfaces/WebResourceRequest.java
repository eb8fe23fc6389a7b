// Stand-in for Tencent X5 (TBS, not served by any registry): a request of the page, as the system
// WebView's android.webkit.WebResourceRequest gives it.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest extends android.webkit.WebResourceRequest {
}
