// Stand-in for Tencent X5 (TBS, not served by any registry): com.tencent.smtt.sdk.WebChromeClient.
// The X5 WebView stand-in hands it to the system WebView through an android.webkit.WebChromeClient
// that calls these methods with the X5 WebView and the X5 forms of the arguments.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.net.Uri;

public class WebChromeClient {

    public static class FileChooserParams {
        private final android.webkit.WebChromeClient.FileChooserParams p;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            p = params;
        }

        public Intent createIntent() {
            return p.createIntent();
        }

        public static Uri[] parseResult(int resultCode, Intent data) {
            return android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        }
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** False: no chooser is shown, and the page's file input gets nothing. */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        return false;
    }

    /** The chooser of older pages: nothing is chosen unless a subclass shows one. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    android.webkit.WebChromeClient toSystem(final WebView x5) {
        final WebChromeClient client = this;
        return new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView v, int newProgress) {
                client.onProgressChanged(x5, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView v, String title) {
                client.onReceivedTitle(x5, title);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView v,
                    final android.webkit.ValueCallback<Uri[]> callback,
                    android.webkit.WebChromeClient.FileChooserParams params) {
                return client.onShowFileChooser(x5, new ValueCallback<Uri[]>() {
                    public void onReceiveValue(Uri[] value) {
                        callback.onReceiveValue(value);
                    }
                }, new com.tencent.smtt.sdk.WebChromeClient.FileChooserParams(params));
            }
        };
    }
}
