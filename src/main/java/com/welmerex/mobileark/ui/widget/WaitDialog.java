package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * Loading dialog: a spinner with a line of text under it.
 */
public class WaitDialog {

	/**
	 * Builds (does not show) a loading dialog with the given tip. Back cancels it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.mobark_dialog_loading, null);
		TextView tipText = (TextView) v.findViewById(R.id.mobark_loading_tip);
		tipText.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.mobark_progress_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * Changes the tip of a dialog made by createLoadingDialog.
	 */
	public static void SetLoadingDialogTip(Dialog dialog, String msg) {
		if (dialog == null) {
			return;
		}
		TextView tipText = (TextView) dialog.findViewById(R.id.mobark_loading_tip);
		if (tipText != null) {
			tipText.setText(msg);
		}
	}
}
