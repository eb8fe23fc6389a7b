/*
 * Loads the address passed in EXTRA_URL into a WebView with JavaScript turned on. The page title
 * replaces the bar title once it arrives. Back steps through the page history before closing the
 * screen, and the view is destroyed together with the activity.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

/**
 * A web page in the app, its title in the title bar. getBaiduSearchIntent opens the Baidu
 * search for the words chosen in BigBangActivity.
 */
public class WebViewActivity extends BaseActivity {

	public static final String EXTRA_URL = "url";
	private static final String BAIDU_SEARCH = "https://www.baidu.com/s?wd=";

	private WebView mWebView;

	public static Intent getBaiduSearchIntent(Context context, String searchWords) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// Uri.encode percent-encodes the words, so "a b" becomes "a%20b". Null is treated as
		// empty, which gives the bare search address.
		intent.putExtra(EXTRA_URL, BAIDU_SEARCH + Uri.encode(searchWords == null ? "" : searchWords));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps tapped links inside this view instead of handing them to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// An empty title leaves whatever the bar shows now.
				if (!TextUtils.isEmpty(title)) {
					setTitle(title);
				}
			}
		});
		String url = getIntent().getStringExtra(EXTRA_URL);
		// Without an address nothing is loaded and the view stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void initHandler(Message msg) {
		// pages load in the WebView, nothing comes through the handler
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_webview);
		mWebView = (WebView) findViewById(R.id.im_webview);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown runs.
		mWebView.destroy();
		super.onDestroy();
	}
}
