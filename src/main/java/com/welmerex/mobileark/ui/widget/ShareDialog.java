package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.mobileark.ui.adapter.ShareAdapter;
import com.welmerex.mplus.R;

import java.util.List;

/**
 * Sharing panel as a dialog at the bottom of the screen; the dialog form of SharePopupWindow,
 * used on phones.
 */
public class ShareDialog extends Dialog {

	/**
	 * Set by Builder.create; the delegating methods go to its layout.
	 */
	private Builder mBuilder;

	public ShareDialog(Context context) {
		super(context, R.style.mobark_custom_dialog);
	}

	public void add(List<String> list) {
		mBuilder.mShareLinearlayout.add(list);
	}

	public void addAll() {
		mBuilder.mShareLinearlayout.addAll();
	}

	public void remove(List<String> list) {
		mBuilder.mShareLinearlayout.remove(list);
	}

	public void removeAll() {
		mBuilder.mShareLinearlayout.removeAll();
	}

	public void initBottom(ShareLinearLayout.BOTTOM_TYPE... type) {
		mBuilder.mShareLinearlayout.initBottom(type);
	}

	public void setThirdShareCallBack(ShareAdapter.ThirdShareCallBack callBack) {
		mBuilder.mShareLinearlayout.setThirdShareCallBack(callBack);
	}

	public static class Builder {
		private Context mContext;

		/**
		 * The panel of the dialog last created by this builder.
		 */
		public ShareLinearLayout mShareLinearlayout;

		public Builder(Context context) {
			mContext = context;
		}

		@SuppressLint("InflateParams")
		public ShareDialog create(ShareLinearLayout.OnShareListener sharelistener) {
			final ShareDialog dialog = new ShareDialog(mContext);
			View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_share_popup_window, null);
			mShareLinearlayout = (ShareLinearLayout) view.findViewById(R.id.sll_share);
			// Every bottom action ends in onCancel, so any action or cancel closes the dialog.
			mShareLinearlayout.setOnCancelListener(new ShareLinearLayout.OnShareCancelListener() {
				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
			mShareLinearlayout.setOnShareListener(sharelistener);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mobark_AnimBottom);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			Builder own = new Builder(mContext);
			own.mShareLinearlayout = mShareLinearlayout;
			dialog.mBuilder = own;
			return dialog;
		}
	}
}
