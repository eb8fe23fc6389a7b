// Stand-in for Tencent X5 (TBS, not served by any registry): com.tencent.smtt.sdk.ValueCallback,
// which is the system WebView's android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
