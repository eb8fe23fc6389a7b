/*
 * Builds a modal message dialog with an optional title, scrollable content, and either a single OK
 * button or a cancel/confirm pair. The Builder setters store texts, listeners and a button mode.
 * create() inflates the layout, shows only the button group for the current mode, and registers
 * the Builder itself as the click handler of every button. onClick dismisses the most recently
 * created dialog, except for the second OK variant, and then calls the matching listener. The mode
 * is whatever the last button setter chose, so a later setOKButton undoes an earlier
 * setPositiveButton.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mplus.R;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;

/**
 * 可定制的消息提示对话框
 */
public class MessageDialog extends Dialog {

	/**
	 * Defaults to the translucent no-title style.
	 */
	public MessageDialog(Context context) {
		this(context,R.style.Translucent_NoTitle);
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Holds the configuration until create(). Each create() rebinds the view fields and mDialog,
	 * so clicks handled afterwards dismiss only the newest dialog.
	 */
	public static class Builder implements View.OnClickListener {
		
		/**
		 * Modes: MODEL_SINGLE shows the dismissing OK button, MODEL_SINGLE2 the non-dismissing
		 * one, and any other value the two-button row.
		 */
		private static final int MODEL_SINGLE = 0x0;
		private static final int MODEL_DOUBLE = 0x1;
		private static final int MODEL_SINGLE2= 0x2;
		private TextView mTvTitle;
		private TextView mTvContent;
		private Button mBtnOK;
		private Button mBtnOK2;
		private Button mBtnNegative; // 取消按钮
		private Button mBtnPositive; // 确认按钮
		/**
		 * Always this; every setter returns it so calls can be chained.
		 */
		private Builder mInstance;
		private MessageDialog mDialog;
		private Context mContext;
		private LinearLayout mLlSelector;
		private String mTitle;
		private String mContent;
		private String mBtnOKText;
		private String mBtnPositiveText;
		private String mBtnNegativeText;
		private int mModel; // 表示使用面板的模式
		private OnOKClickListener mOnOKClickListener;
		private OnPositiveClickListener mOnPositiveClickListener;
		private OnNegativeClickListener mOnNegativeClickListener;


		public Builder(Context context) {
			mInstance = this;
			mContext = context;
			mModel = MODEL_SINGLE;
			mTitle = "";
			mContent = "";
			// These defaults apply to buttons whose setters are never called or are given empty
			// text.
			mBtnOKText = Utils.getString(R.string.item_ok);
			mBtnPositiveText = Utils.getString(R.string.item_ok);
			mBtnNegativeText= Utils.getString(R.string.item_cancel);
			mOnOKClickListener = null;
			mOnPositiveClickListener=null;
			mOnNegativeClickListener=null;
		}

		/**
		 * Null or empty titles are ignored, so the previous value stays; the initial empty value
		 * hides the title.
		 */
		public Builder setTitle(String stringTitle) {
			if (!TextUtils.isEmpty(stringTitle)) {
				mTitle = stringTitle;
			}
			return mInstance;
		}

		public Builder setTitle(int resId) {
			return setTitle(mContext.getString(resId));
		}

		public Builder setContent(String stringContent) {
			if (!TextUtils.isEmpty(stringContent)) {
				mContent = stringContent;
			}
			return mInstance;
		}

		public Builder setContent(int resId) {
			return setContent(mContext.getString(resId));
		}


		/**
		 * 设置单个确认按钮，点击后关闭对话框
		 */
		public Builder setOKButton(String positiveButtonText, OnOKClickListener onOKClickListener) {
			if (!TextUtils.isEmpty(positiveButtonText)) {
				mBtnOKText = positiveButtonText;
			}
			// Switches to single mode even after positive or negative buttons were set; their
			// texts and listeners are kept but hidden.
			mModel = MODEL_SINGLE;
			mOnOKClickListener = onOKClickListener;
			return mInstance;
		}
		
		/**
		 * 设置单个确认按钮，点击后不自动关闭对话框
		 */
		public Builder setOKButton2(String positiveButtonText, OnOKClickListener onOKClickListener) {
			if (!TextUtils.isEmpty(positiveButtonText)) {
				mBtnOKText = positiveButtonText;
			}
			// Shares mBtnOKText and mOnOKClickListener with setOKButton, so whichever of the two
			// is called last decides the text, listener and mode.
			mModel = MODEL_SINGLE2;
			mOnOKClickListener = onOKClickListener;
			return mInstance;
		}

		/**
		 * 设置单个确认按钮，点击后关闭对话框
		 */
		public Builder setOKButton(int resId, OnOKClickListener onOKClickListener) {
			return setOKButton(mContext.getString(resId),onOKClickListener);
		}
		
		/**
		 * 设置单个确认按钮，点击后不自动关闭对话框
		 */
		public Builder setOKButton2(int resId, OnOKClickListener onOKClickListener) {
			return setOKButton2(mContext.getString(resId),onOKClickListener);
		}

		/**
		 * 设置双按钮模式下的确认按钮
		 */
		public Builder setPositiveButton(String text, OnPositiveClickListener onPositiveClickListener) {
			if (!TextUtils.isEmpty(text)) {
				mBtnPositiveText = text;
			}
			// Setting either half of the pair selects double mode; the other button keeps its
			// default text and dismisses without calling any listener.
			mModel = MODEL_DOUBLE;
			mOnPositiveClickListener = onPositiveClickListener;
			return mInstance;
		}

		/**
		 * 设置双按钮模式下的确认按钮
		 */
		public Builder setPositiveButton(int resId, OnPositiveClickListener onPositiveClickListener) {
			return setPositiveButton(mContext.getString(resId),onPositiveClickListener);
		}

		/**
		 * 设置取消按钮
		 */
		public Builder setNegativeButton(String text, OnNegativeClickListener onNegativeClickListener) {
			if (!TextUtils.isEmpty(text)) {
				mBtnNegativeText= text;
			}
			mModel = MODEL_DOUBLE;
			mOnNegativeClickListener = onNegativeClickListener;
			return mInstance;
		}

		/**
		 * 设置取消按钮
		 */
		public Builder setNegativeButton(int resId, OnNegativeClickListener onNegativeClickListener) {
			return setNegativeButton(mContext.getString(resId),onNegativeClickListener);
		}

		public MessageDialog create() {
			mDialog = new MessageDialog(mContext);
			// Inflated without a parent, so the LayoutParams passed to setContentView below decide
			// its size.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.dlg_message, null);
			mTvTitle = (TextView) layout.findViewById(R.id.tv_message_title);
			mTvContent  = (TextView) layout.findViewById(R.id.tv_message_content);
			mBtnOK = (Button) layout.findViewById(R.id.btn_message_ok);
			mBtnOK2 = (Button) layout.findViewById(R.id.btn_message_ok2);
			mBtnNegative = (Button) layout.findViewById(R.id.btn_message_negative);
			mBtnPositive = (Button) layout.findViewById(R.id.btn_message_positive);
			mLlSelector = (LinearLayout) layout.findViewById(R.id.ll_message_selector);

			// 根据模式来显示按钮
			if (mModel == MODEL_SINGLE) {// 如果是单个按钮
				mBtnOK2.setVisibility(View.GONE);
				mBtnOK.setVisibility(View.VISIBLE);
				mLlSelector.setVisibility(View.GONE);
			}else if(mModel == MODEL_SINGLE2){
				mBtnOK.setVisibility(View.GONE);
				mBtnOK2.setVisibility(View.VISIBLE);
				mLlSelector.setVisibility(View.GONE);
			} else {// 双按钮模式
				mBtnOK2.setVisibility(View.GONE);
				mBtnOK.setVisibility(View.GONE);
				mLlSelector.setVisibility(View.VISIBLE);
			}
			
			// 显示标题栏和内容
			if (TextUtils.isEmpty(mTitle)) {
				mTvTitle.setVisibility(View.GONE);
			} else {
				mTvTitle.setText(mTitle);
			}

			if (TextUtils.isEmpty(mContent)) {
				mTvContent.setVisibility(View.GONE);
			} else {
				mTvContent.setText(mContent);
			}

			// Lets content taller than the TextView scroll inside it.
			mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
			
			// 设置按钮的显示文字
			mBtnOK.setText(mBtnOKText);
			mBtnOK2.setText(mBtnOKText);
			mBtnNegative.setText(mBtnNegativeText);
			mBtnPositive.setText(mBtnPositiveText);

			// Every button gets the Builder as listener, even hidden ones, since onClick tells
			// them apart by view id.
			mBtnOK.setOnClickListener(mInstance);
			mBtnOK2.setOnClickListener(mInstance);
			mBtnNegative.setOnClickListener(mInstance);
			mBtnPositive.setOnClickListener(mInstance);
			mDialog.setCanceledOnTouchOutside(false);// 点击外部不关闭
			mDialog.setCancelable(false);// 按返回键无效
			// The width comes from ViewUtil.dip2px(mContext, 280) and the height wraps the
			// content.
			mDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewUtil.dip2px(mContext, 280), LinearLayout.LayoutParams.WRAP_CONTENT));
			return mDialog;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_message_ok: {
				// Dismisses first, then calls the listener. mDialog is null until create() has
				// run.
				if (mDialog != null) mDialog.dismiss();
				if (mOnOKClickListener != null) mOnOKClickListener.onOKClick(v);
				break;
			}
			case R.id.btn_message_ok2: {
				// Does not dismiss, so the listener must close the dialog itself if needed.
				if (mOnOKClickListener != null) mOnOKClickListener.onOKClick(v);
				break;
			}
			case R.id.btn_message_negative: {				
				if (mDialog != null) mDialog.dismiss();
				if (mOnNegativeClickListener != null) mOnNegativeClickListener.onNegativeClick(v);
				break;
			}
			case R.id.btn_message_positive: {
				if (mDialog != null) mDialog.dismiss();
				if (mOnPositiveClickListener != null) mOnPositiveClickListener.onPositiveClick(v);
				break;
			}
			default:
				break;
			}
		}
		
		/**
		 * 单个确认按钮使用
		 */
		public interface OnOKClickListener {
			public void onOKClick(View v);
		}
		
		/**
		 * 取消按钮使用
		 */
		public interface OnNegativeClickListener {
			public void onNegativeClick(View v);
		}
		
		/**
		 * 双按钮模式下的确认按钮使用，类似于OKClickListener
		 */
		public interface OnPositiveClickListener {
			public void onPositiveClick(View v);
		}

	}
	
	
}
