package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * Waiting dialog shown while contacts are added to a group or a group chat is created; the
 * caller dismisses it when the server has answered.
 */
public class AddContactDialog extends Dialog {

	private final TextView mTip;

	public AddContactDialog(Context context) {
		super(context, R.style.mobark_progress_dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.mobark_dialog_loading, null);
		mTip = (TextView) v.findViewById(R.id.mobark_loading_tip);
		setContentView(v);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows the dialog with this text.
	 */
	public void show(String tip) {
		mTip.setText(tip);
		show();
	}
}
