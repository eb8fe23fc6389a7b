package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.util.Watermark;
import com.welmerex.gaea.export.ExMobiEngine;

/**
 * The engine's screen: shows one page of an ExMobi app (extra EXTRA_APPID) from EXTRA_URL, a
 * file of the installed app or a server address, with the watermark over it. The static fields
 * are the engine's shared state: the application context that engine views use, and the
 * watermark text that screens stamp over their content (set once the user is known).
 */
public class GaeaMain extends Activity {

    public static final String EXTRA_APPID = "appid";
    public static final String EXTRA_URL = "url";

    /** Set by GmapApiMan when the application starts. */
    public static Context context_;

    /** Text of the watermark; empty until a user has logged in. */
    public static String WATER_MASK_TEXT = "";

    public static Context getContext() {
        return context_;
    }

    private WebView pageView_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenView screen = new ScreenView(this);
        screen.setId(R.id.exmobi_main_screenlayout);
        pageView_ = new WebView(this);
        screen.addView(pageView_, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(screen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (WATER_MASK_TEXT != null && WATER_MASK_TEXT.length() > 0) {
            Watermark.getInstance().show(this, WATER_MASK_TEXT);
        }
        ExMobiEngine.pageShown(this, getIntent().getStringExtra(EXTRA_APPID));
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            pageView_.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (pageView_.canGoBack()) {
            pageView_.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ExMobiEngine.pageClosed(this);
        pageView_.destroy();
        super.onDestroy();
    }
}
