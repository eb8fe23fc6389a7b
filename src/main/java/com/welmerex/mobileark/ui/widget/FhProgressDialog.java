package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * The screens' loading mask: a spinner, with an optional line of text. It cannot be touched away.
 */
public class FhProgressDialog extends Dialog {

	private TextView mInfo;

	public FhProgressDialog(Context context) {
		super(context, R.style.mobark_progress_dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.mobark_dialog_loading, null);
		mInfo = (TextView) v.findViewById(R.id.mobark_loading_tip);
		mInfo.setVisibility(View.GONE);
		setContentView(v);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows the mask with a text under the spinner; a null or empty text shows the spinner alone.
	 */
	public void show(String info) {
		if (TextUtils.isEmpty(info)) {
			mInfo.setVisibility(View.GONE);
		} else {
			mInfo.setText(info);
			mInfo.setVisibility(View.VISIBLE);
		}
		show();
	}
}
