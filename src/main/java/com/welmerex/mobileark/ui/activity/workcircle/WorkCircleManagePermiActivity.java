package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

/**
 * The permissions of a post being written: whether it may be commented on ("replyOption": "0"
 * allowed, "1" forbidden). Also shown: whether the post goes out under the nickname
 * ("privacyOptions" "1", possible only in a private circle, "isPrivacy"). Leaving the screen
 * returns RESULT_OK with the chosen "replyOption".
 */
public class WorkCircleManagePermiActivity extends BaseActivity {

	public static final String REPLY_OPTION = "replyOption";
	public static final String PRIVACY_OPTIONS = "privacyOptions";
	public static final String IS_PRIVACY = "isPrivacy";

	private CheckBox forbidCB;

	/**
	 * The result comes back under request.
	 */
	public static void actionStart(Activity context, String replyOption, String privacyOptions, boolean isPrivacy,
			int request) {
		Intent intent = new Intent(context, WorkCircleManagePermiActivity.class);
		intent.putExtra(REPLY_OPTION, replyOption);
		intent.putExtra(PRIVACY_OPTIONS, privacyOptions);
		intent.putExtra(IS_PRIVACY, isPrivacy);
		context.startActivityForResult(intent, request);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_permission);
		forbidCB = (CheckBox) findViewById(R.id.mobark_circle_permission_forbid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_permission);
		forbidCB.setChecked("1".equals(getIntent().getStringExtra(REPLY_OPTION)));
		boolean nickname = getIntent().getBooleanExtra(IS_PRIVACY, false)
				&& "1".equals(getIntent().getStringExtra(PRIVACY_OPTIONS));
		((TextView) findViewById(R.id.mobark_circle_permission_name)).setText(
				nickname ? R.string.circle_permission_by_nickname : R.string.circle_permission_by_name);
		findViewById(R.id.mobark_circle_permission_forbid_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forbidCB.toggle();
			}
		});
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra(REPLY_OPTION, forbidCB.isChecked() ? "1" : "0");
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void initHandler(Message msg) {
	}
}
