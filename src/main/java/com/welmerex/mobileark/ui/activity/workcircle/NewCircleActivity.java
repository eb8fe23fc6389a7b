/*
 * Checks the create-circle policy before anything else. It then sets the title and hint from the
 * "type" extra and keeps privacy as "0" or "1". The create button trims both fields and calls
 * groupCreatefromnet with a success handler and an error handler. Success posts the new circle on
 * the event bus, opens its page and finishes; failure shows the message and leaves the form open.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;

/**
 * Creates a circle, when the policy lets the user: "type" is SelectNewCircleTypeActivity.PUBLIC
 * or SECRET (a secret circle is private, groupPrivacyOptions "1"). The user names it and may
 * introduce it; once the server has made it, the new circle (which its creator follows) goes out
 * as a CircleFollowObject and its page opens.
 */
public class NewCircleActivity extends BaseActivity {

	private EditText nameET;
	private EditText remarksET;
	private String privacy;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_edit);
		nameET = (EditText) findViewById(R.id.mobark_circle_edit_name);
		remarksET = (EditText) findViewById(R.id.mobark_circle_edit_remarks);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The server's policy may not let this user create circles.
		if (GlobalSet.policy != null && !GlobalSet.policy.isCanCreateCircle()) {
			showToast(R.string.circle_create_not_allowed);
			finish();
			return;
		}
		showLeftBtnLayout();
		// Any type other than SECRET, including a missing extra, makes a public circle with
		// privacy "0".
		boolean secret = SelectNewCircleTypeActivity.SECRET.equals(getIntent().getStringExtra("type"));
		privacy = secret ? "1" : "0";
		setTitle(secret ? R.string.circle_type_secret : R.string.circle_type_public);
		((TextView) findViewById(R.id.mobark_circle_edit_type)).setText(
				secret ? R.string.circle_type_secret_tip : R.string.circle_type_public_tip);
		showRightTxt(getString(R.string.circle_create));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				create();
			}
		});
	}

	private void create() {
		String name = nameET.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.circle_name_empty);
			return;
		}
		showProgressBar();
		MAWorkGroupManager.groupCreatefromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				showToast(R.string.circle_create_success);
				// The success toast and finish() happen even when msg.obj is not a WorkGroupinfo;
				// in that case only the event and the circle page are skipped.
				if (msg.obj instanceof WorkGroupinfo) {
					WorkGroupinfo info = (WorkGroupinfo) msg.obj;
					EventBus.getDefault().post(new CircleFollowObject(info));
					// The new circle's page is opened by its id under "circle_id".
					Intent intent = new Intent(NewCircleActivity.this, CircleListActivity.class);
					intent.putExtra("circle_id", info.id);
					startActivity(intent);
				}
				finish();
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				// On failure the screen stays open, so the user can change the name and try again.
				if (msg.obj != null) {
					Toast.makeText(NewCircleActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}, name, remarksET.getText().toString().trim(), privacy);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
