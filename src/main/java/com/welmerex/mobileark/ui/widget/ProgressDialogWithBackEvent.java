/*
 * Shows an indeterminate progress indicator with a line of text and lets the owner decide what the
 * Back key does. onCreate(), which runs on the first show, reads the visibility flags set by
 * hideProgressBar() and hideProgressInfo() only once, so those must be called before that.
 * setInfo() needs the text view found in onCreate(), so it works only after it.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.mplus.R;

public class ProgressDialogWithBackEvent extends AlertDialog {

	private ProgressBar mProgress;
	private TextView progressinfo;
	private boolean showProgressInfo = true;
	private boolean showProgressBar = true;
	private Activity context;
	private OnBackPressedListener backPressedListener;
 	

	public ProgressDialogWithBackEvent (Context context) {
		super(context, R.style.mobark_progress_dialog);
		// The one-argument constructor needs an Activity, which onBackPressed() falls back to; the
		// window is drawn at 95% opacity.
		this.context=(Activity) context;
		Window dialogWindow=this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha=(float) 0.95;			
		dialogWindow.setAttributes(lp);	
	}

	public ProgressDialogWithBackEvent(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobark_dlg_download_progress);
		
		mProgress = (ProgressBar) findViewById(R.id.mobark_dlg_downlaod_progress);
		mProgress.setIndeterminate(true);
	    this.setCanceledOnTouchOutside(false);
		
		progressinfo = (TextView) findViewById(R.id.mobark_dlg_downlaod_info);
		if(!showProgressInfo){
			progressinfo.setVisibility(View.GONE);
		}
		if(!showProgressBar){
			mProgress.setVisibility(View.GONE);
		}
		setCancelable(true);
	}

	public void setInfo(String info) {
		this.progressinfo.setText(info);
	}

	public void hideProgressBar() {
		showProgressBar=false;
	}

	public void hideProgressInfo() {
		showProgressInfo=false;
	}

	/**
	 * Back does not cancel the dialog here because super is not called: a set listener gets the
	 * key, and otherwise the owning activity handles it as its own Back.
	 */
	@Override
	public void onBackPressed() {
		if (backPressedListener != null){
			backPressedListener.onBackPressed();
		}else {
			context.onBackPressed();
		}
	}
	
	public void setOnBackPressedListener(OnBackPressedListener listener){
		this.backPressedListener = listener;
	}
	
	public interface OnBackPressedListener {
		public void onBackPressed();
	}

}
