package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;

/**
 * The work circle opened as an app of the workspace: WorkCircleFragment with its back button,
 * over it the dimming layer and the comment input that the fragment's lists use, as on the main
 * screen. Screens the fragment starts through this activity report back here and are handed on
 * to the fragment.
 */
public class WorkCircleActivity extends BaseActivity {

	private View halfBackView;
	private ChannelInputLinearlayout inputView;
	private WorkCircleFragment workCircleFragment;

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_workcircle);
		halfBackView = findViewById(R.id.half_background);
		inputView = (ChannelInputLinearlayout) findViewById(R.id.mobark_circle_list_input);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workCircleFragment = new WorkCircleFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(WorkCircleFragment.CIRCLE_IS_SHOW_BACK_IMG, true);
		workCircleFragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.center_frame, workCircleFragment);
		transaction.commitAllowingStateLoss();
	}

	public void showHalfBackground(boolean show) {
		halfBackView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showInputWindow(ChannelInputLinearlayout.OnCircleSendListener l, WorkGroupPersoninfo info) {
		showInputWindow(null, l, info);
	}

	public void showInputWindow(ChannelInputLinearlayout.OnCircleSendListener l, WorkGroupPersoninfo info,
			boolean isCanNickname, boolean isDefaultNickname) {
		showInputWindow(null, l, info, isCanNickname, isDefaultNickname);
	}

	public void showInputWindow(String editTextHint, ChannelInputLinearlayout.OnCircleSendListener l,
			WorkGroupPersoninfo info) {
		showInputWindow(editTextHint, l, info, false, false);
	}

	/**
	 * Shows the comment input with the hint (the default one when empty); with the writer's
	 * circle person info, the name / nickname buttons are set up too.
	 */
	public void showInputWindow(String editTextHint, ChannelInputLinearlayout.OnCircleSendListener l,
			WorkGroupPersoninfo info, boolean isCanNickname, boolean isDefaultNickname) {
		inputView.setOnCircleSendListener(l);
		inputView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(editTextHint)) {
			inputView.showEditText();
		} else {
			inputView.showEditText(editTextHint);
		}
		if (info != null) {
			inputView.enableCircleButtons(info, isCanNickname, isDefaultNickname);
		}
	}

	public void hideInputWindow() {
		if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
			inputView.hideEditText();
			inputView.setVisibility(View.GONE);
		}
	}

	/**
	 * A touch outside the open comment input closes it and goes no further.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (inputView != null && inputView.getVisibility() == View.VISIBLE
				&& ev.getAction() == MotionEvent.ACTION_DOWN && !CircleUtils.inRangeOfView(inputView, ev)) {
			hideInputWindow();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Results of screens the fragment started through this activity (plain request codes) go on
	 * to the fragment; the ones it started itself reach it on their own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0 && workCircleFragment != null && workCircleFragment.isAdded()) {
			workCircleFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
