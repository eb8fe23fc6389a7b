/*
 * Pages through a list of preview addresses in one web view. onCreate reads the list, adds a next
 * button only when there is more than one page, and showPage loads one address and sets the title.
 * The web view is set up in findAllButton, which must have run before onCreate's first showPage
 * call. mPage holds the index of the page now shown.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * Shows the preview pages of a cloud document ("url": the preview addresses the server gave),
 * one at a time; with more than one page the title shows which, and the right button goes on to
 * the next.
 */
public class DocFilePreviewActivity extends BaseActivity {

	private WebView mWebView;
	private ArrayList<String> mUrls = new ArrayList<String>();
	private int mPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("url");
		if (urls != null) {
			mUrls = urls;
		}
		if (mUrls.size() > 1) {
			showRightTxt(getString(R.string.doc_next_page));
			mobark_righttitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wraps around: with 3 pages, from index 2 the next index is (2+1)%3 = 0, back
					// to the first page.
					showPage((mPage + 1) % mUrls.size());
				}
			});
		}
		if (!mUrls.isEmpty()) {
			showPage(0);
		} else {
			setTitle(R.string.doc_preview);
		}
	}

	private void showPage(int page) {
		mPage = page;
		// Titles count from one, so index 0 of 2 pages goes into the doc_page format as 1 and 2.
		setTitle(mUrls.size() > 1 ? getString(R.string.doc_page, page + 1, mUrls.size()) : getString(R.string.doc_preview));
		mWebView.loadUrl(mUrls.get(page));
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_doc_preview);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mWebView = (WebView) findViewById(R.id.doc_preview_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links followed inside a preview load in this same view rather than leaving the
				// screen.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}
}
