// Stand-in for com.custom.X5WebView, the X5 WebView subclass of Tencent's X5 (TBS) sample code (not
// served by any registry): the X5 WebView stand-in with scripts and DOM storage switched on.
package com.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
