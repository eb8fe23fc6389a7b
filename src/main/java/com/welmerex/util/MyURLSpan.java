package com.welmerex.util;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.widget.ChatPopup;

/**
 * A link in a message or post: opens in the app's browser, unless the owner intercepts the tap
 * (OnInterceptionListener) or the long-press menu (popup) is showing.
 */
public class MyURLSpan extends URLSpan {

	public interface OnInterceptionListener {
		boolean isInterception();
	}

	private final ChatPopup mPopup;
	private final Context mContext;
	private OnInterceptionListener mListener;

	public MyURLSpan(String url, ChatPopup popup, Context context) {
		super(url);
		mPopup = popup;
		mContext = context;
	}

	public void setOnInterceptionListener(OnInterceptionListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (mPopup != null && mPopup.isShowing()) {
			return;
		}
		if (mListener != null && mListener.isInterception()) {
			return;
		}
		AppHtmlPreviewActivity.actionStart(mContext, getURL());
	}
}
