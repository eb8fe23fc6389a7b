/*
 * Builds a cancelable option dialog 280 dp wide through its Builder. `setTitle` and `addItem`
 * collect a title and inflated LineTextView rows. `create` inflates the frame layout, adds the
 * rows in the order they were added and returns the dialog. Clicking a row dismisses the dialog
 * that `create` made, then calls that row's listener.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;

public class OptionDialog extends Dialog {

	public OptionDialog(Context context) {
		// Uses the Translucent_NoTitle style unless a theme is passed.
		this(context, R.style.Translucent_NoTitle);
	}

	public OptionDialog(Context context, int theme) {
		super(context, theme);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static class Builder {
		/**
		 * Returned by every setter so calls can be chained.
		 */
		private Builder mInstance = this;
		private Activity mActivity;
		private OptionDialog mDialog;
		private LayoutInflater mInflater;

		private LineTextView mTvTitle;
		private LinearLayout mLlContent;

		private String mTitle;
		private ArrayList<LineTextView> items;

		public interface OnItemClickListener {
			public void onItemClick(View v);
		}

		public Builder(Activity activity) {
			this.mActivity = activity;
			mInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			items = new ArrayList<LineTextView>();
			// An empty title makes `create` hide the title view.
			mTitle = "";
		}

		public Builder setTitle(int resId) {
			return setTitle(mActivity.getResources().getString(resId));
		}

		public Builder setTitle(String text) {
			// Null or empty text is ignored and the previous title stays.
			if (!TextUtils.isEmpty(text))
				mTitle = text;
			return mInstance;
		}

		/**
		 * Inflates the row right away, so rows must be added before `create`. The listener is
		 * called without a null check, so it must not be null.
		 */
		public Builder addItem(String text, final OnItemClickListener listener) {
			LineTextView item = (LineTextView) mInflater.inflate(
					R.layout.mobark_pad_popup_window_choice_item, null);
			item.setText(text);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// `mDialog` stays null until `create` runs; a click before that only calls the
					// listener.
					if (mDialog != null)
						mDialog.dismiss();
					listener.onItemClick(v);
				}
			});
			items.add(item);
			return mInstance;
		}

		public OptionDialog create() {
			mDialog = new OptionDialog(mActivity);
			View dlgView = mInflater.inflate(R.layout.mobark_dlg_option, null);

			mTvTitle = (LineTextView) dlgView
					.findViewById(R.id.tv_dlg_option_title);
			mLlContent = (LinearLayout) dlgView
					.findViewById(R.id.ll_dlg_option_content);

			if (!TextUtils.isEmpty(mTitle)) {
				mTvTitle.setText(mTitle);
			} else {
				mTvTitle.setVisibility(View.GONE);
			}

			for (LineTextView item : items) {
				mLlContent.addView(item);
			}

			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);

			// Fixes the content width at 280 dp and lets the height wrap the title and rows.
			mDialog.setContentView(dlgView, new ViewGroup.LayoutParams(ViewUtil.dip2px(
					mActivity, 280), ViewGroup.LayoutParams.WRAP_CONTENT));

			return mDialog;
		}
	}

}
