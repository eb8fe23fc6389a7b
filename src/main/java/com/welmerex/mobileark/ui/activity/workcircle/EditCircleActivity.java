/*
 * Fills the form from the passed WorkGroupinfo. The save button sends the circle id and the
 * trimmed name and introduction to the server, with two handlers for the outcome. The success
 * handler finishes with RESULT_OK. The error handler only shows the server's message and keeps the
 * form open for another try.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;

/**
 * Changes a circle's name and introduction ("edit_id": the circle's id, "edit_name": its
 * WorkGroupinfo). Once the server has them, RESULT_OK tells the circle's page to reload.
 */
public class EditCircleActivity extends BaseActivity {

	private EditText nameET;
	private EditText remarksET;
	private String circleId;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_circle_edit);
		nameET = (EditText) findViewById(R.id.mobark_circle_edit_name);
		remarksET = (EditText) findViewById(R.id.mobark_circle_edit_remarks);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_edit_title);
		circleId = getIntent().getStringExtra("edit_id");
		WorkGroupinfo info = (WorkGroupinfo) getIntent().getSerializableExtra("edit_name");
		if (info != null) {
			nameET.setText(info.name);
			remarksET.setText(info.remarks);
			((TextView) findViewById(R.id.mobark_circle_edit_type)).setText(
					info.isPrivacy() ? R.string.circle_type_secret_tip : R.string.circle_type_public_tip);
			// The "edit_id" extra wins; without it, the id of the passed info is used. If both are
			// missing, circleId stays null and is sent as it is.
			if (TextUtils.isEmpty(circleId)) {
				circleId = info.id;
			}
		}
		// Puts the cursor after the prefilled name.
		nameET.setSelection(nameET.getText().length());
		showRightTxt(getString(R.string.circle_save));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String name = nameET.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces counts as empty and nothing is sent.
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.circle_name_empty);
			return;
		}
		showProgressBar();
		MAWorkGroupManager.groupEditfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				setResult(RESULT_OK);
				finish();
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressBar();
				// The error text is whatever the manager put in msg.obj. With none, the progress
				// bar goes away without a toast.
				if (msg.obj != null) {
					Toast.makeText(EditCircleActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}, circleId, name, remarksET.getText().toString().trim());
	}

	@Override
	public void initHandler(Message msg) {
	}
}
