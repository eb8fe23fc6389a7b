/*
 * Shows the password-recovery web page inside this activity. onCreate sets up the base activity,
 * then initView sets the title and back button, attaches a web client and loads the configured
 * recovery URL into the X5 web view.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.custom.X5WebView;
import com.welmerex.mplus.R;
import com.welmerex.util.ConfigUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 找回密码Activity
 */
public class RetrievePwdActivity extends BaseActivity {
	private static final String TAG = RetrievePwdActivity.class.getSimpleName();

	/**
	 * Starts this activity with an explicit intent that carries no extras, so the page shown
	 * depends only on configuration.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, RetrievePwdActivity.class);
		context.startActivity(intent);
	}
	
	X5WebView mWebView;

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		Log.i(TAG, "initLayout");
		setContentView(R.layout.mobark_activity_retrieve_pwd);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Any exception from view setup or page loading is logged rather than rethrown, so the
		// activity still opens even if the web view was not set up.
		try {
			initView();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	protected void initView() {
		Log.i(TAG, "initView");
		setTitle(R.string.more_gesture_cancel);
		showLeftBtnLayout();
		mWebView = (X5WebView)findViewById(R.id.webview);
		// The client overrides only SSL error handling; other navigation callbacks keep the base
		// WebViewClient behaviour.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel(); // 证书校验失败时拒绝加载
			}
		});
		mWebView.loadUrl(ConfigUtil.getInstance().RETRIEVE_PASSWORD_URL);
	}

}
